/*
 * Shows a panel of the owner's greeting above a scrollable list built from owner.getItems(), and
 * turns key presses into quest requests. Up and down move the selection and rebuild the tooltip
 * and left button label from the selected quest's displayType and status. Select keys send the
 * request matching that quest or run an action entry, close keys clear the owner's bag, and both
 * then destroy the dialog. The first paint lays out the list below the measured greeting and runs
 * the refresh once.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameResources;
import com.ixrenia.mmorpg.wog.GameState;
import com.ixrenia.mmorpg.wog.PacketSender;

public final class QuestDialog2 extends Panel2 implements Screen {

  private ScrollPanel panel = new ScrollPanel();
  private ScrollableList menu;
  private PlayerData owner;

  /** header text*/
  private char[] text;

  /** header text height*/
  private int textHeight = -1;
  /**
   * Left soft-key text set by refreshMenu; it stays unchanged when the selected quest matches none
   * of its cases.
   */
  private String buttonLabel = "";

  /**
   * Static, so it is shared across instances: the first drawContent of any dialog rebuilds the
   * menu and clears the flag for all later dialogs.
   */
  public static boolean menuInitPending = true;
  private Animation tooltip;
  /** refresh the hint on the next content paint */
  private boolean needsRefresh = true;

  public QuestDialog2(final PlayerData owner) {
    super();
    this.owner = owner;
    if (this.owner.greeting != null && this.owner.greeting.trim().length() > 0) {
      this.text = owner.greeting.toCharArray();
    }
    UiUtil.layoutPanel(panel, 220, -1, 160, -1, 0);
    panel.setListener(this);
    initMenu();
  }

  private void initMenu() {
    menu = new ScrollableList(owner.getItems());
    menu.setFocused(true);
  }

  public final void onSelect(final int key) {
  }

  public final void onHide() {
  }

  public final void onKey(final int key) {
    // Any key press, even an ignored one, dismisses the current tooltip.
    tooltip = null;
    switch (key) {
    case -1: // UP
      menu.handleKey((byte)0);
      refreshMenu();
      return;
    case -2: // DOWN
      menu.handleKey((byte)1);
      refreshMenu();
      return;
    case -7:
    case -4:
    case -3:
      // close
      owner.bag.clearAll();
      break;
    case -5:
    case -6:
      // select the focused entry
      final ListItem item = menu.getTarget();
      if (item instanceof Quest) {
        final Quest quest = (Quest)item.getData();
        // Status 0 dispatches on displayType: 1 and 2 send the same packet with byte 0 or 1, 3
        // starts the timeout and sends 0x2012, and 5 sends 0x2010, whose helper starts its own
        // timeout.
        if (quest.status == 0) {
          if (quest.displayType == 0x1) { // 可接任务
            PacketSender.sendIntLongByteBoolPacket(quest.index, owner.tile.id, (byte)0, false);
          } else if (quest.displayType == 0x3) { // 可交任务
            DialogManager.getInstance().startTimeout();
            sendCompleteQuest(quest.index, owner.tile.id);
          } else if (quest.displayType == 0x5) { // 对话任务
            sendAcceptQuest(quest.index, owner.tile.id);
          } else if (quest.displayType == 0x2) { // 当前进行中任务
            PacketSender.sendIntLongByteBoolPacket(quest.index, owner.tile.id, (byte)1, false);
          }
        } else if (quest.status == 1) { // 余环任务
          // Status 1 passes the quest index to owner.bag.takeActive and sends it together with the
          // owner's tile id.
          owner.bag.takeActive(quest.index);
          PacketSender.sendLongIntPacket(owner.tile.id, quest.index);
        }
      } else if (item instanceof ActionEntry) {
        final ActionEntry action = (ActionEntry)item.getData();
        action.execute();
      }
      break;
    default:
      return;
    }
    // Reached only by the close and select keys; up, down and other keys return earlier.
    destroy();
  }

  private void refreshMenu() {
    final ListItem item = menu.getTarget();
    if (item instanceof Quest) {
      Quest quest = (Quest)item;
      // A locked quest's tip embeds requiredLevel, so 30 yields "您需要达到30级后才可开启此环!"; each tooltip
      // is placed at the menu's coordinates with 320 minus the line height as third argument.
      if (quest.displayType == 0x0 && quest.status == 0x1) { // 环任务未解锁
        final String tip = new StringBuffer().append("<c=0xff0000>您需要达到").append(quest.requiredLevel).append("级后才可开启此环!</c><br>")
          .append("<c=").append(0xb4cbdd).append(">完成环任务将后您将得到的丰厚的奖励!</c>").toString();
        tooltip = new Animation(tip);
        tooltip.setPosition(menu.getCoords()[0], menu.getCoords()[1], 320 - UiConstants.lineHeight);
      } else if (quest.displayType == 0x1) { // 可接任务
        tooltip = new Animation(item.getHint());
        tooltip.setPosition(menu.getCoords()[0], menu.getCoords()[1], 320 - UiConstants.lineHeight);
      } else if (quest.displayType == 0x2){ // 当前进行中任务
        this.buttonLabel = "详情";
      } else if (quest.displayType == 0x3) { // 可交任务
        tooltip = new Animation("<c=0x00ff00>此任务可交！</c>");
        tooltip.setPosition(menu.getCoords()[0], menu.getCoords()[1], 320 - UiConstants.lineHeight);
        buttonLabel = GameTextTranslator.getInstance().translate("COMPLETE");
      } else if (quest.displayType == 0x4) { // 已过期任务
        tooltip = new Animation("<c=0xff0000>任务已过期！</c>");
        tooltip.setPosition(menu.getCoords()[0], menu.getCoords()[1], 320 - UiConstants.lineHeight);
        buttonLabel = "";
      } else if (quest.displayType == 0x5) { // 对话任务
        tooltip = new Animation("<c=0x00ff00>选择此选项与当前NPC进行对话。</c>");
        tooltip.setPosition(menu.getCoords()[0], menu.getCoords()[1], 320 - UiConstants.lineHeight);
        buttonLabel = GameTextTranslator.getInstance().translate("TALK");
      }
    } else {
      this.buttonLabel = GameTextTranslator.getInstance().translate("SELECT");
    }
  }

  /**
   * Writes the npc id as a long, then the quest index as an int; an IOException drops the send,
   * and close runs either way.
   */
  private static void sendAcceptQuest(final int questIndex, final long npcId) {
    DialogManager.getInstance().startTimeout();
    final OutgoingPacket packet = new OutgoingPacket(0x2010);
    try {
      packet.stream().writeLong(npcId);
      packet.stream().writeInt(questIndex);
      GameState.getInstance().gameClient.send(packet.toBytes());
    } catch (IOException e) {
      //NOP
    }
    packet.close();
  }

  /**
   * Same layout as sendAcceptQuest under 0x2012, but the caller starts the timeout.
   */
  private static void sendCompleteQuest(final int questIndex, final long npcId) {
    final OutgoingPacket packet = new OutgoingPacket(0x2012);
    try {
      packet.stream().writeLong(npcId);
      packet.stream().writeInt(questIndex);
      GameState.getInstance().gameClient.send(packet.toBytes());
    } catch (IOException e) {
      //NOP
    }
    packet.close();
  }

  public final void drawContent(final Graphics g) {
    if (menuInitPending) {
      initMenu();
      menuInitPending = false;
    }
    panel.paint(g);
    if (tooltip != null) {
      if (!tooltip.draw(g)) {
        tooltip = null;
      }
    }
  }

  public final void onPointer(final int x, final int y) {
  }

  public final void setListener(final ScreenListener2 listener) {
  }

  public final void paintContent(final Graphics g, final short x, final short y, final short width, final short height, final int scrollOffset) {
    if (text != null) {
      ItemGridPanel.drawWrappedText(g, 0xffffff, text, x, y, width, height, UiConstants.lineHeight, 0);
      // Measured once on the first paint; without a greeting it stays -1, so the list starts at y
      // + 1 with height - 3.
      if (this.textHeight < 0) {
        this.textHeight = ItemGridPanel.measureRichHeight(g.getFont(), text, width, UiConstants.lineHeight);
      }
    }
    //将菜单的尺寸和位置同步给menu
    menu.setBounds(x + 5, y + textHeight + 2, width - 10, height - textHeight - 4);
    menu.paint(g);
    // Runs after setBounds so the first tooltip reads the list's laid-out coordinates.
    if (needsRefresh) {
      refreshMenu();
      needsRefresh = false;
    }
  }

  public final void setActive(final boolean active) {
  }

  public final boolean isModal() {
    return false;
  }

  public final ListItem getTarget() {
    return null;
  }

  public final int getMinWidth() {
    return 0;
  }

  public final int getMinHeight() {
    return 0;
  }

  public final void paintTitle(final Graphics g, short x, short y, short width) {
    // Centers the owner's name and head icon on x + 2 + width / 2.
    UiDraw.drawCenteredIconButton(g, GameResources.headIcon, this.owner.name, (short)((short)(x + 2) + width / 2), (short)(y + 1));
  }

  public final void paintBottomBar(final Graphics g, short x, short y, short width, short height) {
    UiDraw.drawLeftRightLabels(g, buttonLabel, GameTextTranslator.getInstance().translate("CLOSE"), x, y, width, height);
  }

}
