/*
 * Reads a list of technology nodes into the GuildScreen's guild and then refreshes the screen.
 * After a successful message, the stream holds a list type, two ints stored as the guild's height
 * and width, a count and that many node records. Type 0 appends the nodes to guild.links; any
 * other type appends them to guild.tags. The dialog timeout is cleared in finally whatever
 * happens.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.DialogManager;
import java.io.DataInputStream;
import java.io.IOException;

public final class MailPacketHandler extends unnamed.PacketHandler {
    public MailPacketHandler() {
    }

    public final void handle(DataInputStream in) {
        try {
            if (DialogManager.readMessage(in, null)) {
                byte listType = in.readByte();
                GuildScreen.getInstance().guild.height = in.readInt();
                GuildScreen.getInstance().guild.width = in.readInt();
                byte count = in.readByte();

                for(byte i = 0; i < count; ++i) {
                    TechnologyNode node;
                    (node = new unnamed.TechnologyNode()).techId = in.readInt();
                    node.name = in.readUTF();
                    // An int between the name and the level is read and discarded to keep the
                    // stream aligned.
                    in.readInt();
                    node.level = in.readByte();
                    node.description = in.readUTF();
                    node.maxLevel = in.readByte();
                    // Prerequisite fields exist only for nodes below their max level, and past the
                    // id only when that id is positive. For example, a node at level 3 of 3 has no
                    // prerequisite id field at all.
                    if (node.level < node.maxLevel) {
                        int prerequisiteId = in.readInt();
                        if (prerequisiteId > 0) {
                            node.prerequisite = new unnamed.TechnologyNode();
                            node.prerequisite.techId = prerequisiteId;
                            node.prerequisite.name = in.readUTF();
                            node.prerequisite.level = in.readByte();
                            node.prerequisiteLevel = in.readByte();
                            node.guildFund = in.readInt();
                            node.prosperityCost = in.readInt();
                        }
                    }

                    // Nodes are appended; this handler never clears either list first.
                    if (listType == 0) {
                        GuildScreen.getInstance().guild.links.addElement(node);
                    } else {
                        GuildScreen.getInstance().guild.tags.addElement(node);
                    }
                }

                GuildScreen.getInstance().onShow();
            }
        } catch (IOException e) {
        } finally {
            DialogManager.getInstance().clearTimeout();
        }

    }
}
