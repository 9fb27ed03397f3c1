package unnamed;

import javax.microedition.lcdui.Graphics;

// 面板接口，定义容器管理的每个面板必须实现的方法。
public interface Panel {
	// 返回面板标题。
	String getTitle();
	// 设置面板边界。
	void setBounds(int x, int y, int w, int h);
	// 绘制面板内容。
	void paint(Graphics g);
	// 重新查询数据并刷新内容。
	void refresh();
	// 处理面板特定的按键输入。
	boolean handleKey(byte key);
	// 设置面板焦点状态。
	void setFocused(boolean focused);
	// 返回面板关联的目标实体。
	ListItem getTarget();
	// 返回面板左上角坐标。
	short[] getCoords();
}
