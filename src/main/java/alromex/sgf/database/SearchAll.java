package alromex.sgf.database;

/** Search all games, or all games of one directory.
 */
public class SearchAll implements SearchGameFilter {
	private final DbDirectory dir;

	/** @param dir Directory whose files are searched, null for all games. */
	public SearchAll(DbDirectory dir) {
		this.dir=dir;
	}
	public SearchGameSource getSearchSource(DbConnection c) {
		return c.getAllGames(dir);
	}
}
