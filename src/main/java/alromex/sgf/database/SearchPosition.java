package alromex.sgf.database;

/** Position of a packed game: number of the main line node.
 */
public class SearchPosition {
	private final int pos;

	public SearchPosition(int pos) {
		this.pos=pos;
	}
	/** @return Number of the position in the packed game. */
	public int getPos() {
		return pos;
	}
}
