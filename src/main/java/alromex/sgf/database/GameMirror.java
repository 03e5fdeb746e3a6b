package alromex.sgf.database;

/** Follows the replay of packed games on its FastBoard.
 */
public abstract class GameMirror {
	/** Board replaying the games, calls back this mirror. */
	protected FastBoard replayBoard=new FastBoard(this);
	/** False if the current game need not be replayed. */
	protected boolean replay=true;

	/** Start a game of the given size. */
	public abstract void initReplay(int sx, int sy);
	/** The game replayed has ended. */
	public abstract void endReplay();
	/** A point changed colour. */
	abstract void change(int p, int oldColor, int newColor);
	/** The position number pos is on the board. */
	abstract void positionReached(int pos);

	public FastBoard getReplayBoard() {
		return replayBoard;
	}
}
