package alromex.sgf.database;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/** Search again the games found by an earlier search.
 */
public class SubSearch implements SearchGameFilter {
	private final SearchResult.ResultIterator results;

	/** @param results Results of the earlier search, read from the start. */
	public SubSearch(SearchResult.ResultIterator results) {
		this.results=results;
	}

	/** Wait for the end of the earlier search and take its games. */
	public SearchGameSource getSearchSource(final DbConnection c) {
		LinkedHashSet<DbGameRef> keys=new LinkedHashSet<DbGameRef>();
		while(results.hasNext()) {
			DbGame g=results.next().getGame();
			keys.add(new DbGameRef(g.fileId, g.getGameNro()));
		}
		final ArrayList<DbGameRef> games=new ArrayList<DbGameRef>(keys);
		return new SearchGameSource() {
			private int read;
			private boolean stopped;

			public int size() {
				return games.size();
			}
			public synchronized PackedGame getNextGame() {
				while(!stopped && read<games.size()) {
					DbGameRef ref=games.get(read++);
					PackedGame p=c.getPackedGame(ref.fileId, ref.getGameNro());
					if(p!=null)
						return p;
				}
				return null;
			}
			public synchronized int getReadGameCount() {
				return read;
			}
			public synchronized void stop() {
				stopped=true;
			}
		};
	}
}
