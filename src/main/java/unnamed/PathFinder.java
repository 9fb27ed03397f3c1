/*
 * Finds a route on the scene grid with A*, using four-way steps of cost 1 and Manhattan distance
 * as the estimate. findPath seeds the start node, repeatedly moves the cheapest OPEN entry to
 * CLOSE and lets expandNode score its four neighbours, then walks back from the target. Cells are
 * keyed by a Short packed as (y << 8) + x; for example, x 3 and y 2 give 515. nodeMap holds each
 * cell's GridCell. All three tables are static and are emptied on entry and before every later
 * return.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

// A* 寻路算法，在移动层上查找从起点到目标的路径。
final class PathFinder {
	// OPEN 表，保存待扩展节点的 compact 坐标。
	private static Vector openList = new Vector<>();
	// CLOSE 表，保存已经扩展过的节点坐标。
	private static Vector closedList = new Vector<>();
	// 节点详情表，用 Short 坐标查找 GridCell。
	private static Hashtable nodeMap = new Hashtable<>();
	// 查找路径，返回从终点回溯到起点的压缩坐标字符串；目标不可通行或超时返回 null。
	static Vector findPath(Actor mover, short startX, short startY, short targetX, short targetY) {
		resetSearch();
		// A start equal to the target returns a one-element path without checking walkability.
		if (startX == targetX && startY == targetY) {
			Vector single;
			(single = new Vector<>()).addElement("" + ((startY << 8) + startX));
			return single;
		}
		if (!isWalkable(mover, targetX, targetY)) {
			return null;
		}
		long startTime = System.currentTimeMillis();
		// The start node has cost 0, the Manhattan distance as its estimate, and -1 in the parent
		// slot.
		GridCell startNode = new GridCell(startX, startY, (short) 0, (short) (Math.abs(targetX - startX) + Math.abs(targetY - startY)), (short) -1);
		openList.addElement(new Short(startNode.getPacked()));
		nodeMap.put(new Short(startNode.getPacked()), startNode);
		boolean found = false;
		// OPEN is kept in ascending total order, so element 0 is always the cheapest. The loop
		// ends when OPEN empties or expandNode reaches the target.
		while (openList.size() > 0 && !found) {
			if (System.currentTimeMillis() - startTime > 60000L) {
				// 寻路超过 60 秒则清空临时表并放弃。
				resetSearch();
				return null;
			}
			GridCell current;
			short col = (current = (GridCell) nodeMap.get(openList.elementAt(0))).getCol(),
					row = current.getRow();
			closedList.addElement(openList.elementAt(0));
			openList.removeElementAt(0);
			// 逐个扩展上下左右四个方向的相邻格子。
			if (!found) {
				// Neighbours are tried in the order row - 1, row + 1, col - 1, col + 1, and the
				// first to reach the target ends the search.
				found = expandNode(mover, col, (short) (row - 1), targetX, targetY, current);
			}
			if (!found) {
				found = expandNode(mover, col, (short) (row + 1), targetX, targetY, current);
			}
			if (!found) {
				found = expandNode(mover, (short) (col - 1), row, targetX, targetY, current);
			}
			if (!found) {
				found = expandNode(mover, (short) (col + 1), row, targetX, targetY, current);
			}
		}
		// If the target was never reached, nodeMap lacks this key and an empty Vector, not null,
		// is returned. Otherwise the walk follows each node's getKind() value as the next key
		// until a key is missing, so the path lists the target first and the start last.
		Short key = new Short((short) ((targetY << 8) + targetX));
		// 从终点沿父节点回溯出路径坐标。
		Vector path = new Vector<>();
		for (GridCell node; nodeMap.containsKey(key) && (node = (GridCell) nodeMap.get(key)) != null;
				key = new Short(node.getKind())) {
			path.addElement("" + node.getPacked());
		}
		resetSearch();
		return path;
	}
	// 清空 OPEN、CLOSE 和节点详情。
	private static void resetSearch() {
		openList.removeAllElements();
		closedList.removeAllElements();
		nodeMap.clear();
	}

	// 判断格子是否在地图范围内且可以通行。
	private static boolean isWalkable(Actor mover, int x, int y)
	{
		if (x < 0 || x >= SceneMap.getInstance().pixelWidth || y < 0 || y >= SceneMap.getInstance().pixelHeight)
		{
			return false;
		}
		if (SceneMap.getInstance().grid.fits(mover, (short) x, (short) y))
		{
			return true;
		}
		return false;
	}

	// 展开一个相邻节点，计算路径代价并决定是否插入 OPEN 表。
	private static boolean expandNode(Actor mover, short x, short y, short targetX, short targetY, GridCell parent) {
		Short key = new Short((short) ((y << 8) + x));
		// Cells already in CLOSE are skipped, so each cell is expanded at most once.
		if (closedList.contains(key)) {
			return false;
		}
		if (!isWalkable(mover, x, y)) {
			return false;
		}
		// The target node goes into nodeMap but not into OPEN. Returning true stops the search
		// loop.
		if (x == targetX && y == targetY) {
			// 到达终点时直接生成终点节点，供调用方回溯。
			GridCell targetNode = new GridCell(x, y, (short) (parent.getWeight() + 1),
					(short) (Math.abs(targetX - x) + Math.abs(targetY - y)), parent.getPacked());
			nodeMap.put(key, targetNode);
			return true;
		}
		int low = 0;
		int high = openList.size() - 1;
		boolean insert = true;
		GridCell node;
		// For a cell already in OPEN, a cheaper route updates its cost and parent and re-inserts
		// it. Otherwise it stays where it is.
		if (openList.contains(key)) {
			node = (GridCell) nodeMap.get(key);
			if (parent.getWeight() + 1 < node.getWeight()) {
				node.update(parent.getPacked(), (short) (parent.getWeight() + 1));
				// 已存在于 OPEN 的节点代价更低时，从旧位置之前重新插入。
				high = openList.indexOf(key) - 1;
				openList.removeElement(key);
			} else {
				insert = false;
			}
		} else {
			node = new GridCell(x, y, (short) (parent.getWeight() + 1),
					(short) (Math.abs(targetX - x) + Math.abs(targetY - y)), parent.getPacked());
			nodeMap.put(key, node);
		}
		if (insert && node != null) {
			// 按总代价从小到大二分插入 OPEN。
			short total = node.getTotal();
			if (openList.size() == 0) {
				openList.addElement(key);
			} else {
				// This is a binary search on total, and an equal total is inserted at mid, ahead
				// of that entry. Example: totals [4,6,8] and a new total of 7 give low 0, high 2,
				// mid 1; since 6 < 7, low becomes 2 and the loop ends. 7 is not greater than 8, so
				// the new key goes in at index 2, giving [4,6,7,8].
				while (low < high) {
					int mid = (low + high) / 2;
					GridCell midNode = (GridCell) nodeMap.get(openList.elementAt(mid));
					if (total < midNode.getTotal()) {
						high = mid - 1;
						continue;
					}
					if (total > midNode.getTotal()) {
						low = mid + 1;
						continue;
					}
					openList.insertElementAt(key, mid);
					return false;
				}
				// high drops to -1 when the new total is below the first entry's, so it is clamped
				// to compare against index 0.
				if (high < 0) {
					high = 0;
				}
				if (total > ((GridCell) nodeMap.get(openList.elementAt(high))).getTotal()) {
					openList.insertElementAt(key, high + 1);
				} else {
					openList.insertElementAt(key, high);
				}
			}
		}
		// Every neighbour except the target returns false, so only reaching the target ends the
		// search early.
		return false;
	}
}
