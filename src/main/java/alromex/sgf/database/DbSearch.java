package alromex.sgf.database;

/** A search of the database: pattern, game filter and result set.
 */
public abstract class DbSearch {
	private final Indexer indexer;
	private final SearchGameFilter filter;
	/** Pattern searched. */
	protected SearchPattern pattern;
	private SearchResult result;

	protected DbSearch(Indexer indexer, SearchGameFilter filter) {
		this.indexer=indexer;
		this.filter=filter;
	}
	public Indexer getIndexer() {
		return indexer;
	}
	public SearchPattern getPattern() {
		return pattern;
	}
	public SearchGameFilter getFilter() {
		return filter;
	}
	/** @return Result set of the search, created on first use. */
	public synchronized SearchResult getResult() {
		if(result==null)
			result=new SearchResult(this);
		return result;
	}
	/** @return True to search on the calling thread only. */
	public boolean isSingleThread() {
		return false;
	}
}
