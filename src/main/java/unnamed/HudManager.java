/*
 * Shows a two-tab spell screen: tab 0 is a ScrollableList over MailManager's inbox and tab 1 is a
 * NodeMapView over its outbox. Arrow-style key codes move the selection and may open a floating
 * hint, and the select keys build an overlay menu whose choices come back through onAction. Those
 * choices send packets: 8215 to view a spell, 8216 to learn or upgrade after local checks, and
 * 8498 once the reset dialog is confirmed in onResult. When the tabs report they are ready to
 * scroll, drawContent clears MailManager and sends 8214 with the current tab index to request
 * fresh data. The singleton is dropped in onHide, so the next getInstance builds new tabs.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class HudManager extends Panel2 implements Screen, ResultCallback, ActionListener
{

    private ScrollPanel panel;
    private FocusGroup tabs;
    private ScrollableList activeSpells;
    private NodeMapView passiveSpells;
    /**
     * Floating hint currently drawn over the tabs, or null; drawContent drops it once draw returns
     * false, and most key presses drop it before acting.
     */
    private Animation popup;
    private static HudManager instance;
    /**
     * Toggled by the info-window menu item; it decides which text openPopup shows and which label
     * MemberMenu.getToggleLabel gives the menu entry.
     */
    private boolean hotkeyMode;

    public static HudManager getInstance()
    {
        if(instance == null)
            instance = new HudManager();
        return instance;
    }

    public final void selectTab(byte tab)
    {
        // The index read back from tabs, not the argument, is what goes into the 8214 request.
        tabs.setSelectedIndex(tab);
        sendSpellAction(tabs.getSelectedIndex());
    }

    private HudManager()
    {
        hotkeyMode = false;
        panel = new ScrollPanel();
        UiUtil.layoutPanel(panel, 220, -1, 160, -1, 0);
        panel.setListener(this);
        tabs = new FocusGroup();
        tabs.setCursorVisible(true);
        activeSpells = new ScrollableList(MailManager.getInstance().inbox);
        activeSpells.setSeparator(GameTextTranslator.getInstance().translate("SPELLS"));
        // The order of addItem fixes the indices: 0 is the active list and 1 the passive map,
        // which every getSelectedIndex check relies on.
        tabs.addItem(activeSpells);
        passiveSpells = new NodeMapView(MailManager.getInstance().outbox);
        passiveSpells.setTitle(GameTextTranslator.getInstance().translate("PASSIVE SPELLS"));
        tabs.addItem(passiveSpells);
    }

    public final void onShow()
    {
        if(tabs.getSelectedIndex() == 0)
            activeSpells.refreshMarquee();
    }

    public final void onSelect(int index)
    {
    }

    public final void onHide()
    {
        // Clearing the singleton together with MailManager's data makes the next getInstance start
        // from empty lists.
        instance = null;
        MailManager.getInstance().clear();
    }

    public final void onKey(int keyCode)
    {
        switch(keyCode)
        {
        // Key codes -4 and -3 on tab 0 reset the tabs before forwarding direction bytes 3 and 2;
        // -2 and -1 forward bytes 1 and 0 without a reset; each then reopens the hint.
        case -4:
            popup = null;
            if(tabs.getSelectedIndex() == 0)
                tabs.reset(true);
            tabs.handleKey((byte)3);
            openPopup();
            break;

        case -3:
            popup = null;
            if(tabs.getSelectedIndex() == 0)
                tabs.reset(true);
            tabs.handleKey((byte)2);
            openPopup();
            break;

        case -2:
            popup = null;
            tabs.handleKey((byte)1);
            openPopup();
            break;

        case -1:
            popup = null;
            tabs.handleKey((byte)0);
            openPopup();
            break;

        case -7:
            // While a hint is showing, this key only closes it and turns hotkeyMode off; the
            // screen is destroyed only when no hint is open.
            if(popup != null)
            {
                if(hotkeyMode)
                    hotkeyMode = false;
                popup = null;
                break;
            }
            super.destroy();
            break;

        case -5:
        case -6:
            popup = null;
            super.clearOverlay();
            // Menu for the selected spell: VIEW always; if learned (level > 0), LEVEL UP when a
            // nextLevel exists plus the escaped hotkey entry; if unlearned, the escaped learn
            // entry only when a nextLevel exists. For example, an unlearned passive spell with a
            // nextLevel gets VIEW, learn, reset, toggle and CANCEL.
            if(tabs.getSelectedDetail() != null)
            {
                Spell spell = (Spell)tabs.getSelectedDetail().getData();
                super.addMessage((byte)1, GameTextTranslator.getInstance().translate("VIEW"), this, spell);
                if(spell.level > 0)
                {
                    if(spell.nextLevel != null)
                        super.addMessage((byte)2, GameTextTranslator.getInstance().translate("LEVEL UP"), this, spell);
                    super.addMessage((byte)1, GameTextTranslator.getInstance().translate("\u8BBE\u7F6E\u70ED\u952E"), this, spell);
                } else
                if(spell.nextLevel != null)
                    super.addMessage((byte)2, GameTextTranslator.getInstance().translate("\u5B66\u4E60"), this, spell);
                if(spell.passive)
                    super.addMessage((byte)2, GameTextTranslator.getInstance().translate("\u6D17\u70B9"), this, null);
                super.addMessage((byte)2, MemberMenu.getToggleLabel(hotkeyMode), this, null);
                super.addMessage((byte)2, GameTextTranslator.getInstance().translate("CANCEL"), this, null);
                super.setOverlayVisible(true);
            }
            break;
        }
    }

    private void openPopup()
    {
        // With nothing selected no hint opens; tab 0 shows the detail hint only in hotkeyMode,
        // while tab 1 shows the map target's title at the map's coordinates outside hotkeyMode and
        // the detail hint inside it.
        if(tabs.getSelectedDetail() == null)
            return;
        if(tabs.getSelectedIndex() == 0)
        {
            if(!hotkeyMode)
                return;
            popup = new Animation(tabs.getSelectedDetail().getHint());
            popup.start();
        } else
        if(!hotkeyMode)
        {
            popup = new Animation(passiveSpells.getTarget().getTitle());
            popup.start(passiveSpells.getCoords()[0], passiveSpells.getCoords()[1]);
        } else
        {
            popup = new Animation(tabs.getSelectedDetail().getHint());
            popup.start();
        }
    }

    public final void drawContent(Graphics g)
    {
        panel.paint(g);
        if(popup != null && !popup.draw(g))
            popup = null;
        // Clearing MailManager before the 8214 request empties the old entries, so the lists
        // refill from the reply.
        if(tabs.isActive() && tabs.isScrollReady())
        {
            MailManager.getInstance().clear();
            sendSpellAction(tabs.getSelectedIndex());
        }
    }

    public final void onPointer(int x, int y)
    {
    }

    public final void paintBottomBar(Graphics g, short left, short right, short width, short height)
    {
        UiDraw.drawLeftRightLabels(g, GameTextTranslator.getInstance().translate("OPTIONS"), GameTextTranslator.getInstance().translate("CLOSE"), left, right, width, height);
    }

    public final void paintTitle(Graphics g, short left, short top, short right)
    {
        // Anchor 17 is HCENTER|TOP; with left 10 and right 200 the title is centred at x 110.
        UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("MY SPELLS"), left + right / 2, top + 1, 17);
    }

    public final void paintContent(Graphics g, short left, short top, short width, short height, int state)
    {
        // The tabs lose 4 px at the top and one text line at the bottom, which is kept for the
        // points footer.
        tabs.setBounds(left, top + 4, width, height - 4 - UiConstants.lineHeight);
        tabs.paint(g);
        // This simplifies to top + height - lineHeight + 2; with top 20, height 200 and lineHeight
        // 16 the footer sits at y 206.
        short textY = (short)(top + (height + 4 - 4 - UiConstants.lineHeight + 2));
        String label = "";
        if(tabs.getSelectedIndex() == 1)
            label = GameTextTranslator.getInstance().translate("THE REMAINING PASSIVE SKILL POINTS:");
        UiDraw.drawWhiteShadowText(g, label, left + 2, textY + 1, 20);
        int labelWidth = ItemGridPanel.stringWidth(g.getFont(), label);
        if(tabs.getSelectedIndex() == 1)
            UiDraw.drawColorText(g, 0xfcff00, new StringBuffer().append("").append(GameState.getInstance().resetPhase).toString(), left + 2 + labelWidth, textY + 1, 20);
    }

    public final void setListener(ScreenListener2 listener)
    {
    }

    public final void setActive(boolean active)
    {
    }

    public final boolean isModal()
    {
        return false;
    }

    public final ListItem getTarget()
    {
        return null;
    }

    /**
     * Returns an x coordinate: the active list's when it is focused, otherwise the passive map's
     * when its highlight is on, else the active list's again; getMinHeight makes the same choice
     * for y.
     */
    public final int getMinWidth()
    {
        if(activeSpells.isFocused())
            return activeSpells.getCoords()[0];
        if(passiveSpells.isHighlightEnabled())
            return passiveSpells.getCoords()[0];
        else
            return activeSpells.getCoords()[0];
    }

    public final int getMinHeight()
    {
        if(activeSpells.isFocused())
            return activeSpells.getCoords()[1];
        if(passiveSpells.isHighlightEnabled())
            return passiveSpells.getCoords()[1];
        else
            return activeSpells.getCoords()[1];
    }

    private boolean checkPrerequisite(int prereqId)
    {
        // An id of zero or less means there is no prerequisite.
        if(prereqId <= 0)
            return true;
        Combatant entry = MailManager.getInstance().findOutbox(prereqId);
        if(!(entry.getData() instanceof Spell))
            return false;
        Spell spell = (Spell)entry.getData();
        // Passes once the required spell has any level; otherwise it names that spell in a message
        // and blocks the action.
        if(spell.level > 0)
            return true;
        // The spell name is wrapped in <c> and <s> tags with yellow and black values.
        showMessage(GameTextTranslator.getInstance().translate("You must learn") + " <c=0xFFFF00><s=0x000000>" + spell.name + "</s></c> " + GameTextTranslator.getInstance().translate("first!"));
        return false;
    }

    private void showMessage(String message)
    {
        PopupDialog messagePopup;
        (messagePopup = new PopupDialog("", message)).layout(panel.getOuterWidth() - 20);
        super.addChild(messagePopup);
    }

    private static void sendSpellAction(byte type)
    {
        // The timeout starts before the send; any exception is swallowed, and close runs whether
        // or not the send succeeded.
        DialogManager.getInstance().startTimeout();
        OutgoingPacket packet = new OutgoingPacket(8214);
        try
        {
            DataOutputStream out = packet.stream();
            out.writeByte(type);
            GameState.getInstance().gameClient.send(packet.toBytes());
        }
        catch(Exception e) { }
        packet.close();
    }

    private static void sendSpellCommand(int spellId, byte action)
    {
        DialogManager.getInstance().startTimeout();
        OutgoingPacket packet = new OutgoingPacket(8215);
        try
        {
            DataOutputStream out = packet.stream();
            // Action byte 0 comes from the focused active list and 1 from the highlighted passive
            // map, followed by the spell's effectId.
            out.writeByte(action);
            out.writeInt(spellId);
            packet.send();
        }
        catch(IOException e) { }
        packet.close();
    }

    /**
     * Checks run in order: max level, both prerequisites, power, resetPhase, then silver.
     * The first failure shows a message and sends nothing. The id sent is the next level's
     * effectId.
     */
    private void tryUpgrade(Spell spell, byte action)
    {
        Spell activeSpell = spell;
        if(spell.nextLevel == null)
        {
            showMessage("\u5F53\u524D\u6CD5\u672F\u5DF2\u7ECF\u8FBE\u5230\u6700\u9AD8\u7B49\u7EA7");
            return;
        }
        if(!checkPrerequisite(spell.experience))
            return;
        if(!checkPrerequisite(spell.attack))
            return;
        // Power is read from the host of the scene's focus, cast to PlayerData.
        if(activeSpell.nextLevel.requiredLevel > ((PlayerData)SceneMap.getInstance().getFocus().getHost()).power)
        {
            showMessage("\u60A8\u5F53\u524D\u7684\u7B49\u7EA7\u4E0D\u591F");
            return;
        }
        if(activeSpell.nextLevel.requiredSpirit > GameState.getInstance().resetPhase)
        {
            showMessage("\u60A8\u5F53\u524D\u7684\u6280\u80FD\u70B9\u4E0D\u591F");
            return;
        }
        if(activeSpell.nextLevel.requiredStrength > GameState.getInstance().silver)
        {
            showMessage("\u60A8\u5F53\u524D\u7684\u94F6\u5E01\u4E0D\u591F");
            return;
        }
        int id = activeSpell.nextLevel.effectId;
        byte b = action;
        try
        {
            // Packet 8216 carries the action byte, 1 for passive and 0 for active, then the next
            // level's id; here the timeout starts after the send, not before it.
            OutgoingPacket packet = new OutgoingPacket(8216);
            DataOutputStream out = packet.stream();
            out.writeByte(b);
            out.writeInt(id);
            GameState.getInstance().gameClient.send(packet.toBytes());
            packet.close();
            DialogManager.getInstance().startTimeout();
        }
        catch(Exception e) { }
    }

    public final void onResult(Dialog dialog)
    {
        // Only a dialog tagged with the translated reset title and confirmed with UiConstants.TRUE
        // sends the empty 8498 packet.
        if(GameTextTranslator.getInstance().translate("\u5929\u8D4B\u6D17\u70B9").equals(dialog.tag) && dialog.getResult()[0] == UiConstants.TRUE)
        {
            DialogManager.getInstance().startTimeout();
            OutgoingPacket packet = new OutgoingPacket(8498);
            packet.send();
            packet.close();
        }
    }

    public final void onAction(MenuItem item)
    {
        super.clearOverlay();
        // Menu labels are matched against freshly translated text, so they must translate the same
        // way as when the menu was built.
        if(tabs.getSelectedDetail() == null)
            return;
        if(GameTextTranslator.getInstance().translate("VIEW").equals(item.getLabel()))
        {
            Spell spell = (Spell)item.getData();
            // For an unlearned spell the next level's effectId is sent; for example, a level-0
            // spell with a nextLevel views that nextLevel.
            if(spell.level <= 0)
                spell = spell.nextLevel;
            // Nothing is sent when the active list is unfocused and the passive map has no
            // highlight.
            if(!activeSpells.isFocused())
            {
                if(passiveSpells.isHighlightEnabled())
                    sendSpellCommand(spell.effectId, (byte)1);
            } else
            {
                sendSpellCommand(spell.effectId, (byte)0);
            }
            return;
        }
        if(GameTextTranslator.getInstance().translate("LEVEL UP").equals(item.getLabel()) || GameTextTranslator.getInstance().translate("\u5B66\u4E60").equals(item.getLabel()))
        {
            Spell spell = (Spell)item.getData();
            if(spell.passive)
            {
                if(spell.passive)
                    tryUpgrade(spell, (byte)1);
            } else
            {
                tryUpgrade(spell, (byte)0);
            }
            return;
        }
        if(MemberMenu.isInfoWindowLabel(item.getLabel()))
        {
            // The toggle turns hotkeyMode off, or turns it on and opens the hint at once.
            if(hotkeyMode)
            {
                hotkeyMode = false;
                return;
            }
            hotkeyMode = true;
            openPopup();
            return;
        }
        if(GameTextTranslator.getInstance().translate("\u8BBE\u7F6E\u70ED\u952E").equals(item.getLabel()))
        {
            // The escaped hotkey label pushes a HotkeyScreen of type 1 and then destroys this
            // screen.
            HotkeyScreen spellSelectionScreen = new HotkeyScreen((byte)1);
            ScreenManager.getInstance().pushScreen(spellSelectionScreen);
            super.destroy();
        } else
        if(GameTextTranslator.getInstance().translate("\u6D17\u70B9").equals(item.getLabel()))
        {
            // The confirmation result returns to onResult through this as its callback.
            ShopPurchase dialog = new ShopPurchase((byte)12, this, "\u5929\u8D4B\u6D17\u70B9", "\u5929\u8D4B\u6D17\u70B9", "\u60A8\u786E\u8BA4\u8981\u5BF9\u5929\u8D4B\u8FDB\u884C\u6D17\u70B9\u64CD\u4F5C\u5417?", this);
            dialog.showBuyPrompt(GameState.getInstance().bagPanel);
        }
    }
}
