/*
 * Collects the match positions of a running search so consumers can read them while the search is
 * still producing them. On the producer side, addGame appends each accepted game's matches under
 * the lock and signals waiting readers, and searchDone marks the end. Each ResultIterator keeps
 * its own read position and waits on stateChange until more data arrives or the search ends.
 * addGame also keeps a histogram of match differences. Each time another maxSize results
 * accumulate, it tightens the target pattern's ignore-match limit so that later games need closer
 * matches.
 */
package alromex.sgf.database;

import alromex.sgf.SGFUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SearchResult {

    /**
     * Number of matches added so far. Its value before a game's matches are added becomes that
     * game's DbGame id.
     */
    private int foundCount;
    /**
     * Positions matching the search, in the order they were found.
     */
    private final ArrayList<MatchPosition> data = new ArrayList<>();
    /**
     * Indexed by MatchPosition.getDiff(). It is replaced by a new zeroed array whenever it is
     * shorter than the current match limit, and that also drops the counts gathered so far.
     */
    private int[] matchDist; // distribution of match similarities
    private int maxSize = 3000;
    private int limitSize = 10000; // above this count the match limit is tightened one step further
    private DbSearch search;
    private DbConnection dbConn;
    /**
     * Guards data and searchTerminated. stateChange is signalled after every append and on
     * termination.
     */
    final Lock lock = new ReentrantLock();
    final Condition stateChange = lock.newCondition();
    boolean searchTerminated;

    public class ResultIterator implements Iterator<MatchPosition> {

        /**
         * Index of the next unread element. Each iterator owns its own index, so several iterators
         * can read the same list independently.
         */
        int pos = 0;

        public int getSize() {
            lock.lock();
            try {
                return data.size();
            } finally {
                lock.unlock();
            }
        }

        @Override
        public boolean hasNext() {
            lock.lock();
            try {
                // Waits with no timeout and ignores interrupts. It returns false only when every
                // element has been read and searchDone has been called.
                while (pos >= data.size()) {
                    if (searchTerminated) {
                        return false;
                    }
                    stateChange.awaitUninterruptibly();
                }
                return true;
            } finally {
                lock.unlock();
            }
        }

        @Override
        public MatchPosition next() {
            lock.lock();
            try {
                while (pos >= data.size()) {
                    if (searchTerminated) {
                        // Once the search has ended and all elements are read, this returns null
                        // instead of throwing NoSuchElementException.
                        return null;
                    }
                    stateChange.awaitUninterruptibly();
                }
                return data.get(pos++);
            } finally {
                lock.unlock();
            }
        }

        /**
         * Never blocks: it copies whatever has not been read yet into c and marks it as read,
         * adding nothing if no new matches exist.
         */
        public void addBlock(Collection<MatchPosition> c) {
            lock.lock();
            try {
                c.addAll(data.subList(pos, data.size()));
                pos = data.size();
            } finally {
                lock.unlock();
            }
        }

        public void updateResult(SearchResultModel patterns) {
            ArrayList<MatchPosition> all = new ArrayList<>();
            addBlock(all);
            if (all == null || all.isEmpty()) {
                return;
            }
            // Items are added one at a time, so a failing add is logged and the remaining matches
            // still reach the model.
            for (int ct = 0; ct < all.size(); ct++) {
                try {
                    MatchPosition p = all.get(ct);
                    patterns.add(p);
                } catch (RuntimeException e) {
                    SGFUtil.logInternal("Search showing", e);
                }
            }
        }

        /**
         * Not supported.
         */
        @Override
        public void remove() {
            throw new UnsupportedOperationException("Remove not supported.");
        }
    }

    public SearchResult(DbSearch s) {
        search = s;
    }

    public DbSearch getSearch() {
        return search;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * Connection used to obtain game information for the results. Created
     * lazily from the indexer's UI read connection.
     */
    public DbConnection getReadConnection() {
        if (dbConn == null) {
            dbConn = search.getIndexer().getUiReadConnection();
        }
        return dbConn;
    }

    public void closeReadConnection() {
        if (dbConn != null) {
            dbConn = null;
        }
    }

    public ResultIterator getIterator() {
        return new ResultIterator();
    }

    /**
     * Appending and signalling happen under one lock hold, so a woken reader always sees the whole
     * batch.
     */
    private void addAndNotify(List<MatchPosition> lst) {
        lock.lock();
        try {
            data.addAll(lst);
            stateChange.signalAll();
        } finally {
            lock.unlock();
        }
    }

    /**
     * The producer must call this when it finishes, or readers waiting in hasNext or next stay
     * blocked.
     */
    public void searchDone() {
        lock.lock();
        try {
            searchTerminated = true;
            stateChange.signalAll();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Adds the matches of a game to the result and signals waiting iterators.
     */
    public synchronized void addGame(SearchPattern target, int fileId, int gNro) {
        int matchLimit = target.getIgnoreMatchLimit();
        int match = target.getBestMatch();
        // A game whose best match is negative or at or above the current limit is skipped without
        // touching any counters.
        if (match < 0 || match >= matchLimit) {
            return;
        }
        if (matchDist == null || matchDist.length < matchLimit) {
            matchDist = new int[matchLimit];
        }
        DbGame g = new DbGame(search, foundCount, fileId, gNro);
        List<MatchPosition> lst = target.getMatchList(g);
        if (lst == null || lst.size() <= 0) {
            return;
        }
        int len = lst.size();
        for (int cc = 0; cc < lst.size(); cc++) {
            MatchPosition p = lst.get(cc);
            // Each difference must be below matchDist.length, which is at least the match limit
            // read above.
            ++matchDist[p.getDiff()];
        }
        addAndNotify(lst);
        // The limit is recomputed only when this batch crosses a multiple of maxSize. For example,
        // with maxSize 3000, foundCount 2990 and len 20, 2990/3000 is 0 and 3010/3000 is 1, so the
        // check runs.
        if ((foundCount / getMaxSize()) != ((foundCount + len) / getMaxSize())) {
            // Each time another maxSize results are passed, lower the match
            // limit to the difference at which maxSize results are reached
            int sum = 0;
            for (int ct = 0; ct < matchDist.length - 1; ++ct) {
                sum += matchDist[ct];
                if (sum >= getMaxSize()) {
                    // The cumulative count is walked by difference. If it first reaches 3000 at
                    // difference 2 with a total of 3200, the limit becomes 2. If the first total
                    // at or above 3000 is 12000 at difference 3, that exceeds limitSize, so the
                    // limit drops one step further to 2.
                    if (sum > limitSize && ct > 0) {
                        matchLimit = ct - 1;
                    } else {
                        matchLimit = ct;
                    }
                    target.setIgnoreMatchLimit(matchLimit);
                    break;
                }
            }
        }
        // This runs after the threshold test, which needs the count from before this game.
        foundCount += lst.size();
    }

}
