package alromex.gui.database;

import alromex.sgf.database.DbSearch;
import alromex.sgf.database.GameDatabaseError;
import alromex.sgf.database.Indexer;
import alromex.sgf.database.SearchGameFilter;
import alromex.sgf.database.SearchPattern;
import alromex.sgf.util.CancelStatus;

/**
 * A position search started from the user interface.
 */
public class Search extends DbSearch
{
    public Search(Indexer inx, SearchGameFilter filter)
    {
        super(inx, filter);
    }

    public void setPattern(SearchPattern p)
    {
        pattern = p;
    }

    /** Run the search on the calling thread; the background update
     * of the database pauses meanwhile.
     * @param cancel progress and cancel control, or null.
     */
    public void run(CancelStatus cancel)
    {
        SearchManager sm = SearchManager.getSearchManager();
        sm.searchStarted(true);
        try
        {
            getIndexer().searchDatabase(cancel, this);
        }
        catch (GameDatabaseError e)
        {
            e.store("Search failed");
            getResult().searchDone();
        }
        finally
        {
            sm.searchStarted(false);
        }
    }
}
