/*
 * Helps tests inspect screens without a real display: a screen is painted into Rec, which records
 * every string, image and single character drawn in order, and the test reads the result through
 * text(), chars or colorOf. The reflection helpers reach private fields through the superclass
 * chain and call private methods. bare creates an instance whose constructor never runs, so a
 * panel can be painted without the world it would need.
 */
package com.ixrenia.mmorpg.wog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Helpers for the slip tests: a Graphics that records what is drawn, and access to private members. */
final class SlipKit {

    /**
     * Only static members; never instantiated.
     */
    private SlipKit() {
    }

    /** Records the strings and images drawn, in order. */
    static final class Rec extends Graphics {
        /**
         * drawString, drawChars and drawSubstring all append here in call order, so text() joins
         * them in the order they were drawn.
         */
        final List<String> strings = new ArrayList<String>();
        final List<Image> images = new ArrayList<Image>();
        /** Characters drawn one by one (rich text), with the colour each was drawn in. */
        final StringBuilder chars = new StringBuilder();
        /**
         * Parallel to chars: entry i holds the colour that was current when character i was drawn.
         */
        final List<Integer> charColors = new ArrayList<Integer>();
        /**
         * The current colour, always stored without alpha bits.
         */
        int color;

        public void drawString(String s, int x, int y, int anchor) {
            strings.add(s);
        }

        public void drawChars(char[] c, int off, int len, int x, int y, int anchor) {
            strings.add(new String(c, off, len));
        }

        public void drawChar(char c, int x, int y, int anchor) {
            chars.append(c);
            charColors.add(color);
        }

        public void drawSubstring(String s, int off, int len, int x, int y, int anchor) {
            // Records exactly the part that would be drawn: for "hero1", off 0 and len 4 give
            // "hero".
            strings.add(s.substring(off, off + len));
        }

        public void drawImage(Image img, int x, int y, int anchor) {
            images.add(img);
        }

        public Font getFont() {
            // The default font gives layout code real metrics to measure text; setFont ignores its
            // argument, so this font stays in use.
            return Font.getDefaultFont();
        }

        public void setFont(Font font) {
        }

        public void setColor(int rgb) {
            // Masks off the alpha byte so that colours compare as 0xRRGGBB: 0xFF3F9EFF is stored
            // as 0x3F9EFF.
            color = rgb & 0xffffff;
        }

        public void setColor(int r, int g, int b) {
            // Packs the components the same way, so 255, 244, 0 becomes 0xFFF400; it assumes each
            // component is between 0 and 255.
            color = (r << 16) | (g << 8) | b;
        }

        public int getColor() {
            return color;
        }

        public void fillRect(int x, int y, int w, int h) {
        }

        public void drawRect(int x, int y, int w, int h) {
        }

        public void drawLine(int x1, int y1, int x2, int y2) {
        }

        public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        }

        public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) {
        }

        public void drawRoundRect(int x, int y, int w, int h, int aw, int ah) {
        }

        public void drawRegion(Image img, int sx, int sy, int w, int h, int t, int x, int y, int anchor) {
            // Records the whole image, not just the region drawn from it.
            images.add(img);
        }

        public void drawRGB(int[] rgb, int off, int scan, int x, int y, int w, int h, boolean alpha) {
        }

        public void setClip(int x, int y, int w, int h) {
        }

        public void clipRect(int x, int y, int w, int h) {
        }

        /**
         * The clip is always reported as the whole 240 by 320 screen from the origin, because
         * setClip and clipRect do nothing.
         */
        public int getClipX() {
            return 0;
        }

        public int getClipY() {
            return 0;
        }

        public int getClipWidth() {
            return 240;
        }

        public int getClipHeight() {
            return 320;
        }

        public void translate(int x, int y) {
        }

        /** The colour the first character of the given text was drawn in, one by one. */
        int colorOf(String text) {
            // Finds the first place the text was drawn, so if it appears twice, the colour of the
            // first occurrence is returned.
            int i = chars.indexOf(text);
            if (i < 0) {
                throw new AssertionError("not drawn: " + text + " in " + chars);
            }
            return charColors.get(i);
        }

        String text() {
            StringBuilder b = new StringBuilder();
            for (String s : strings) {
                // Each string is followed by '|': drawing "1" and then "莉莉" gives "1|莉莉|".
                b.append(s).append('|');
            }
            return b.toString();
        }
    }

    static Field field(Class<?> c, String name) throws Exception {
        // Walks from c up to Object; the first class that declares the name wins, so a subclass
        // field hides a superclass field with the same name.
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // Thrown only after the search has passed the root class.
        throw new NoSuchFieldException(name);
    }

    static Object get(Object o, String name) throws Exception {
        // Starts from o's runtime class, so fields declared on any superclass are found too.
        return field(o.getClass(), name).get(o);
    }

    static void set(Object o, String name, Object value) throws Exception {
        field(o.getClass(), name).set(o, value);
    }

    static Object call(Object o, String name, Class<?>[] types, Object... args) throws Exception {
        // Unlike field, this checks only the runtime class's own declared methods, so a private
        // method inherited from a superclass is not found.
        Method m = o.getClass().getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(o, args);
    }

    /** An instance made without running its constructor (for panels whose constructor needs the world). */
    static <T> T bare(Class<T> c) throws Exception {
        // Unsafe is reached reflectively, and allocateInstance leaves every field at zero, false
        // or null with no initializers run, so the test must set whatever paint needs.
        Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        f.setAccessible(true);
        Object unsafe = f.get(null);
        return c.cast(unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, c));
    }
}
