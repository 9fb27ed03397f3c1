/*
 * Drives buying consumables. showBuyPrompt builds a confirmation text from an ItemInfo. When none
 * are owned, the dialog calls back into onResult, which opens a QuantityPicker whose onEvent sends
 * the buy packet. When some are owned, the dialog goes straight to the caller's listener instead.
 * Two static helpers read a record store whose first record lists ten ids, followed by records of
 * image bytes.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;

public class ShopPurchase implements EventCallback, ResultCallback {
    private byte shopType;
    public String itemName;
    public String actionPrefix;
    /**
     * 定义脚注，提示玩家拥有的货币量或费用信息
     */
    public String footer;
    public ResultCallback listener;
    /**
     * 存储ui屏幕
     */
    public Panel2 screen;
    /**
     * 存储已拥有的数量
     */
    public int ownedCount = 0;
    /**
     * 消耗物品名称
     */
    public String unitName;
    /**
     * 单价（金币）
     */
    public int itemId=0;
    /**
     * 消耗数量
     */
    public short consumeCount=0;
    /**
     * Reads the ten ids in record 1; if any equals ix, record 3 is decoded, otherwise record 2.
     * Returns null when the store is empty; any error is rethrown unchecked.
     */
    public static Image loadNameImage(short ix) {

        try {
            /**
             * 存储图片的记录
             */

            RecordStore recordStore =  RecordStore.openRecordStore("rms_name_img_arli9",true);
            if(recordStore.getNumRecords() == 0){
                return null;
            }
            byte[] b = recordStore.getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream(b);
            DataInputStream dis = new DataInputStream(bais);
            int index = 0;
            for (int i = 0; i < 10; i++) {
                short pid;
                pid = dis.readShort();
                if (pid == ix) {
                    index = 1;
                }
            }
            dis.close();
            bais.close();
            byte[] d = recordStore.getRecord(2 + index);
            return Image.createImage(d, 0, d.length);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    static short[] loadNameImageIds() {
        try {
            RecordStore recordStore = RecordStore.openRecordStore("rms_name_img_arli9",true);
            if (recordStore.getNumRecords() == 0) {
                // An empty store yields ten -1 ids, the same length as a filled one.
                short[] arr = new short[10];
                for (int i = 0; i < arr.length; i++) {
                    arr[i] = -1;
                }
                return arr;
            }
            byte[] b = recordStore.getRecord(1);
            ByteArrayInputStream bais;
            bais = new ByteArrayInputStream(b);
            DataInputStream dis = new DataInputStream(bais);
            short[] arr = new short[10];
            for (int i = 0; i < arr.length; i++) {
                arr[i] = dis.readShort();
            }
            // The byte after the ten ids is read and dropped.
            dis.readByte();
            dis.close();
            bais.close();
            return arr;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public ShopPurchase() {

    }

    public ShopPurchase(byte shopType) {
        super();
        this.actionPrefix = "";
        this.footer = "";
        this.unitName = "";
        this.shopType = shopType;
    }

    public ShopPurchase(byte shopType, Panel2 screen, String itemName, String action, String
            footer, ResultCallback listener) {
        super();
        this.unitName = "";
        this.screen = screen;
        this.listener = listener;
        this.shopType = shopType;
        this.itemName = itemName;
        this.actionPrefix = action;
        this.footer = footer;
    }

    /**
     * 显示购买提示对话框
     */
    public void showBuyPrompt(ItemInfo entry) {
        if (entry == null) {
            return;
        }
        unitName = entry.itemName;
        // itemId takes stackLimit and consumeCount takes slotIndex; these fields feed the prompt
        // text and the price message.
        itemId = entry.stackLimit;
        consumeCount = (short) entry.slotIndex;
        ownedCount = entry.quantity;
        // With stock on hand, the dialog reports consumeCount and hands the answer to listener.
        // With none, it offers to buy and answers to this, and the entry is kept in dialog.data
        // for onResult.
        if (ownedCount > 0) {
            String text = "<c=0x63C357>" + actionPrefix + "将消耗" + consumeCount + "个" + unitName
                    + "</c>";
            text += "<br><c=0xDABD9D><s=0x000000>您当前拥有数量:" + ownedCount + "</s></c>";
            text += "<br>" + footer;
            Dialog dialog = new Dialog(itemName, itemName, text, listener);
            screen.addChild(dialog);
            return;
        }
        String text = "<c=0x63C357>" + actionPrefix + "将消耗1个" + unitName + "</c>";
        text += "<br><c=0xDABD9D><s=0x000000>您当前拥有数量:" + ownedCount + "</s></c>";
        text += "<br>是否立刻购入?";
        Dialog dialog = new Dialog("购买物品", "购买物品", text, this);
        //记录当前选中的定义
        dialog.data = entry;
        screen.addChild(dialog);
    }

    /**
     * 打开购买数量输入界面
     */
    public void openBuyDialog(ItemInfo entry) {
        // ownedCount is not refreshed here, so the picker gets whatever value the last
        // showBuyPrompt left, or 0 on a new object.
        unitName = entry.itemName;
        itemId = entry.stackLimit;
        final String message = buildPriceMessage(unitName, itemId);
        QuantityPicker qp = new QuantityPicker("购买物品", message, ownedCount, 100, 1, this,
                entry);
        ScreenManager.getInstance().pushScreen(qp);
    }

    /**
     * 购买主界面回调
     */
    public void onResult(Dialog dialog) {
        // Proceeds only when the tag equals the translated purchase title and the first result is
        // TRUE; the picker receives the entry saved in dialog.data.
        if (GameTextTranslator.getInstance().translate("购买物品").equals(dialog.tag)) {
            if (dialog.getResult()[0] == UiConstants.TRUE) {
                final String message = buildPriceMessage(unitName, itemId);
                QuantityPicker qp = new QuantityPicker("购买物品", message, ownedCount, 100,
                        1, this, dialog.data);
                ScreenManager.getInstance().pushScreen(qp);
            }
        }
    }

    /**
     * 根据物品的名称和单价构建描述
     */
    public static String buildPriceMessage(String unitName, int itemId) {
        // Example: unitName "X" and itemId 20 give "X:20金币/个", followed by currentStage after the
        // owned-gold label, then the quantity prompt.
        String message = unitName + ":" + itemId + "金币/个";
        message += "<br>您当前拥有金币：" + GameState.getInstance().currentStage;
        message += "<br>请输入您购买的数量：";
        return message;
    }

    /**
     * 发送购买指令
     */
    public void sendBuyRequest(int id, byte count) {
        // The timeout is started before sending and is not cleared here.
        DialogManager.getInstance().startTimeout();
        OutgoingPacket os = new OutgoingPacket(8488);
        try {
            // Body of opcode 8488: shopType, fixed bytes 0 and -1, the item id as an int, then the
            // count as one byte.
            os.stream().writeByte(shopType);
            os.stream().writeByte(0);
            os.stream().writeByte(-1);
            os.stream().writeInt(id);
            os.stream().writeByte(count);
            os.send();
        } catch (Exception e) {
            return;
        } finally {
            // The stream is closed on success and on failure alike.
            os.close();
        }

    }

    /**
     * 购买主界面回调
     */
    public void onEvent(String name, int amount, Object params) {
        ItemInfo entry = (ItemInfo) params;
        // Zero or negative amounts send nothing; the entry arrives as the picker's params.
        if (amount > 0) {
            sendBuyRequest(entry.itemId, (byte) amount);
        }
    }

    /**
     * The cast to T is erased, so any Throwable, checked ones included, propagates without a
     * throws clause; the RuntimeException return type lets callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
