package alromex.sgf.database;

import alromex.sgf.view.AbstractBoard;

/** Board of a search pattern: stones played with captures, and the weight
 * of each point in the comparison (0 = ignored).
 */
public class PartialBoard implements AbstractBoard {
	private final PackBoard board=new PackBoard();
	private final int[] active;

	/** Create an empty board, all points ignored. */
	public PartialBoard(int sx, int sy) {
		board.reset(sx, sy);
		active=new int[sx*sy];
	}
	public int getXSize() {
		return board.getSizeX();
	}
	public int getYSize() {
		return board.getSizeY();
	}
	/** Set the weight of a point in the comparison, 0 = ignored. */
	public void setActiveStatus(int x, int y, int weight) {
		if(board.isOnBoard(x, y))
			active[x+y*getXSize()]=weight;
	}
	/** @return Weight of the point, 0 if ignored. */
	public int getActiveStatus(int x, int y) {
		if(!board.isOnBoard(x, y))
			return 0;
		return active[x+y*getXSize()];
	}
	/** Play a stone with captures; colour 0 clears the point. */
	public void addMove(int color, int x, int y) {
		board.play(color, x, y);
	}
	public int getMoveColor(int x, int y) {
		return board.get(x, y);
	}
}
