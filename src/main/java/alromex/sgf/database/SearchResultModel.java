package alromex.sgf.database;

/** Receiver of the search results.
 */
public interface SearchResultModel {
	/** Add one matching position. */
	void add(MatchPosition p);
}
