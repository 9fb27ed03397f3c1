/*
 * Holds one chat line (channel type, sender, text and an optional linked item) and turns it into
 * markup text with <c=0x...> colour spans. buildMessage chooses a channel tag and a name colour
 * from type, then appends an item suffix when itemId is positive. getTitle returns that markup as
 * a String, which is the text a ScrollableList draws for this ListItem. getHint gives only the
 * content with the item in parentheses, and renderIcon draws nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ChatMessage implements ListItem {
    /**
     * Selects the branch in buildMessage. Types 0, 1, 2, 4 and 5 share one layout and differ only
     * in tag and colour, 3 is a private line, and 6 is a system line. Any other value gets no
     * prefix and no content, only the item suffix.
     */
    public byte type;
    /**
     * A positive id marks a player sender, whose name gets its own colour. A zero or negative id
     * with a non-blank playerName shows the name in a second colour, and with a blank or null name
     * no sender is shown.
     */
    public long playerId;
    public String playerName;
    public String content;
    public String targetName;
    public long itemId;
    public int itemCount = 0;
    public String itemName = null;
    public byte itemQuality = 0;
    public byte sellRule = 0;

    public final char[] buildMessage() {
        StringBuffer sb = new StringBuffer();
        // This cast assumes the focused map object's host is a PlayerData. It runs for every type,
        // although only case 3 reads localHero.
        PlayerData localHero = (PlayerData) SceneMap.getInstance().getFocus().getHost();
        switch (type) {
            case 0:
                sb.append("<c=0xFFF400>[世]</c>");
                if (playerId > 0L) {
                    sb.append("<c=0xA3E359>").append(playerName).append("</c>:");
                } else if (playerName != null && playerName.trim().length() > 0) {
                    sb.append("<c=0x00FFF9>").append(playerName).append("</c>:");
                }
                sb.append("<c=0xFFF400>" + content + "</c>");
                break;
            case 3:
                sb.append("<c=0xE2CECD>[私]</c>");
                // When the sender is the local hero, the line is phrased as the local player
                // speaking to targetName. Otherwise it is phrased as playerName speaking to the
                // local player.
                if (playerId == localHero.tile.id) {
                    sb.append("<c=0xA3E359>您对").append(targetName).append("说:</c>");
                } else {
                    sb.append("<c=0xA3E359>").append(playerName).append("对您说:</c>");
                }
                sb.append("<c=0xE2CECD>" + content + "</c>");
                break;
            case 1:
                sb.append("<c=0xFFF400>[阵]</c>");
                if (playerId > 0L) {
                    sb.append("<c=0xA3E359>").append(playerName).append("</c>:");
                } else if (playerName != null && playerName.trim().length() > 0) {
                    sb.append("<c=0x00FFF9>").append(playerName).append("</c>:");
                }
                sb.append("<c=0xFFF400>" + content + "</c>");
                break;
            case 2:
                sb.append("<c=0xFFF400>[区]</c>");
                if (playerId > 0L) {
                    sb.append("<c=0xA3E359>").append(playerName).append("</c>:");
                } else if (playerName != null && playerName.trim().length() > 0) {
                    sb.append("<c=0x00FFF9>").append(playerName).append("</c>:");
                }
                sb.append("<c=0xFFF400>" + content + "</c>");
                break;
            case 4:
                sb.append("<c=0x3F9EFF>[队]</c>");
                if (playerId > 0L) {
                    sb.append("<c=0xA3E359>").append(playerName).append("</c>:");
                } else if (playerName != null && playerName.trim().length() > 0) {
                    sb.append("<c=0x00FFF9>").append(playerName).append("</c>:");
                }
                sb.append("<c=0x3F9EFF>" + content + "</c>");
                break;
            case 5:
                sb.append("<c=0x30FF01>[公]</c>");
                if (playerId > 0L) {
                    sb.append("<c=0xA3E359>").append(playerName).append("</c>:");
                } else if (playerName != null && playerName.trim().length() > 0) {
                    sb.append("<c=0x00FFF9>").append(playerName).append("</c>:");
                }
                sb.append("<c=0x30FF01>" + content + "</c>");
                break;
            case 6:
                sb.append("<c=0x00FFF9>[系]</c>");
                if (playerId > 0L) {
                    sb.append("<c=0x00FFF9>").append(playerName).append("</c>:");
                } else if (playerName != null && playerName.trim().length() > 0) {
                    sb.append("<c=0x00FFF9>").append(playerName).append("</c>:");
                }
                // System content is appended without a colour span, so its own markup or the
                // default colour applies. As the last case, it needs no break.
                sb.append(content);
        }

        // The item suffix is added after whichever channel branch ran, coloured by
        // Item2.qualityColor for itemQuality.
        if (itemId > 0L) {
            sb.append(" 物品:<c=" + Item2.qualityColor(itemQuality) + ">" + itemName + "</c>");
        }
        return sb.toString().toCharArray();
    }

    public final byte[] renderIcon(Graphics g, int x, int y, int maxWidth) {
        // These two zero bytes reach ScrollableList.paint as metrics, where metrics[0] is the
        // title's left shift. The title therefore starts at drawX + 2.
        byte[] arrayOfByte = new byte[2];
        return arrayOfByte;
    }

    public final String getTitle() {
        char[] text = buildMessage();
        return String.valueOf(text);
    }

    public final String getHint() {
        if (itemId > 0L) {
            return content + "<c=0xB4CBDD>(物品:</c><c=" + Item2.qualityColor(itemQuality) + ">" + itemName + "</c><c=0xB4CBDD>)</c>";
        }
        return content;
    }

    /**
     * The list entry carries itself as its data.
     */
    public final Object getData() {
        return this;
    }
}
