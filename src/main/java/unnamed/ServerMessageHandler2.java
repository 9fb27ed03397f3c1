/*
 * Dispatches server replies by the inherited packetId, reads each reply's fields in order and
 * turns them into GameState lists or new screens. Most branches first call
 * DialogManager.readMessage and stop when it returns false. Their finally blocks still clear the
 * dialog timeout on that early return, since a return inside try runs finally. IOExceptions end a
 * branch without any message.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;
import com.ixrenia.mmorpg.wog.PacketSender;

public final class ServerMessageHandler2 extends PacketHandler {

  public final void handle(final DataInputStream stream) {
    if (packetId == 0x212201) {
      final DataInputStream s = stream;
      Vector list = null;
      boolean showReminder = false;
      try {
        if (!DialogManager.readMessage(s, null)) {
          return;
        }
        byte category = s.readByte();
        Image[] images = new Image[1];
        GameState.getInstance().selectedIndex = new StreamReader().readImage(s, images);
        GameState.getInstance().iconImage = images[0];
        showReminder = s.readBoolean();
        // Category bytes 0 to 2 select the monster, item and skill lists; any other value,
        // negative included, selects the npc list, which is then emptied and refilled.
        if (category == 0) {
          list = GameState.getInstance().monsterList;
        } else if (category == 1) {
          list = GameState.getInstance().itemList;
        } else if (category == 2) {
          list = GameState.getInstance().skillList;
        } else {
          list = GameState.getInstance().npcList;
        }

        list.removeAllElements();
        // The count is a signed short, so zero or negative values leave the list empty.
        int listLength = s.readShort();
        for (int i = 0; i < listLength; i++) {
          int id = s.readInt();
          String prefix = s.readUTF();
          String time1 = s.readUTF();
          String time2 = s.readUTF();
          String title = s.readUTF();
          int limit = s.readByte();
          int used = s.readByte();
          int flag = s.readByte();
          int weight = s.readShort();

          // Each record reads an int, four UTF strings, three bytes and a short, narrowing them
          // back into the entry's byte and short fields.
          ActivityEntry data = new ActivityEntry();
          {
            data.activityId = id;
            data.prefix = prefix;
            data.startTime = time1;
            data.endTime = time2;
            data.title = title;
            data.limitCount = (byte)limit;
            data.usedCount = (byte)used;
            data.status = (byte)flag;
            data.requiredLevel = (short)weight;
          }
          list.addElement(data);
        }
        // With showReminder set, an ActivityScreen is queued and the timeout keeps running,
        // because the finally block clears it only when the flag is false.
        if (showReminder) {
          final ActivityScreen screen = new ActivityScreen(showReminder);
          ScreenManager.getInstance().addPendingScreen(screen);
        }
      } catch (final IOException ex) {
        //NOP
      } finally {
        if (!showReminder) {
          DialogManager.getInstance().clearTimeout();
        }
      }
      return;
    } else if (packetId == 0x212301) { // 活动内容
      final DataInputStream s = stream;
      try {
        if (!DialogManager.readMessage(s, GameScreen.getInstance())) {
          return;
        }
        final String content = s.readUTF();
        String rewardList = "";
        final byte attrCount = s.readByte();
        for (byte i = 0; i < attrCount; i++) {
          // Each attribute appends "<br>name:value", so index 2 with value 50 adds "<br>" +
          // attributeNames[2] + ":50".
          final String attrName = GameState.attributeNames[s.readByte()];
          final int attrValue = s.readInt();
          rewardList = new StringBuffer().append(rewardList).append("<br>").append(attrName).append(":").append(attrValue).toString();
        }
        final byte itemCount = s.readByte();
        for (byte i = 0; i < itemCount; i++) {
          final int itemId = s.readInt();
          // Arguments are evaluated left to right, so the byte is read before the int; with itemId
          // read earlier, each item consumes int, byte, int, UTF, short and byte.
          final Item2 item = new Item2(s.readByte(), itemId, s.readInt());
          item.name = s.readUTF();
          final short amount = s.readShort();
          item.quality = s.readByte();
          rewardList = new StringBuffer().append(rewardList).append("<br>")
                  .append(item.getDisplayName()).append(" x ").append(amount)
                  .toString();
        }

        String rewardText = "";
        // The reward heading and two line breaks appear only when at least one attribute or item
        // was read; the content heading and content always follow.
        if (attrCount > 0 || itemCount > 0) {
          String rewardSection = new StringBuffer()
                  .append("<c=0xFFAE00><s=0x000000>[活动奖励]</s></c>")
                  .append(rewardList).toString();
          rewardText = new StringBuffer().append(rewardSection).append("<br><br>")
                  .toString();
        }

        String withTitle = new StringBuffer().append(rewardText)
                .append("<c=0xFFAE00><s=0x000000>[活动内容]</s></c>").toString();
        String fullText = new StringBuffer().append(withTitle).append("<br>").append(content).toString();
        ChatMessage2 message = new ChatMessage2(fullText);
        ScreenManager.getInstance().pushScreen(message);
      } catch (final IOException ex) {
        //NOP
      } finally {
        DialogManager.getInstance().clearTimeout();
      }
      return;
    } else if (packetId == 0x212401) {
      final DataInputStream s = stream;
      try {
        if (!DialogManager.readMessage(s, GameScreen.getInstance())) {
          return;
        }
        int remainSeconds = s.readInt();
        // Only a positive remaining time sends the position packet, with that time as its last
        // argument.
        if (remainSeconds > 0) {
          PacketSender.sendPositionPacket(0, 0L, 0, remainSeconds);
        }
      } catch (final IOException ex) {
        //NOP
      } finally {
        DialogManager.getInstance().clearTimeout();
      }
      return;
    } else if (packetId == 0x216201) {
      final DataInputStream s = stream;
      try {
        if (!DialogManager.readMessage(s, GameScreen.getInstance())) {
          return;
        }
        Image[] images = new Image[1];
        ExchangeCodeScreen screen = new ExchangeCodeScreen();
        // The image reader returns the id stored in itemId and fills the one-slot array with the
        // icon.
        screen.itemId = new StreamReader().readImage(s, images);
        screen.icon = images[0];
        screen.title = s.readUTF();
        screen.description = s.readUTF().toCharArray();
        screen.hint = s.readUTF().toCharArray();
        ScreenManager.getInstance().pushScreen(screen);
      } catch (final IOException ex) {
        //NOP
      } finally {
        DialogManager.getInstance().clearTimeout();
      }
      return;
    } else if (packetId == 0x216301) {
      final DataInputStream s = stream;
      try {
        // This branch only reads the message; it returns whether readMessage succeeds or not, and
        // the timeout is cleared either way.
        if (DialogManager.readMessage(s, GameScreen.getInstance())) {
          return;
        }
      } catch (final IOException ex) {
        //NOP
      } finally {
        DialogManager.getInstance().clearTimeout();
      }
      return;
    } else if (packetId == 0x901001) {
      handleItemList(stream);
      return;
    } else if (packetId == 0x901101) {
      final DataInputStream s = stream;
      try {
        byte flag;
        // Only flag 1 builds a popup, skipping a leading int before the title and content; any
        // exception returns, and the timeout is still cleared.
        if ((flag = s.readByte()) == 1) {
          s.readInt();
          String title = s.readUTF();
          String content = s.readUTF();
          PopupDialog2 dialog = new PopupDialog2((byte) 0, title, content);
          ScreenManager.getInstance().pushScreen(dialog);
        }
      } catch (Exception ex) {
        return;
      } finally {
        DialogManager.getInstance().clearTimeout();
      }
    }
  }

  /** 读取记录列表并显示。
   *  @param stream 将要读取的网络读取流。
   */
  private static void handleItemList(final DataInputStream stream) {
    int count;
    try {
      // Flag 1 reads a signed byte count of records, each an int tag and a UTF title, and queues a
      // GuildNoticeScreen; a count above 127 reads as negative and gives an empty list.
      byte flag = stream.readByte();
      if (flag == 1) {
        Vector records = new Vector();
        count = stream.readByte();
        for (int i = 0; i < count; ++i) {
          BlankDrawable record = new BlankDrawable();
          record.tag = stream.readInt();
          record.title = stream.readUTF();
          records.addElement(record);
        }

        GuildNoticeScreen screen = new GuildNoticeScreen(records);
        ScreenManager.getInstance().addPendingScreen(screen);
      }
    } catch (Exception ex) {
      return;
    } finally {
      DialogManager.getInstance().clearTimeout();
    }

  }
}
