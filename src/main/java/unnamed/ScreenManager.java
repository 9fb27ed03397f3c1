/*
 * Singleton that holds one optional current screen, an ordered queue of screens, and a pending
 * list that feeds the queue one screen at a time. paint draws the current screen, with the queue
 * behind it if pause was called, or draws only the queue when there is no current screen. When
 * only the queue is drawn, paint also moves the first pending screen into the queue. Screens leave
 * the queue when Panel2.destroy calls removeScreen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.ixrenia.mmorpg.wog.DialogManager;

/**
 * 屏幕管理器。管理当前显示的屏幕和队列屏幕。
 */
public final class ScreenManager {

    /** 单例实例 */
    private static final ScreenManager INSTANCE = new ScreenManager();

    /** 队列屏幕列表 */
    private Vector screens = new Vector();

    /** 等待加入队列的屏幕列表 */
    private Vector pendingScreens = new Vector();

    /** 当前显示的屏幕 */
    private Panel2 currentScreen = null;

    /** 当前屏幕存在时是否同时绘制队列屏幕 */
    private boolean paused = false;

    private ScreenManager() {
    }

    /**
     * 获取单例实例
     * @return 屏幕管理器实例
     */
    public static ScreenManager getInstance() {
        return INSTANCE;
    }

    /**
     * 显示加载屏幕并重置暂停标志
     */
    public final void openHome() {
        // Clearing paused hides the queue behind the new loading screen until pause is called
        // again.
        paused = false;
        currentScreen = new LoadingScreen();
    }

    /**
     * 设置等待提示标题
     * @param title 标题文本
     */
    public final void setTitle(String title) {
        if (currentScreen == null) {
            return;
        }

        ((LoadingScreen) currentScreen).waitMessage = title;
    }

    /**
     * 关闭当前屏幕，执行清理操作后置为 null
     */
    public final void closeCurrent() {
        if (currentScreen == null) {
            return;
        }

        // destroy also calls removeScreen, which has no effect when the current screen was never
        // queued.
        currentScreen.destroy();
        currentScreen = null;
    }

    /** 是否有当前屏幕 */
    public final boolean hasCurrentScreen() {
        if (this.currentScreen != null) {
            return true;
        } else {
            return false;
        }
    }

    public final void addPendingScreen(Panel2 screen) {
        pendingScreens.addElement(screen);
    }

    /**
     * 将屏幕加入队列
     * @param screen 要推入的屏幕
     */
    public final void pushScreen(Panel2 screen) {
        // 防止重复添加
        for (int i = 0; i < screens.size(); i++) {
            // Duplicates are detected by identity, so the same screen is never queued twice.
            if (screens.elementAt(i) == screen) {
                return;
            }
        }

        screens.addElement(screen);
    }

    /**
     * 从队列中移除屏幕
     * @param screen 要移除的屏幕
     */
    final void removeScreen(Panel2 screen) {
        screens.removeElement(screen);
    }

    /**
     * 获取顶部屏幕，有当前屏幕时返回当前屏幕
     * @return 顶部屏幕
     */
    public final Panel2 getTopScreen() {
        if (currentScreen != null) {
            return currentScreen;
        }

        // When there is no current screen and the queue is empty, lastElement throws
        // NoSuchElementException.
        return (Panel2) screens.lastElement();
    }

    /**
     * 设置标志，使当前屏幕存在时也绘制队列中的屏幕
     */
    public final void pause() {
        paused = true;
    }

    /**
     * 绘制当前屏幕和队列屏幕
     * @param graphics 图形上下文
     */
    public final void paint(Graphics graphics) {
        // 有主屏幕显示
        if (currentScreen != null) {
            // 标志置位时先绘制队列屏幕
            if (paused) {
                for (int i = 0; i < screens.size(); i++) {
                    Panel2 screen = (Panel2) screens.elementAt(i);
                    screen.paint(graphics);
                }
            }

            // 绘制当前屏幕
            if (currentScreen != null) {
                currentScreen.paint(graphics);
            }
        } else {
            // 绘制队列屏幕
            for (int i = 0; i < screens.size(); i++) {
                Panel2 screen = (Panel2) screens.elementAt(i);
                screen.paint(graphics);
            }

            // 队列中只剩一个屏幕且没有超时提示时，取出下一个待显示屏幕
            if (screens.size() == 1
                    && !DialogManager.getInstance().isTimeoutShown()
                    && pendingScreens.size() > 0) {
                screens.addElement(pendingScreens.elementAt(0));
                pendingScreens.removeElementAt(0);
            }
        }
    }

    /**
     * 获取队列中屏幕数量
     * @return 屏幕数量
     */
    public final int getScreenCount() {
        return screens.size();
    }

    /**
     * 销毁队列中的所有屏幕并清空待显示列表
     */
    public final void clearAll() {
        // Element 0 is read again on every pass. The loop ends because Panel2.destroy removes each
        // screen through removeScreen.
        while (0 < screens.size()) {
            Panel2 screen = (Panel2) screens.elementAt(0);
            screen.destroy();
        }

        pendingScreens.removeAllElements();
    }

}
