/*
 * Warehouse view that splits a container's slots into pages of 32, with one ItemGridPanel per
 * page. A FocusGroup draws the pages and moves the selection between them. Keys -1 and -2 go to
 * the group, and the listener is told when the group does not consume them. Keys -3 and -4 also go
 * to the group, and if it is still active afterwards the selected page is requested from the
 * server with DialogManager's timeout started. The size and target queries read from the currently
 * selected panel.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.DialogManager;

/**
 * 个人仓库屏幕。包含多个存储面板，可在面板间切换查看不同仓库栏。
 */
public final class WarehouseScreen implements Screen {

    /** 聚焦组，管理多个仓库面板 */
    private FocusGroup storage;

    /** 仓库物品格子面板数组，按每栏32格构建 */
    private ItemGridPanel[] slots;

    /** 屏幕是否处于活跃状态 */
    private boolean active;

    /** 屏幕事件监听器 */
    private ScreenListener2 listener;

    public WarehouseScreen(SlotContainer container) {
        storage = new FocusGroup();
        active = false;

        // 计算需要多少仓库栏页（每栏32格）
        int pageCount = container.slotCount / 32;
        if (container.slotCount % 32 > 0) {
            ++pageCount;
        }

        this.slots = new ItemGridPanel[pageCount];

        for (int page = 0; page < pageCount; ++page) {
            int slotCount;
            if (page == pageCount - 1) {
                slotCount = 32;
                // 如果总格子数不能被32整除，最后一页使用剩余的格子数
                if (page + 1 << 5 > container.slotCount) {
                    slotCount = container.slotCount - (page << 5);
                }
                // Container pages are requested 1-based, so panel index page maps to container
                // page page + 1.
                this.slots[page] = new ItemGridPanel((short) slotCount, container.getPage(page + 1), 16);
            } else {
                this.slots[page] = new ItemGridPanel((short) 32, container.getPage(page + 1), 16);
            }

            // Each title is the translated label followed by its 1-based page number.
            this.slots[page].setTitle(GameTextTranslator.getInstance().translate("仓库") + (page + 1));
            this.storage.addItem(this.slots[page]);
        }

    }

    /**
     * 设置屏幕事件监听器
     * @param listener 监听器实例
     */
    public final void setListener(ScreenListener2 listener) {
        this.listener = listener;
    }

    /**
     * 绘制底部按钮栏
     * @param graphics 图形上下文
     * @param offsetX 按钮区域左上角 X 坐标偏移
     * @param offsetY 按钮区域左上角 Y 坐标偏移
     * @param width 按钮区域宽度
     * @param height 按钮区域高度
     */
    public final void paintBottomBar(Graphics graphics, short offsetX, short offsetY, short width, short height) {
        UiDraw.drawLeftRightLabels(graphics, GameTextTranslator.getInstance().translate("OPTIONS"),
                GameTextTranslator.getInstance().translate("CLOSE"), offsetX, offsetY, width, height);
    }

    /**
     * 绘制屏幕标题
     * @param graphics 图形上下文
     * @param x 标题起始 X 坐标
     * @param y 标题起始 Y 坐标
     * @param width 标题区域宽度
     */
    public final void paintTitle(Graphics graphics, short x, short y, short width) {
        UiDraw.drawWhiteShadowText(graphics, GameTextTranslator.getInstance().translate("个人仓库"),
                (short) (x + 2) + width / 2, (short) (y + 1), 17);
    }

    /**
     * 重绘内容区域
     * @param graphics 图形上下文
     * @param x 内容区域左上角 X 坐标
     * @param y 内容区域左上角 Y 坐标
     * @param width 内容区域宽度
     * @param height 内容区域高度
     */
    public final void paintContent(Graphics graphics, short x, short y, short width, short height, int panelIndex) {
        // Bounds are set again on every paint, so the group follows whatever layout the caller
        // passes in.
        this.storage.setBounds(x, y, width, height);
        this.storage.paint(graphics);
    }

    /**
     * 设置屏幕活跃状态
     * @param active true 激活，false 停用
     */
    public final void setActive(boolean active) {
        this.active = active;
        // The selection cursor is shown only while the screen is active, and isModal reports the
        // same flag.
        this.storage.setCursorVisible(this.active);
    }

    public final boolean isModal() {
        return this.active;
    }

    /**
     * 处理键盘输入事件
     * @param keyCode 按键码
     */
    public final void onKey(int keyCode) {
        if (keyCode == -1) {
            // handleKey returns false when the group did not consume the key; only then is the
            // listener, if one is set, notified.
            if (!this.storage.handleKey((byte) 0) && this.listener != null) {
                this.listener.onScreen(this);
                return;
            }
        } else if (keyCode == -2) {
            if (!this.storage.handleKey((byte) 1) && this.listener != null) {
                this.listener.onScreen(this);
                return;
            }
        } else if (keyCode == -3) {
            // The handled result is ignored here; a page request is sent only if the group stays
            // active after the move.
            this.storage.handleKey((byte) 2);
            if (this.storage.isActive()) {
                this.requestStorage();
                return;
            }
        } else if (keyCode == -4) {
            this.storage.handleKey((byte) 3);
            if (this.storage.isActive()) {
                this.requestStorage();
                return;
            }
        } else if (keyCode == -5) {
            this.storage.getSelectedDetail();
        }

    }

    private void requestStorage() {
        // The timeout starts before the request is built and sent.
        DialogManager.getInstance().startTimeout();
        OutgoingPacket packet = new OutgoingPacket(8548);

        try {
            // The selected index is 0-based, so adding 1 matches the 1-based container pages; the
            // 32 matches the page size.
            packet.stream().writeByte(this.storage.getSelectedIndex() + 1);
            packet.stream().writeByte(32);
        } catch (IOException e) {
            ;
        }

        packet.send();
    }

    public final ListItem getTarget() {
        return this.storage.getSelectedDetail();
    }

    public final int getMinWidth() {
        // Element 0 of the selected panel's coordinates serves as the minimum width, and element 1
        // as the minimum height below.
        return this.storage.getItem(this.storage.getSelectedIndex()).getCoords()[0];
    }

    public final int getMinHeight() {
        return this.storage.getItem(this.storage.getSelectedIndex()).getCoords()[1];
    }

}
