/*
 * Shows the mail list held in the shared GameState mails vector, as a lazily created single
 * screen. Up and down keys move the list selection and then send a packet for the newly selected
 * mail, while the select keys build an overlay menu whose chosen entry comes back through
 * onAction. Deleting goes through a confirmation Dialog that is answered in onResult. destroy
 * resets every mail's slots, empties the shared vector and drops the instance, so the next
 * getInstance builds a fresh screen.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.GameState;
import com.ixrenia.mmorpg.wog.PacketSender;

import javax.microedition.lcdui.Graphics;

public final class MailScreen extends Panel2 implements Screen, ResultCallback, ActionListener
{

    public static MailScreen getInstance()
    {
        if(instance == null)
            instance = new MailScreen();
        return instance;
    }

    public void destroy()
    {
        // The parent teardown runs first; after that the mails' non-null slots are reset and the
        // shared vector is cleared.
        super.destroy();
        for(int i = 0; i < GameState.getInstance().mails.size(); i++)
        {
            ItemDetail itemdetail = (ItemDetail)GameState.getInstance().mails.elementAt(i);
            for(int j = 0; j < itemdetail.slots.length; j++)
                if(itemdetail.slots[j] != null)
                    itemdetail.slots[j].reset();

        }

        GameState.getInstance().mails.removeAllElements();
        // Clearing the static reference makes getInstance build a new screen, with a new list over
        // the same shared vector, on the next call.
        instance = null;
    }

    public void onShow()
    {
        mailList.refreshMarquee();
    }

    private MailScreen()
    {
        mailView = new ScrollPanel();
        // The content panel is five text lines tall.
        UiUtil.layoutPanel(mailView, 230, -1, 500, -1, 5 * UiConstants.lineHeight);
        mailView.setListener(this);
        if(mailList == null)
        {
            // The list wraps the shared GameState mails vector itself, so mails added to or
            // removed from that vector show up without rebuilding the list.
            mailList = new ScrollableList(GameState.getInstance().mails);
            mailList.setFocused(true);
        } else
        {
            mailList.refreshMarquee();
        }
    }

    public void drawContent(Graphics g)
    {
        mailView.paint(g);
    }

    public void onSelect(int selectedIndex)
    {
    }

    public void onPointer(int x, int y)
    {
    }

    public void onKey(int key)
    {
        switch(key)
        {
        default:
            break;

        // handleKey 0 moves the selection one way and handleKey 1 the other way; openAttachment
        // then acts on whichever mail is selected after the move.
        case -1:
            mailList.handleKey((byte)0);
            openAttachment();
            break;

        case -2:
            mailList.handleKey((byte)1);
            openAttachment();
            break;

        case -5:
        case -6:
            // With no mail selected, only the compose and trade entries appear, and they carry
            // null data; with a mail selected, open and reply come first, the delete entry is
            // added only when the mail's type is 0, and compose and trade follow.
            ListItem listitem = mailList.getTarget();
            if(listitem == null)
            {
                super.clearOverlay();
                // Each label is passed through translate here, and onAction compares item labels
                // with the same translated strings, so a label changed in one place must be
                // changed in the other.
                super.addMessage((byte)118, GameTextTranslator.getInstance().translate("\u5199\u4fe1"), this, null);
                super.addMessage((byte)118, GameTextTranslator.getInstance().translate("\u4EA4\u6613"), this, null);
            } else
            {
                super.clearOverlay();
                ItemDetail itemdetail = (ItemDetail)listitem.getData();
                super.addMessage((byte)118, GameTextTranslator.getInstance().translate("\u6253\u5F00"), this, itemdetail);
                super.addMessage((byte)118, GameTextTranslator.getInstance().translate("\u56DE\u590D"), this, itemdetail);
                if(itemdetail.type == 0)
                    super.addMessage((byte)118, GameTextTranslator.getInstance().translate("\u5220\u9664"), this, itemdetail);
                super.addMessage((byte)118, GameTextTranslator.getInstance().translate("\u5199\u4fe1"), this, null);
                super.addMessage((byte)118, GameTextTranslator.getInstance().translate("\u4EA4\u6613"), this, null);
            }
            super.setOverlayVisible(true);
            break;

        case -7:
            destroy();
            break;
        }
    }

    public void onHide()
    {
    }

    public void paintBottomBar(Graphics g, short x, short y, short width, short height)
    {
        UiDraw.drawLeftRightLabels(g, GameTextTranslator.getInstance().translate("OPTIONS"), GameTextTranslator.getInstance().translate("CLOSE"), x, y, width, height);
    }

    public void paintTitle(Graphics g, short x, short y, short height)
    {
        // In MIDP Graphics, anchor 17 is HCENTER plus TOP, so the title is centred on a point half
        // the bar height in from x.
        UiDraw.drawWhiteShadowText(g, GameTextTranslator.getInstance().translate("MY IN-BOX"), x + height / 2, y, 17);
    }

    public void paintContent(Graphics g, short x, short y, short width, short height, 
            int frameCounter)
    {
        // With an empty vector, the list is not laid out at all, and a fixed message is drawn
        // instead, with anchor 33 (HCENTER plus BOTTOM) at the centre of the area.
        if(GameState.getInstance().mails.size() > 0)
        {
            mailList.setBounds(x, y, width, height);
            mailList.paint(g);
        } else
        {
            UiDraw.drawColorText(g, 0xb4cbdd, GameTextTranslator.getInstance().translate("\u6682\u65f6\u6ca1\u6709\u60a8\u7684\u90ae\u4ef6"), x + width / 2, y + height / 2, 33);
        }
    }

    public void setListener(ScreenListener2 screenlistener2)
    {
    }

    public void setActive(boolean flag)
    {
    }

    public boolean isModal()
    {
        return false;
    }

    public ListItem getTarget()
    {
        return null;
    }

    public int getMinWidth()
    {
        return 0;
    }

    public int getMinHeight()
    {
        return 0;
    }

    /**
     * Opens the trade menu in mode 0, fills it with a recipient id, a title and a body, and then
     * pushes it; showMenu runs before setSlotData so the filled data is not replaced when the mode
     * is set.
     */
    public static void openCompose(int playerId, String title, String content)
    {
        TradeMenu.getInstance().showMenu((byte)0);
        TradeMenu.getInstance().setSlotData(playerId, title, content);
        ScreenManager.getInstance().pushScreen(TradeMenu.getInstance());
    }

    public void onAction(MenuItem item)
    {
        super.clearOverlay();
        // The data is null for the compose and trade entries, so only the first three branches
        // read itemdetail.
        ItemDetail itemdetail = (ItemDetail)item.getData();
        if(GameTextTranslator.getInstance().translate("\u6253\u5F00").equals(item.getLabel()))
        {
            PacketSender.sendIntAction(itemdetail.score);
        } else
        if(GameTextTranslator.getInstance().translate("\u56DE\u590D").equals(item.getLabel()))
        {
            // For a reply, the mail's pageCount is used as the recipient id and its author as the
            // title, and the body is a translated prefix followed by the original title.
            openCompose(itemdetail.pageCount, itemdetail.author, GameTextTranslator.getInstance().translate("\u7b54\u590d\uff1a") + itemdetail.title);
        } else
        if(GameTextTranslator.getInstance().translate("\u5220\u9664").equals(item.getLabel()))
        {
            String s;
            if(itemdetail.hasAttachment())
                s = "\u90ae\u4ef6\u5305\u542b\u6709\u9644\u4ef6\uff0c\u60a8\u662f\u5426\u786e\u5b9a\u5220\u9664\u90ae\u4ef6\uff1f";
            else
                s = "\u60a8\u662f\u5426\u786e\u5b9a\u5220\u9664\u90ae\u4ef6\uff1f";
            // The first argument becomes the dialog tag that onResult checks. The message is the
            // longer one when the mail has an attachment.
            Dialog dialog = new Dialog("\u5220\u9664\u90ae\u4ef6", "\u5220\u9664\u90ae\u4ef6", s, this);
            // Attaching the mail to the dialog lets onResult find which mail to delete after the
            // user answers.
            dialog.data = itemdetail;
            super.addChild(dialog);
        } else
        if(GameTextTranslator.getInstance().translate("\u5199\u4fe1").equals(item.getLabel()))
        {
            TradeMenu.getInstance().showMenu((byte)0);
            ScreenManager.getInstance().pushScreen(TradeMenu.getInstance());
        } else
        if(GameTextTranslator.getInstance().translate("\u4EA4\u6613").equals(item.getLabel()))
        {
            TradeMenu.getInstance().showMenu((byte)1);
            ScreenManager.getInstance().pushScreen(TradeMenu.getInstance());
        }
    }

    /**
     * Sends a packet only when the selected mail's state is positive, using that state and the
     * constant 15; nothing happens when no item is selected.
     */
    private void openAttachment()
    {
        ListItem listitem = mailList.getTarget();
        if(listitem == null)
            return;
        ItemDetail itemdetail = (ItemDetail)listitem;
        if(itemdetail.state > 0)
            PacketSender.sendByteBytePacket(itemdetail.state, (byte)15);
    }

    public void onResult(Dialog dialog)
    {
        // The deletion is sent only when this is the delete dialog and its first result equals
        // UiConstants.TRUE; any other answer does nothing.
        if(dialog.tag.equals("\u5220\u9664\u90ae\u4ef6") && dialog.getResult()[0] == UiConstants.TRUE)
            PacketSender.sendIntCommand(((ItemDetail)dialog.data).score);
    }

    private ScrollPanel mailView;
    private ScrollableList mailList;
    private static MailScreen instance = null;




}
