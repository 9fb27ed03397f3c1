/*
 * Reads a packet of tile images and animation resources, installs them in SceneMap, caches the
 * animation bytes in RecordCache and reports progress through the static total and current
 * counters.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class ResourceLoader extends PacketHandler {
    /**
     * Progress counters: total is set per section, and both are reset to 0 once the packet is
     * handled.
     */
    public static int total = 0;
    public static int current = 0;

    /**
     * Any Exception or Error while decoding, such as running out of memory, yields null so one bad
     * image does not end the loop.
     */
    private static Image decodeImage(byte[] data) {
        try {
            return Image.createImage(data, 0, data.length);
        } catch (Exception exception) {
            return null;
        } catch (Error error) {
            return null;
        }
    }

    public void handle(DataInputStream input) {
        try {
            try {
                // A first byte of 1 means resources follow; any other value only resets the
                // counters.
                if (input.readByte() == 1) {
                    ScreenManager.getInstance().setTitle("正在构建游戏世界");
                    byte tileCount = input.readByte();
                    ResourceLoader.total = tileCount;
                    for (byte i = 0; i < tileCount; i++) {
                        short id = input.readShort();
                        Image image = null;
                        // Each image's bytes are read even when not decoded, which keeps the
                        // stream aligned for the next entry; tiles that are missing or unusable in
                        // the current mode get a null image.
                        byte[] data = new byte[input.readInt()];
                        input.read(data, 0, data.length);
                        ItemSlot2 item = SceneMap.getInstance().getTile(id);
                        if (item != null && item.canUse(SceneMap.getInstance().mode)) {
                            image = decodeImage(data);
                        }
                        SceneMap.getInstance().setTileImage(id, image);
                        current++;
                    }
                    byte animCount = input.readByte();
                    ResourceLoader.total = animCount;
                    short[] animIds = new short[animCount];
                    Image[] animImages = new Image[animCount];
                    Object[] animData = new Object[animCount];
                    for (int i = 0; i < animCount; i++) {
                        short animId = input.readShort();
                        byte[] imgData = new byte[input.readInt()];
                        input.read(imgData, 0, imgData.length);
                        byte[] dataBytes = new byte[input.readInt()];
                        input.read(dataBytes, 0, dataBytes.length);
                        animIds[i] = animId;
                        animImages[i] = decodeImage(imgData);
                        animData[i] = dataBytes;
                        RecordCache.getInstance().putResource(animId, imgData, dataBytes);
                        current++;
                    }
                    // The index is saved once after all animations are cached, and then the three
                    // parallel arrays go to SceneMap together.
                    RecordCache.getInstance().saveResourceIndex();
                    try {
                        SceneMap.getInstance().setAnimationData(animIds, animImages, animData);
                    } catch (Exception e) {
                    } catch (Error e) {
                    }
                }
                ResourceLoader.total = 0;
                ResourceLoader.current = 0;
            } catch (Exception e) {
            } catch (Error e) {
            }
        } finally {
            // Runs even after a failure and asks for collection of the large byte arrays just
            // read.
            System.gc();
        }
    }
}
