/*
 * Quest log screen: five ScrollableList tabs in a FocusGroup, the first merging filtered quests
 * from several GameState queues, the others showing one queue's active items each. Keys switch
 * tabs, show a progress hint or open a command menu for the selected quest. Every menu pick comes
 * back to onAction with this panel as listener, which starts pathing, sends a request or abandons
 * the quest. hintPopup is shared between keys and drawing: the -3 and -4 keys only move focus when
 * no hint is still running.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.GameState;
import com.ixrenia.mmorpg.wog.PacketSender;

public final class QuestPanel extends Panel2 implements Screen,
    ActionListener {
  private ScrollPanel frame;
  private FocusGroup tabs;
  private ScrollableList allTab;
  private ScrollableList chronicleTab;
  private ScrollableList sceneTab;
  private ScrollableList ringTab;
  private ScrollableList eventTab;
  /**
   * Progress hint drawn over the list; null when none is shown, and set back to null by
   * drawContent once it ends.
   */
  private Animation hintPopup;
  /**
   * Backing vector of allTab, rebuilt in place by refreshQuests.
   */
  private Vector quests;

  public QuestPanel() {
    frame = new ScrollPanel();
    tabs = new FocusGroup();
    quests = new Vector();

    UiUtil.layoutPanel(frame, 230, -1, 500, -1, 0);
    frame.setListener(this);
    // Fills quests before allTab wraps it, so the first tab opens with content.
    refreshQuests();
    allTab = new ScrollableList(quests);
    allTab.setSeparator("\u5168\u90E8\u4EFB\u52A1");
    tabs.addItem(allTab);
    // Tabs are added in index order: allTab 0, sceneTab 1, chronicleTab 2, ringTab 3, eventTab 4;
    // onKey and paintContent test these indexes.
    sceneTab = new ScrollableList(
        GameState.getInstance().normalQueue.activeItems);
    sceneTab.setSeparator("\u573A\u666F\u4EFB\u52A1");
    tabs.addItem(sceneTab);
    chronicleTab = new ScrollableList(
        GameState.getInstance().systemQueue.activeItems);
    chronicleTab.setSeparator("\u7F16\u5E74\u53F2");
    tabs.addItem(chronicleTab);
    ringTab = new ScrollableList(
        GameState.getInstance().allianceQueue.activeItems);
    ringTab.setSeparator("\u73AF\u4EFB\u52A1");
    ringTab.emptyHint = "\u5F53\u60A8\u7684\u7B49\u7EA7\u8D85\u8FC740\u7EA7\u540E\uFF0C\u60A8\u4FBF\u4F1A\u83B7\u5F97\u63A5\u53D7\u73AF\u4EFB\u52A1\u7684\u8D44\u683C\u3002<br><br>\u60A8\u53EF\u4EE5\u524D\u5F80\u5206\u5E03\u5728\u5404\u5927\u4E3B\u57CE\u7684<c=0x00FF00><\u73AF\u4EFB\u52A1\u63A5\u53D6\u5904></c>\u53BB\u9886\u53D6\u73AF\u4EFB\u52A1\u3002<br><br>\u73AF\u4EFB\u52A1\u53EF\u4EE5\u5E2E\u52A9\u60A8\u66F4\u5FEB\u7684\u5347\u7EA7\uFF0C\u5E76\u5F97\u5230\u4E30\u539A\u7684\u5956\u52B1\u3002"
            .toCharArray();
    tabs.addItem(ringTab);
    eventTab = new ScrollableList(
        GameState.getInstance().guildQueue.activeItems);
    eventTab.setSeparator("\u6D3B\u52A8");
    eventTab.emptyHint = "\u591A\u53C2\u52A0\u6D3B\u52A8\u5F80\u5F80\u53EF\u4EE5\u5E26\u6765\u4EE4\u4F60\u60CA\u559C\u7684\u6536\u83B7"
            .toCharArray();
    tabs.addItem(eventTab);
    tabs.reset(true);
  }
  
  public final void onShow() {
  }

  /**
   * Rebuilds quests from four queues in a fixed order: guild, normal, system, alliance. Every
   * normal-queue item is taken. From the other three, only Quest objects with status 0 and
   * displayType 2 or 3 are kept.
   */
  private void refreshQuests() {
    quests.removeAllElements();
    byte i = 0;
    Object obj;
    Quest quest;
    for (; i < GameState.getInstance().guildQueue.activeItems
        .size(); i++)
      if (
           (obj = 
            GameState.getInstance().guildQueue.activeItems
              .elementAt(i)) instanceof Quest &&
           (quest = (Quest) obj).status == 0 &&
          (quest.displayType == 2 || quest.displayType == 3))
        quests.addElement(quest);

    for (i = 0; i < GameState.getInstance().normalQueue.activeItems
        .size(); i++)
      quests.addElement(GameState.getInstance().normalQueue.activeItems
          .elementAt(i));

    for (i = 0; i < GameState.getInstance().systemQueue.activeItems
        .size(); i++)
      if (
           (obj = 
            GameState.getInstance().systemQueue.activeItems
              .elementAt(i)) instanceof Quest &&
           (quest = (Quest) obj).status == 0 &&
          (quest.displayType == 2 || quest.displayType == 3))
        quests.addElement(quest);

    for (i = 0; i < GameState.getInstance().allianceQueue.activeItems
        .size(); i++)
      if (
           (obj = 
            GameState.getInstance().allianceQueue.activeItems
              .elementAt(i)) instanceof Quest &&
           (quest = (Quest) obj).status == 0 &&
          (quest.displayType == 2 || quest.displayType == 3))
        quests.addElement(quest);

  }

  public final void onTabChanged(byte b) {
    tabs.setSelectedIndex(b);
  }

  public final void onSelect(int i) {
  }

  public final void onHide() {
  }

  /**
   * Key -1 and -2 move tab focus, then show the hint for the new selection. -5 and -6 open the
   * menu for the selected quest, and -7 closes the panel.
   */
  public final void onKey(int i) {
    switch (i) {
      case -1:
        tabs.handleKey((byte) 0);
        showHint();
        return;
      case -2:
        tabs.handleKey((byte) 1);
        showHint();
        return;
      case -3:
        // While a hint is still running, the first press only dismisses it; hintPopup is cleared
        // either way, so the next press switches tab.
        if (hintPopup == null || hintPopup.isFinished()) {
          tabs.reset(true);
          tabs.handleKey((byte) 2);
          // Landing on index 0 rebuilds the merged list from the queues.
          if(tabs.getSelectedIndex() == 0)
            refreshQuests();
        }
        hintPopup = null;
        return;
      case -4:
        if (hintPopup == null || hintPopup.isFinished()) {
          tabs.reset(true);
          tabs.handleKey((byte) 3);
        }
        hintPopup = null;
        return;
      case -5:
      case -6:
        ListItem au = tabs.getSelectedDetail();
        QuestPanel questpanel = this;
        if (au instanceof Quest) {
          Quest quest = (Quest) au.getData();
          // Status 0 quests get a menu chosen by displayType; any other status gets the ABANDON
          // and CANCEL menu further down.
          if (quest.status == 0) {
            // Types 2 and 3 get the full menu. It holds OBJECTIVE, FIND PATH and DETAIL, the
            // sortOrder entry when sortOrder > 0, ABANDON when category is not 0, and CANCEL,
            // whose data is null.
            if (quest.displayType == 2 || quest.displayType == 3) {
              super.clearOverlay();
              super.addMessage((byte) 1,
                  GameTextTranslator.getInstance().translate("OBJECTIVE"),
                  questpanel, quest);

              super.addMessage((byte) 1,
            		 GameTextTranslator.getInstance().translate("FIND PATH"),
                  questpanel, quest);

              super.addMessage((byte) 1,
            		  GameTextTranslator.getInstance().translate("DETAIL"),
                  questpanel, quest);
              if (quest.sortOrder > 0)
                super.addMessage((byte) 1, GameTextTranslator.getInstance().translate("立刻传送"),
                    questpanel, quest);
              if (quest.category != 0)
                super.addMessage((byte) 1,
              		GameTextTranslator.getInstance().translate("ABANDON"), questpanel,
                    quest);
              super.addMessage((byte) 1,
            		  GameTextTranslator.getInstance().translate("CANCEL"),
                  questpanel, null);
              super.setOverlayVisible(true);
            } else
            if (quest.displayType == 4) {
              super.clearOverlay();
              if (quest.sortOrder > 0)
                super.addMessage((byte) 1, GameTextTranslator.getInstance().translate("立刻传送"),
                    questpanel, quest);
              if (quest.category != 0)
                super.addMessage((byte) 1,
              		GameTextTranslator.getInstance().translate("ABANDON"), questpanel,
                    quest);
              super.setOverlayVisible(true);
            } else
            if (quest.displayType == 6 &&
                quest.category == 0)
              super.addChild(new PopupDialog("\u63D0\u793A",
                  "\u60A8\u5C1A\u672A\u8FBE\u5230\u4EFB\u52A1\u5F00\u542F\u7684\u6761\u4EF6!"));
          } else {
            // Here ABANDON is offered whatever the quest's category.
            super.clearOverlay();
            super.addMessage((byte) 1,
            		GameTextTranslator.getInstance().translate("ABANDON"), questpanel,
                quest);
            super.addMessage((byte) 1,
            		GameTextTranslator.getInstance().translate("CANCEL"), questpanel,
                null);
            super.setOverlayVisible(true);
          }
        }
        return;
      case -7:
        destroy();
        return;
    }
  }

  /**
   * Fills dialog's overlay with kind 110 target entries for what the quest still needs, then a
   * kind 3 CANCEL, and shows it. Each entry carries a KeyedValue of an id and a name. Type 2
   * indexes parallel arrays by the length of each id array, so the matching count, goal, name and
   * flag arrays must be at least as long. Type 3 adds one entry for requiredChoice.
   */
  public static final void addQuestCommands(Quest q,
      Panel2 dialog, ActionListener listener) {
    dialog.clearOverlay();
    if (q.displayType == 2) {
      // A monster is listed while its kill count is below its goal: count 3 with goal 5 appears, 5
      // with 5 does not.
      for (byte b2 = 0; b2 < q.monsterIds.length; b2++)
        if (q.monsterKillCounts[b2] < q.monsterKillGoals[b2])
          dialog.addMessage(
              (byte) 110,
              new StringBuffer()
                  .append("\u9700\u51FB\u8D25\uFF1A")
                  .append(q.monsterNames[b2])
                  .toString(),
              listener,
              new KeyedValue(q.monsterIds[b2],
                  q.monsterNames[b2]));

      for (byte b3 = 0; b3 < q.npcIds.length; b3++)
        if (!q.npcDone[b3])
          dialog.addMessage((byte) 110,
              new StringBuffer().append("\u9700\u5BF9\u8BDD\uFF1A")
                  .append(q.npcNames[b3]).toString(),
              listener,
              new KeyedValue(q.npcIds[b3],
                  q.npcNames[b3]));

      // An item needs both a shortfall and a positive itemChoices value, and that value, not the
      // item id, becomes the entry's id.
      for (byte b4 = 0; b4 < q.itemIds.length; b4++)
        if (q.itemCounts[b4] < q.itemGoals[b4]  && q.itemChoices[b4] > 0)
          dialog.addMessage(
              (byte) 110,
              new StringBuffer()
                  .append("\u9700\u83B7\u5F97\uFF1A")
                  .append(q.itemNames[b4])
                  .toString(),
              listener,
              new KeyedValue(
            		  q.itemChoices[b4], q.itemNames[b4]));

    } else
    if (q.displayType == 3) {
      dialog.addMessage(
          (byte) 110,
          new StringBuffer()
              .append("\u9700\u4EA4\u8FD8\uFF1A")
              .append(q.extraText)
              .toString(),
          listener,
          new KeyedValue(q.requiredChoice,
              q.extraText));
    }
    
    dialog.addMessage((byte) 3,
    		GameTextTranslator.getInstance().translate("CANCEL"),
        listener, null);
    dialog.setOverlayVisible(true);
  }

  /**
   * Only type 2 and 3 quests get a hint; for other selections any earlier hintPopup is left as it
   * is.
   */
  private void showHint() {
    ListItem au = tabs.getSelectedDetail();
    Quest quest;
    if (au instanceof Quest &&
        ((quest = (Quest) au).displayType == 2 ||
          quest.displayType == 3)) {
      hintPopup = new Animation(
          new StringBuffer()
              .append(quest.getProgressText())
              .append("<br><- \u6309\u5DE6\u53F3\u65B9\u5411\u952E\u5173\u95ED ->")
              .toString());
      hintPopup.duration = 1000;
      hintPopup.start();
    }
  }

  /**
   * A false return from draw ends the hint by nulling hintPopup, which lets the -3 and -4 keys
   * move focus again.
   */
  public final void drawContent(Graphics graphics){
    frame.paint(graphics);
    if (hintPopup != null && !hintPopup.draw(graphics))
      hintPopup = null;
  }

  public final void onPointer(int i, int j) {
  }

  /**
   * OPTIONS shows on the left only for displayType 2, 3 and 4, the types whose status 0 quests get
   * a menu in onKey; CLOSE is always on the right.
   */
  public final void paintBottomBar(Graphics graphics, short x,
      short y, short width, short height) {
    ListItem au = tabs.getSelectedDetail();
    if (au instanceof Quest) {
      Quest quest = (Quest) au;
      if (quest.displayType == 2 ||
          quest.displayType == 3 ||
          quest.displayType == 4)
        UiDraw.drawLeftRightLabels(graphics,
        		GameTextTranslator.getInstance().translate("OPTIONS"),
        		GameTextTranslator.getInstance().translate("CLOSE"), x, y, width, height);
      else
        UiDraw.drawLeftRightLabels(graphics, null,
        		GameTextTranslator.getInstance().translate("CLOSE"), x, y, width, height);
    } else {
      UiDraw.drawLeftRightLabels(graphics, null,
    		  GameTextTranslator.getInstance().translate("CLOSE"), x, y, width, height);
    }
  }

  /**
   * Anchor 17 is Graphics.HCENTER | Graphics.TOP (1 + 16), so the title is centred on x + width /
   * 2.
   */
  public final void paintTitle(Graphics graphics,
      short x, short y, short width) {
    UiDraw.drawWhiteShadowText(graphics,
    		GameTextTranslator.getInstance().translate("MY QUESTS"), x + width / 2,
        y, 17);
  }

  public final void paintContent(Graphics graphics, short x,
      short y, short width, short height, int mode) {
    if (tabs.getSelectedIndex() == 2) {
      // the chronicle tab keeps two lines at the bottom for the reward note
      tabs.setBounds(x, y, width,
          height - (UiConstants.lineHeight << 1));
      tabs.paint(graphics);
      // The footer starts where the shortened tabs end: with height 200 and lineHeight 20, the
      // tabs are 160 high and the footer begins at y + 160.
      short footerY = (short) (y +
                              (height - (UiConstants.lineHeight << 1)));
      ItemGridPanel.drawWrappedText(
          graphics,
          16760951,
          "\u5F53\u5B8C\u6210\u672C\u7AE0\u7F16\u5E74\u53F2\u540E\uFF0C\u4F60\u5C06\u4F1A\u5F97\u5230\u4E30\u539A\u7684\u5956\u52B1\uFF01"
              .toCharArray(), x, footerY, width, height,
          UiConstants.lineHeight, 0);
    } else {
      // Bounds are set on every paint, so leaving tab 2 gives the tabs back the full height.
      tabs.setBounds(x, y, width, height);
      tabs.paint(graphics);
    }
  }

  public final void setListener(ScreenListener2 screenlistener) {
  }

  public final void setActive(boolean flag) {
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

  /**
   * Entries with kind 110 are path targets from addQuestCommands. All other entries are told apart
   * by comparing their label with translated strings, so menus must be built with the same
   * translate keys that are checked here. CANCEL matches no branch, so for CANCEL, closing the
   * overlay is all that happens.
   */
  public final void onAction(final MenuItem item) {
    // Closing the overlay first means every pick dismisses the menu, even one that then returns
    // early.
    super.clearOverlay();
    if (item.getKind() == 110) {
      KeyedValue kv = 
          (KeyedValue) item.getData();
      if (kv == null)
        return;
      else {
        Actor actor = null;
        // If an actor of the target type is found, the player walks to it on a separate
        // PathMoveTask thread; otherwise the code goes to the server as an int packet.
        if ((actor = SceneMap.getInstance()
            .nearestOfType(kv.code)) != null) {
          short targetX = actor.getPosition()[0];
          short targetY = actor.getPosition()[1];
          // For an actor whose host kind is 2, the walk target moves 16 to the right of its
          // position.
          if (actor.getHost().getKind() == 2)
            targetX = (short) (targetX + 16);
          new Thread(new PathMoveTask(targetX,
              targetY)).start();
        } else {
          PacketSender
              .sendIntPacket(kv.code);
        }
        this.destroy();
        return;
      }
    } else if(GameTextTranslator.getInstance().translate("OBJECTIVE").equals(
        item.getLabel() )){
      Object obj;
      if (!((obj = tabs.getSelectedDetail()) instanceof Quest))
        return;
      final Quest q = (Quest) obj;
      hintPopup = new Animation(
          q.getProgressText());
      hintPopup.duration = 0;
      // The third argument is 320 minus one line height, for example 300 when lineHeight is 20.
      hintPopup
          .setPosition(
              sceneTab.getCoords()[0],
              sceneTab.getCoords()[1],
              320 - UiConstants.lineHeight);
      return;
    } else if (GameTextTranslator.getInstance().translate(
        "FIND PATH").equals(item.getLabel())) {
      Object obj;
      if (!((obj = tabs.getSelectedDetail()) instanceof Quest))
        return;
      Quest q = (Quest) obj;
      // Pathing is refused for quests whose visible flag is false, and while the focused actor's
      // PlayerData is marked.
      if (!q.visible) {
        addChild(new PopupDialog("",
        		GameTextTranslator.getInstance().translate("This mission dosn't allow use FIND PATH function.")));
        return;
      }
      if(((PlayerData) SceneMap.getInstance()
            .getFocus().getHost()).marked){
        super.addChild(new PopupDialog("\u8B66\u544A",
            "\u60A8\u6B63\u5728\u6446\u644A\u4E2D\uFF0C\u4E0D\u80FD\u5BFB\u5F84\uFF01"));
        return;
      }
      // Rebuilds the overlay as a list of targets with this panel as listener, so the chosen
      // target comes back here as a kind 110 pick.
      addQuestCommands(q, this, this);
      return;
      
    } else if(GameTextTranslator.getInstance().translate("ABANDON").equals(
        item.getLabel())) {
      Object obj;
      // ABANDON takes the quest from the entry's data, not from the current selection, so it acts
      // on the quest the menu was opened for.
      if (!((obj = item.getData()) instanceof Quest))
        return;
      Quest q = (Quest) obj;
      // A quest with non-zero status empties the whole alliance queue locally and sends its id in
      // an 8448 packet. A status 0 quest is taken from its category's queue by index, the merged
      // list is rebuilt and refreshed, and an 8212 packet carries the index. In both cases send
      // errors are swallowed and the packet is closed.
      if (q.status != 0) {
        GameState.getInstance().allianceQueue.activeItems
            .removeAllElements();
        final int buffer = q.id;
        OutgoingPacket outgoingPacket = new OutgoingPacket(
            8448);
        try {
          outgoingPacket.stream()
              .writeInt(buffer);
          GameState.getInstance().gameClient
              .send(outgoingPacket.toBytes());
        } catch (Exception exception) {
        }
        outgoingPacket.close();
      } else {
        SlotList questchannel = 
            GameState.getInstance().getQueue(q.category);
        questchannel.takeActive(q.index);
        this.refreshQuests();
        allTab.refresh();
        int i = q.index;
        OutgoingPacket outgoingPacket = new OutgoingPacket(8212);
        try {
          outgoingPacket.stream()
              .writeInt(i);
          GameState.getInstance().gameClient
              .send(outgoingPacket.toBytes());
        } catch (IOException e) {
        }
        outgoingPacket.close();
      }
    } else {
      Object obj;
      if(GameTextTranslator.getInstance().translate("DETAIL").equals(
          item.getLabel())) {
        if (!((obj = tabs.getSelectedDetail()) instanceof Quest))
          return;
        Quest q = (Quest) obj;
        // Requests details by the quest's index, with the other fields fixed at 0, 1 and false.
        PacketSender.sendIntLongByteBoolPacket(q.index, 0L,
            (byte) 1, false);
        return;
      } else if (GameTextTranslator.getInstance().translate(
          "REWARDS").equals(item.getLabel())) {
        if (!((obj = tabs.getSelectedDetail()) instanceof Quest))
          return;
        Quest q = (Quest) obj;
        ScreenManager.getInstance().pushScreen(
            new RewardDialog(null, q));
        return;
      } else if(GameTextTranslator.getInstance().translate("立刻传送").equals(
          item.getLabel())){
        if (!((obj = tabs.getSelectedDetail()) instanceof Quest))
          return;
        Quest q = (Quest) obj;
        // This entry is offered only when sortOrder > 0; sortOrder goes out as the last field of a
        // position packet whose other fields are zero.
        PacketSender.sendPositionPacket(0, 0L, 0, q.sortOrder);
      }
    }
  }

}
