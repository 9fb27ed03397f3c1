/*
 * Base for a panel that draws its own content, then an optional floating menu, then its stacked
 * child dialogs, and sends each key to whichever of these is on top. Any of addEvent, addMessage
 * or addMenuItem creates the overlay menu the first time it is needed. clearOverlay drops it, and
 * so does making it visible while it is empty. Children receive this panel's own vector through
 * setDialogList. destroy takes the panel out of ScreenManager's queue and then calls the
 * subclass's onHide.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 面板类。管理子对话框列表和浮动菜单的绘制与事件分发。
 */
public abstract class Panel2 {

    /** 浮动菜单 */
    private ItemMenu overlay;

    /** 子对话框列表 */
    public Vector children = new Vector();

    /**
     * 绘制此面板及其所有子对话框和浮动菜单
     * @param graphics 图形上下文
     */
    public final void paint(Graphics graphics) {
        // Paint order sets the stacking: content at the bottom, the overlay above it, and children
        // last, so the most recently added dialog ends up on top.
        this.drawContent(graphics);

        // 如果浮动菜单存在且可见，则绘制
        if (this.overlay != null && this.overlay.isVisible()) {
            this.overlay.paint(graphics);
        }

        // 绘制所有子对话框
        for (int i = 0; i < this.children.size(); ++i) {
            PopupDialog dialog = (PopupDialog) this.children.elementAt(i);
            dialog.paint(graphics);
        }

    }

    public void onShow() {
    }

    /**
     * 添加事件菜单项到浮动菜单
     * @param item 菜单项
     */
    public final void addEvent(MenuItem item) {
        if (this.overlay == null) {
            this.overlay = new ItemMenu();
        }

        this.overlay.addItem(item);
    }

    /**
     * 添加消息到浮动菜单（通过字符串和监听器）
     * @param type 消息类型
     * @param message 消息内容
     * @param listener 操作监听器
     * @param data 关联数据
     */
    public final void addMessage(byte type, String message,
            ActionListener listener, Object data) {
        if (this.overlay == null) {
            this.overlay = new ItemMenu();
        }

        MenuItem item = new MenuItem(type, message, listener, data);
        this.overlay.addItem(item);
    }

    /**
     * 设置浮动菜单的位置坐标
     * @param x X 坐标
     * @param y Y 坐标
     */
    public final void addMenuItem(short x, short y) {
        if (this.overlay == null) {
            this.overlay = new ItemMenu();
        }

        this.overlay.setPosition(x, y);
    }

    /**
     * 设置浮动菜单的可见性
     * @param visible true 可见，false 隐藏
     */
    public final void setOverlayVisible(boolean visible) {
        // 如果设置为可见但菜单项为空，则清空浮动菜单
        if (this.overlay != null) {
            // Showing an empty overlay throws it away instead of displaying it, so a later
            // addEvent starts with a fresh ItemMenu; hiding keeps the items.
            if (visible && this.overlay.getItemCount() <= 0) {
                this.overlay = null;
                return;
            }

            this.overlay.setVisible(visible);
        }
    }

    /**
     * 清空浮动菜单
     */
    public final void clearOverlay() {
        this.overlay = null;
    }

    /**
     * 添加子对话框到此面板
     * @param dialog 要添加的子对话框
     */
    public final void addChild(PopupDialog dialog) {
        // 防止重复添加
        for (int i = 0; i < this.children.size(); ++i) {
            // Duplicates are detected by identity (==), not equals.
            if (this.children.elementAt(i) == dialog) {
                return;
            }
        }

        // The dialog is given the very vector it is stored in, not a copy.
        dialog.setDialogList(this.children);
        this.children.addElement(dialog);
    }

    /**
     * 处理键盘输入（优先分发给子对话框）
     * @param keyCode 按键码
     */
    public final void handleKeyInput(int keyCode) {
        // Each key reaches exactly one receiver: the last child if any children exist, else the
        // overlay if it is visible, else the subclass's onKey. A hidden overlay does not consume
        // keys.
        if (this.children.size() > 0) {
            // 优先将键盘输入传递给最后一个子对话框
            PopupDialog dialog = (PopupDialog) this.children.lastElement();
            if (dialog != null) {
                dialog.onKey(keyCode);
            }
        } else if (this.overlay != null && this.overlay.isVisible()) {
            // 子对话框不存在时，传递给浮动菜单
            this.overlay.handleKey(keyCode);
        } else {
            // 最后传递给子类实现
            this.onKey(keyCode);
        }

    }

    /**
     * 绘制面板内容（由子类实现）
     * @param graphics 图形上下文
     */
    public abstract void drawContent(Graphics graphics);

    /**
     * 键盘输入处理（由子类实现）
     * @param keyCode 按键码
     */
    public abstract void onKey(int keyCode);

    public abstract void onSelect(int index);

    public abstract void onPointer(int x, int y);

    public abstract void onHide();

    /**
     * 销毁此面板，从屏幕管理器中移除并清理子对话框
     */
    public void destroy() {
        // The panel is removed from the queue and its children are cleared before onHide runs, so
        // the subclass hook sees the panel already detached.
        ScreenManager.getInstance().removeScreen(this);
        this.children.removeAllElements();
        this.onHide();
    }
}
