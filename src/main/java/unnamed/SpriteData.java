/*
 * Holds one sprite's image rectangles and frame layouts read from a stream, and draws one frame
 * set by cutting each layer out of an image that SceneMap keeps under imageId. readData fills four
 * arrays. draw uses set 19: it clips to each layer's rectangle and draws the whole transformed
 * image, shifted so the rectangle lands in the clip.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteData {
    short imageId;
    /**
     * Interleaved x and y of each rectangle within the image: rectangle n uses slots 2n and 2n+1,
     * e.g. rectangle 3 uses slots 6 and 7.
     */
    short[] offsets;
    /**
     * Width and height of each rectangle, interleaved the same way as offsets.
     */
    byte[] sizes;
    short[][] frameIndices;
    /**
     * Three bytes per layer: x offset, y offset and a flip code.
     */
    byte[][] frameOffsets;

    public SpriteData(short id, DataInputStream in) {
        imageId = id;
        readData(in);
    }

    public final boolean draw(Graphics g, int x, int y, int worldX, int worldY) {
        short[] frames = frameIndices[19];
        byte[] frameOffs = frameOffsets[19];
        short[] offs = offsets;
        byte[] szs = sizes;
        SceneMap map = SceneMap.getInstance();
        Image sprite = (Image)map.images.get(new Short(imageId));

        for(int i = 0; i < frames.length; ++i) {
            short frame = frames[i];
            byte flip = frameOffs[i * 3 + 2];
            int xo = worldX - frameOffs[i * 3];
            int yo = worldY + frameOffs[i * 3 + 1];
            // Layers with a negative frame index are skipped.
            if (frame >= 0) {
                int sx = offs[frame << 1];
                int sy = offs[(frame << 1) + 1];
                int w = szs[frame << 1];
                int h = szs[(frame << 1) + 1];
                if (flip > 3) {
                    w = h;
                }

                int clipX = xo - w;
                // XOR with 1 toggles the low bit of the stored code, e.g. 0 becomes 1 and 5
                // becomes 4. Codes above 3 swap the clip's width and height.
                int transform = flip ^ 1;
                int clipW = szs[frame << 1];
                int clipH = szs[(frame << 1) + 1];
                if (transform > 3) {
                    int tmp = clipW;
                    clipW = clipH;
                    clipH = tmp;
                }

                g.setClip(clipX, yo, clipW, clipH);
                w = szs[frame << 1];
                h = szs[(frame << 1) + 1];
                // map the source rectangle into the transformed image's coordinates
                switch(transform) {
                    // Mirrors x inside the image: with image width 64, sx 10 and w 16, sx becomes
                    // 64 - 10 - 16 = 38.
                    case 1:
                        sx = sprite.getWidth() - sx - w;
                        break;
                    case 2:
                        sy = sprite.getHeight() - sy - h;
                        break;
                    case 3:
                        sx = sprite.getWidth() - sx - w;
                        sy = sprite.getHeight() - sy - h;
                        break;
                    case 4: {
                        int tmp = sy;
                        sy = sx;
                        sx = sprite.getHeight() - tmp - h;
                        break;
                    }
                    case 5: {
                        int tmp = sy;
                        sy = sx;
                        sx = tmp;
                        break;
                    }
                    case 6: {
                        int tmp = sy;
                        sy = sprite.getWidth() - sx - w;
                        sx = sprite.getHeight() - tmp - h;
                        break;
                    }
                    case 7: {
                        int tmp = sy;
                        sy = sprite.getWidth() - sx - w;
                        sx = tmp;
                        break;
                    }
                    default:
                        break;
                }

                // The whole image is drawn with the mapped transform at the clip origin minus the
                // mapped source position, so the chosen rectangle lands in the clip.
                g.drawRegion(sprite, 0, 0, sprite.getWidth(), sprite.getHeight(), SceneMap.flipDirection(transform), clipX - sx, yo - sy, 0);
            }
        }

        return true;
    }

    /**
     * Stream layout is a short rectangle count, then two shorts and two bytes for each rectangle.
     * Next comes a short frame-set count; each set has a byte layer count, and each layer has a
     * short frame index, two shorts cut down to bytes, and a byte flip code. Any exception is
     * printed, and the arrays keep whatever was filled before it.
     */
    private void readData(DataInputStream in) {
        try {
            short count = in.readShort();
            offsets = new short[count << 1];
            sizes = new byte[count << 1];

            for(int i = 0; i < count; ++i) {
                offsets[i << 1] = in.readShort();
                offsets[(i << 1) + 1] = in.readShort();
                sizes[i << 1] = in.readByte();
                sizes[(i << 1) + 1] = in.readByte();
            }

            count = in.readShort();
            frameOffsets = new byte[count][];
            frameIndices = new short[count][];

            for(int i = 0; i < count; ++i) {
                byte layers = in.readByte();
                frameOffsets[i] = new byte[layers * 3];
                frameIndices[i] = new short[layers];

                for(int l = 0; l < layers; ++l) {
                    frameIndices[i][l] = in.readShort();
                    frameOffsets[i][l * 3] = (byte)in.readShort();
                    frameOffsets[i][l * 3 + 1] = (byte)in.readShort();
                    frameOffsets[i][l * 3 + 2] = in.readByte();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
