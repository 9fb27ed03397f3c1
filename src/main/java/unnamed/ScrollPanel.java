/*
 * Lays out and paints a framed panel made of a tiled head strip with a centred title tab, a
 * clipped scrolling content area and an optional tiled bottom bar, with the content itself drawn
 * by a Screen listener. setBounds, setPosition and setContentLength each recompute the derived
 * geometry through resizeComponent, and paint reads it every frame. While a scroll state is set,
 * paint also moves the scroll offset by 5 on each call. Without a listener, only the background
 * and border are drawn.
 */
package unnamed;

import com.ixrenia.mmorpg.wog.GameResources;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollPanel
{

        public ScrollPanel() {
        lx = 0;
        ly = 0;
        bh = 1;
        fw = 1;
        edge = 1;
        pw = 0;
        ph = 0;
        pc = 0x0B0101;
        db = 0x352A1D;
        dc = 0x63462A;
        showHead = true;
        showTail = true;
    }

        public short getOuterHeight() {
        return lh;
    }

        public short getOuterWidth() {
        return lw;
    }

        /**
         * resizeComponent treats x as the inner width and y as the head height. A positive h is
         * replaced by the tail image height, and bw is cleared so the content width is rebuilt
         * from the new size.
         */
        public void setBounds(int x, int y, int w, int h) {
        lx = (short)x;
        ly = (short)y;
        pw = (short)w;
        ph = (short)h;
        bw = 0;
        if(ph > 0)
                {
            ph = (short)GameResources.panel3Image.getHeight();
        }
        resizeComponent();
    }

        public void setActive(boolean active) {
        if(this.lis != null) {
            lis.setActive(active);
        }
    }

        public void setListener(Screen lis_in) {
        lis = lis_in;
    }

        /**
         * While the content is taller than the viewport, the content width is set to 6 less than
         * the inner width to leave room for the scroll bar. Repeated calls keep the same width.
         * The reset flag is not read.
         */
        public void setContentLength(int length, boolean reset) {
        este = (short)length;
        if(este > vh)
                {
            bw = (short)(pc_vw - 6);
            resizeComponent();
        }
    }

        public void setPosition(int x, int y) {
        bx = (short)x;
        by = (short)y;
        resizeComponent();
    }

        /**
         * The shadow image is only built inside resizeComponent, so the level must be set before
         * setBounds or setPosition for it to take effect.
         */
        public void setShadowLevel(int level) {
        sl = level;
    }

        // recomputes the outer size and the head, content and tail areas
        private void resizeComponent() {
        // With the defaults edge 1, fw 1 and bh 1, setBounds(100, 20, 80, 0) gives lw 104, lh 104,
        // pc_vw 100, vh 78 and actl_h 18. It also gives uh -2, so no bottom bar is painted.
        lw = (short)(lx + (edge << 1) + (fw << 1));
        lh = (short)(ly + pw + ph + (edge << 1) + (bh << 1));
        dy = (short)(by + (edge + ly + bh));
        eh = (short)(dy + pw + bh);
        dx = (short)(bx + (edge + fw));
        pc_vw = (short)(lw - (edge << 1) - (fw << 1));
        actl_h = (short)(ly - (fw << 1));
        actl_y = (short)((by + edge + fw) - 5);
        if(bw == 0) {
            bw = pc_vw;
        }
        vh = (short)(pw - (fw << 1));
        fy = (short)(dy + fw);
        uh = (short)(ph - (fw << 1));
        ey = (short)(eh + fw);
        if(sl > 0) {
            bc = createShadowImage(lw, lh);
        }
    }

        // translucent dark overlay of the given size
        private static Image createShadowImage(int w, int h) {
        Image image;
        try {
            int channels[] = new int[w * h];
            for(int y = 0; y < channels.length; y++) {
                // Subtracting from zero leaves 0x99000000 in every pixel: black with alpha 0x99.
                channels[y] -= 0x67000000;
            }
            image = Image.createRGBImage(channels, w, h, true);
        } catch(Exception e) {
            image = null;
        }
        return image;
    }

       
        public void paint(Graphics g) {
        // Painted before the body and offset one pixel down and right, so the body layers are
        // drawn over it.
        UiDraw.drawColorRect(g, 0x000000, bx + 1, by + 1, lw, lh);
        if(bc != null) {
            g.drawImage(bc, bx, by, 20);
        } else {
            UiDraw.fillColorRect(g, db, bx, by, lw, lh);
        }
        UiDraw.drawColorRect(g, pc, bx, by, lw, lh);
        if(lis != null) {
            if(actl_h > 0) {
                if(showHead) {
                    // Integer division leaves any remainder of pc_vw uncovered; with pc_vw 100 and
                    // a 16-pixel tile, 6 tiles span 96 pixels.
                    int repeat_count = pc_vw / GameResources.panel1Image.getWidth();
                    for(int n = 0; n < repeat_count; n++) {
                        g.drawImage(GameResources.panel1Image, dx + n * GameResources.panel1Image.getWidth(), by, 0);
                    }
                }
                int tabw = lw - UiConstants.charWidth * 3;
                int tabx = bx + (lw - tabw) / 2;
                g.setColor(pc);
                g.fillRoundRect(tabx - 2, actl_y - 2, tabw + 4, actl_h + 4, 10, 10);
                g.setColor(dc);
                g.fillRoundRect(tabx, actl_y, tabw, actl_h, 10, 10);
                lis.paintTitle(g, (short)tabx, actl_y, (short)tabw);
            }
            // The caller's clip is saved and restored around the content, so the listener's
            // drawing stays inside the viewport and later layers are not clipped to it.
            int clip_x = g.getClipX();
            int clip_y = g.getClipY();
            int clip_w = g.getClipWidth();
            int clip_h = g.getClipHeight();
            g.setClip(dx, fy, bw, vh);
            lis.paintContent(g, dx, fy, bw, vh, ari);
            g.setClip(clip_x, clip_y, clip_w, clip_h);
            if(uh > 0) {
                if(showTail) {
                    int repeat_count = pc_vw / GameResources.panel3Image.getWidth();
                    for(int n = 0; n < repeat_count; n++) {
                        g.drawImage(GameResources.panel3Image, dx + n * GameResources.panel3Image.getWidth(), (short)(ey - 1), 0);
                    }
                }
                lis.paintBottomBar(g, dx, ey, pc_vw, uh);
            }
            if(vh < este) {
                UiDraw.drawScrollBar(g, (dx + bw) + 1, fy, este, vh, -ari);
            }
            // State 1 moves ari up toward 0 and clamps it there. State 2 moves it down by 5 while
            // it is above -(este - vh); with este 200 and vh 78 it stops at -125.
            if(toplist == 1) {
                ari += 5;
                if(ari > 0) {
                    ari = 0;
                }
            } else if(toplist == 2 && ari > -(este - vh)) {
                ari -= 5;
            }
        }
    }

       
        public void resetScroll() {
        ari = 0;
    }

       
        public void setScrollState(byte scroll_state) {
        toplist = scroll_state;
    }

    private short lx;
    private short ly;
    private short lw;
    private short lh;
    private short bx;
    public short by;
    public short bw;
    private short bh;
    private short fw;
    private short edge;
    private short pw;
    private short ph;
    public short actl_h;
    private short actl_y;
    private short vh;
    private short fy;
    public short uh;
    public short ey;
    private short dx;
    private short dy;
    private short pc_vw;
    private short eh;
    private short este;
    /**
     * Content scroll offset: 0 at the top and negative once scrolled down. It is passed to
     * paintContent as is and negated for the scroll bar.
     */
    private int ari = 0;
    private Image bc = null;
    private int sl = 0;
    private int pc;
    private int db;
    private int dc;
    private boolean showHead;
    public boolean showTail;
    private Screen lis;
    private byte toplist;
}
