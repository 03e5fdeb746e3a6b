package alromex.sgf.database;

/** Chooses the games a search looks at.
 */
public interface SearchGameFilter {
	/** @return Games to search read through the connection, or null if none. */
	SearchGameSource getSearchSource(DbConnection c) throws GameDatabaseError;
}
