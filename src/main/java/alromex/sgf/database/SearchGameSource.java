package alromex.sgf.database;

/** Supply of packed games for a search, shared by all search threads.
 */
public interface SearchGameSource {
	/** @return Total number of games. */
	int size();
	/** @return Next game, or null at the end or after stop. */
	PackedGame getNextGame();
	/** @return Number of games given so far. */
	int getReadGameCount();
	/** Stop: no more games are given. */
	void stop();
}
