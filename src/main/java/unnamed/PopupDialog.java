/*
 * Shows a scrollable popup with an optional title, wrapped text and two bottom-bar labels, centred
 * on a 240 by 320 area. The main constructor lays the popup out at width 190. Up and down keys
 * change the scroll state, and the select keys remove the popup from the vector given to
 * setDialogList, which must be set before close is called.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class PopupDialog
    implements Screen
{

    public PopupDialog(String title, String content)
    {
        panel = new ScrollPanel();
        // The left label starts as a fixed string and the right label starts empty;
        // setButtonLabels can replace either one.
        buttons = new String[] {
            "\u786E\u5B9A", ""
        };
        maxWidth = 0;
        this.title = title;
        this.content = content.toCharArray();
        panel.setListener(this);
        layout(190);
    }

    /**
     * For example, with a line height of 16, maxWidth becomes 64 on the first call. A measured
     * text of 100 gives contentHeight 102, actualHeight is capped at 64, and setContentLength(102)
     * lets the remaining text scroll.
     */
    public final void layout(int targetWidth)
    {
        byte titleHeight = UiConstants.lineHeight;
        // A null or blank title takes no height, which matches paintTitle drawing nothing in that
        // case.
        if(title == null || title.trim().length() == 0)
            titleHeight = 0;
        if(maxWidth == 0)
            maxWidth = UiConstants.lineHeight << 2;
        int contentHeight = ItemGridPanel.measureRichHeight(UiConstants.font, content, targetWidth, UiConstants.lineHeight) + 2;
        int actualHeight = contentHeight;
        if(contentHeight > maxWidth)
            actualHeight = maxWidth;
        byte bh = UiConstants.lineHeight;
        panel.setBounds(targetWidth, titleHeight, actualHeight, bh);
        // Centring uses integer halves: an outer width of 200 gives x = (240 - 200) / 2 = 20.
        int x = (240 - panel.getOuterWidth()) / 2;
        int y = (320 - panel.getOuterHeight()) / 2;
        panel.setPosition(x, y);
        if(contentHeight > actualHeight)
            panel.setContentLength(contentHeight, false);
    }

    public final short getWidth()
    {
        return panel.getOuterWidth();
    }

    public final short getHeight()
    {
        return panel.getOuterHeight();
    }

    public final void setBounds(int x, int y, int width, int height)
    {
        panel.setBounds(x, y, width, height);
    }

    public final void setPosition(int x, int y)
    {
        panel.setPosition(x, y);
    }

    public final void onTick(int frameCounter)
    {
        // Runs on every tick, so the shadow level stays at 100 even if other code changes it
        // between frames.
        panel.setShadowLevel(100);
    }

    public final void setButtonLabels(String left, String right)
    {
        // A null argument keeps the current label, so one side can be changed alone.
        if(left != null)
            buttons[0] = left;
        if(right != null)
            buttons[1] = right;
    }

    public final void setDialogList(Vector list)
    {
        dialogList = list;
    }

    public final void paint(Graphics g)
    {
        panel.paint(g);
    }

    public void onKey(int key)
    {
        switch(key)
        {
        case -6: 
        case -5: 
            close();
            break;

        case -2: 
            // Scroll state 2 goes with key -2 and state 1 with key -1; reset returns the panel to
            // state 0.
            panel.setScrollState((byte)2);
            break;

        case -1: 
            panel.setScrollState((byte)1);
            break;
        }
    }

    public final void reset()
    {
        panel.setScrollState((byte)0);
    }

    public final void close()
    {
        // dialogList must already be set through setDialogList.
        dialogList.removeElement(this);
    }

    public void update()
    {
    }

    public void paintBottomBar(Graphics g, short x, short y, short width, short height)
    {
        UiDraw.drawLeftRightLabels(g, buttons[0], buttons[1], x, y, width, height);
    }

    public void paintTitle(Graphics g, short x, short y, short height)
    {
        if(title != null && title.trim().length() > 0)
            UiDraw.drawWhiteShadowText(g, title, x + height / 2, y, 17);
    }

    public void paintContent(Graphics g, short x, short y, short width, short height, 
            int frameCounter)
    {
        ItemGridPanel.drawWrappedText(g, 0xffffff, content, x, y, width, height, UiConstants.lineHeight, frameCounter);
    }

    public final void setListener(ScreenListener2 screenlistener2)
    {
    }

    public final void setActive(boolean flag)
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

    public final int getMinWidth()
    {
        return 0;
    }

    public final int getMinHeight()
    {
        return 0;
    }

    public PopupDialog()
    {
    }

    private String title;
    private char content[];
    private Vector dialogList;
    private ScrollPanel panel;
    private String buttons[];
    private int maxWidth;
}
