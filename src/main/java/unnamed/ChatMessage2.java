// Read-only scrollable viewer for a rich-markup text (skill details, card notes, activity text); closes on the right soft key.
package unnamed;

import com.ixrenia.mmorpg.wog.AboutScreen;

public final class ChatMessage2 extends AboutScreen {

	public ChatMessage2(String richText) {
		// Non-null text gets two trailing line breaks; null becomes an empty text without them.
		super("详细信息", richText == null ? "" : new StringBuffer().append(richText).append("<br><br>").toString());
	}
}
