/*
 * Shows a scrollable list of notices built from a Vector and lets the player request one of them
 * by id. The constructor sizes a ScrollPanel to five text lines and registers this screen as its
 * listener. drawContent paints that panel, and paintContent fits the inner ScrollableList into
 * whatever area it is given. Key presses close the screen, move the list selection, or send the
 * selected entry's tag to the server in an outgoing packet with id 36881.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;

public final class GuildNoticeScreen extends Panel2 implements Screen {
	private ScrollPanel container;
	private ScrollableList list;

	public GuildNoticeScreen(final Vector vector) {
		this.container = new ScrollPanel();
		final int lineHeight = UiConstants.lineHeight;
		// The height is five text lines, so a lineHeight of 16 gives the panel 80 pixels.
		UiUtil.layoutPanel(this.container, 210, -1, 5 * lineHeight, -1, 0);
		this.container.setListener(this);
		(this.list = new ScrollableList(vector)).setFocused(true);
	}

	@Override
	public final void onSelect(final int index) {
	}

	@Override
	public final void onHide() {
	}

	@Override
	public final void onKey(final int keyCode) {
		switch (keyCode) {
		case -7: {
			this.destroy();
			break;
		}
		case -5:
		case -6: {
			// Nothing is sent when the list has no current target. The target must be a
			// BlankDrawable, because its tag field is what identifies the notice.
			final ListItem target = this.list.getTarget();
			if (target == null) {
				return;
			}
			final int noticeId = ((BlankDrawable) target).tag;
			// The timeout starts before the send; the packet handlers in this code end such
			// timeouts with clearTimeout in their finally blocks.
			DialogManager.getInstance().startTimeout();
			final OutgoingPacket outgoingPacket = new OutgoingPacket(36881);
			try {
				outgoingPacket.stream().writeInt(noticeId);
				GameState.getInstance().gameClient.send(outgoingPacket.toBytes());
			} catch (Exception e) {
			}
			// close runs whether or not send threw, because the catch above swallows every
			// exception.
			outgoingPacket.close();
			break;
		}
		case -1: {
			// Key -1 passes byte 0 and key -2 passes byte 1, so the list gets its own direction
			// code rather than the raw key.
			this.list.handleKey((byte) 0);
			break;
		}
		case -2: {
			this.list.handleKey((byte) 1);
			break;
		}
		}
	}

	@Override
	public final void drawContent(final Graphics graphics) {
		this.container.paint(graphics);
	}

	@Override
	public final void onPointer(final int x, final int y) {
	}

	@Override
	public final void paintBottomBar(final Graphics graphics, final short x, final short y, final short width,
			final short height) {
		UiDraw.drawLeftRightLabels(graphics, GameTextTranslator.getInstance().translate("\u8be6\u60c5"),
				GameTextTranslator.getInstance().translate("\u8df3\u8fc7"), x, y, width, height);
	}

	@Override
	public final void paintTitle(final Graphics graphics, final short x, final short y, final short width) {
		// Anchor 17 is Graphics.HCENTER | Graphics.TOP, so the title is centred on x + width / 2.
		UiDraw.drawWhiteShadowText(graphics, GameTextTranslator.getInstance().translate("== \u544a \u793a \u677f =="),
				x + width / 2, y, 17);
	}

	@Override
	public final void paintContent(final Graphics graphics, final short x, final short y, final short width,
			final short height, final int offset) {
		// The bounds are reset on every paint, so the list always fills the area the caller passes
		// in.
		this.list.setBounds(x, y, width, height);
		this.list.paint(graphics);
	}

	@Override
	public final void setListener(final ScreenListener2 listener) {
	}

	@Override
	public final void setActive(final boolean active) {
	}

	@Override
	public final boolean isModal() {
		return false;
	}

	@Override
	public final ListItem getTarget() {
		return null;
	}

	@Override
	public final int getMinWidth() {
		return 0;
	}

	@Override
	public final int getMinHeight() {
		return 0;
	}
}
