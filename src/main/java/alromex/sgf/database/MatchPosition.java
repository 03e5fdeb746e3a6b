package alromex.sgf.database;

import alromex.sgf.Game;
import alromex.sgf.Node;
import alromex.sgf.util.GamePosition;
import alromex.sgf.util.GameSource;

/** A position of a game of the database matching a search.
 */
public class MatchPosition extends SearchPosition implements GamePosition {
	private final DbGame game;
	private final int diff;

	public MatchPosition(DbGame game, int pos, int diff) {
		super(pos);
		this.game=game;
		this.diff=diff;
	}
	/** @return Difference to the pattern, 0 for the same position. */
	public int getDiff() {
		return diff;
	}
	/** @return The game of the position. */
	public DbGame getGame() {
		return game;
	}
	public GameSource getGameSource() {
		return game;
	}
	public Game getSGFGame() {
		return game.getSGFGame();
	}
	public Node getNode(Game g) {
		return Indexer.searchGame(g, this);
	}
}
