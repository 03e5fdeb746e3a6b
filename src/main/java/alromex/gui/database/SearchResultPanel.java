/*
 * Runs a position search on a low-priority background thread and lists its hits in a sortable
 * table. start() clears the model, gives the thread a fresh Cancel and starts a 500 ms Swing
 * timer. Each timer tick copies newly found hits from the result iterator into ResultModel and
 * refreshes the status line, until the thread marks its Cancel done. Player names are fetched per
 * game only when a row shows them, then cached. Stop, a new value and the exact search all act
 * through the shared search, results and cancel fields.
 */
package alromex.gui.database;

import alromex.gui.FrameManager;
import alromex.gui.Utilities;
import alromex.gui.editor.BaseDialogContent;
import alromex.sgf.database.DbConnection;
import alromex.sgf.database.DbGame;
import alromex.sgf.database.MatchPosition;
import alromex.sgf.database.PackedGameInfo;
import alromex.sgf.database.SearchResult;
import alromex.sgf.database.SearchResultModel;
import alromex.sgf.util.CancelStatus;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.AbstractTableModel;

/**
 * Panel listing the hits of a position search as they are found. A hit opens
 * in a main window; the exact search keeps the hits identical to the pattern.
 */
public class SearchResultPanel extends JPanel implements BaseDialogContent, ActionListener
{
    /**
     * getValueAt and getColumnClass pick values by these positions, so columns 1, 2 and 5 are the
     * numeric ones.
     */
    private static final String[] COLUMNS = {"File", "Game", "Move", "White", "Black", "Difference"};

    /** Rows of hits. */
    class ResultModel extends AbstractTableModel implements SearchResultModel
    {
        ArrayList<MatchPosition> rows = new ArrayList<MatchPosition>();
        /**
         * Caches game info per game on first display. A null result is cached too when no read
         * connection exists, so the lookup is not retried until clear().
         */
        HashMap<DbGame, PackedGameInfo> infos = new HashMap<DbGame, PackedGameInfo>();

        public void add(MatchPosition p)
        {
            rows.add(p);
            // Announces only the one new last row, so the table and its row sorter update
            // incrementally instead of rebuilding.
            fireTableRowsInserted(rows.size()-1, rows.size()-1);
        }

        void clear()
        {
            rows.clear();
            infos.clear();
            fireTableDataChanged();
        }

        public int getRowCount()
        {
            return rows.size();
        }

        public int getColumnCount()
        {
            return COLUMNS.length;
        }

        @Override
        public String getColumnName(int column)
        {
            return COLUMNS[column];
        }

        @Override
        public Class<?> getColumnClass(int c)
        {
            return (c == 1 || c == 2 || c == 5) ? Integer.class : String.class;
        }

        private PackedGameInfo getInfo(DbGame g)
        {
            if (!infos.containsKey(g))
            {
                DbConnection c = g.getSearch().getIndexer().getUiReadConnection();
                // The value is stored even when null, because containsKey above then stops further
                // lookups for that game.
                infos.put(g, c == null ? null : c.getGameInfo(g.getFileId(), g.getGameNro()));
            }
            return infos.get(g);
        }

        public Object getValueAt(int row, int column)
        {
            MatchPosition p = rows.get(row);
            DbGame g = p.getGame();
            switch (column)
            {
                case 0:
                    return g.getContainerName()+"/"+g.getFileName();
                case 1:
                    // Game numbers count from zero; the table shows them from one, so index 0
                    // appears as game 1.
                    return g.getGameNro()+1;
                case 2:
                    return p.getPos();
                case 5:
                    return p.getDiff();
                // Columns 3 and 4 share this branch: column 3 gives White and any other column
                // reaching here gives Black.
                default:
                    PackedGameInfo info = getInfo(g);
                    if (info == null)
                        return null;
                    return column == 3 ? info.getWhite() : info.getBlack();
            }
        }
    }

    /** Cancel control of the running search. */
    static class Cancel implements CancelStatus
    {
        /**
         * Volatile because the search thread writes progress and done while the event thread reads
         * them and sets cancelled.
         */
        volatile boolean cancelled;
        volatile boolean done;
        volatile int progress;

        public void checkCancel()
        {
            // Cancellation unwinds the search thread by throwing ThreadDeath, which the runnable
            // in start() catches and ignores.
            if (cancelled)
                throw new ThreadDeath();
        }

        public boolean isCancelled()
        {
            return cancelled;
        }

        public void setPhase(String phase)
        {
        }

        public void setProgress(int p)
        {
            progress = p;
        }

        public int getProgress()
        {
            return progress;
        }
    }

    private ResultModel model = new ResultModel();
    private JTable table = new JTable(model);
    private JLabel status = new JLabel(" ");
    private JButton openButton = new JButton("Open");
    private JButton exactButton = new JButton("Exact search");
    private JButton stopButton = new JButton("Stop");
    private Timer timer = new Timer(500, this);

    private Search search;
    private SearchResult.ResultIterator results;
    private Cancel cancel;

    public SearchResultPanel()
    {
        super(new BorderLayout());
        table.setAutoCreateRowSorter(true);
        add(status, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(stopButton);
        buttons.add(exactButton);
        buttons.add(openButton);
        add(buttons, BorderLayout.SOUTH);
        openButton.addActionListener(this);
        exactButton.addActionListener(this);
        stopButton.addActionListener(this);
        table.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                if (e.getClickCount() == 2)
                    openSelected();
            }
        });
    }

    /** Show the hits of a new search and start it.
     * @param val the Search to run.
     */
    public void putNewValue(Object val)
    {
        // Only flags the old search; its thread stops at its next checkCancel while start()
        // replaces the shared fields.
        if (cancel != null)
            cancel.cancelled = true;
        start((Search)val);
    }

    /** Start a search; the previous one goes on if not cancelled. */
    private void start(final Search s)
    {
        search = s;
        results = s.getResult().getIterator();
        model.clear();
        // Each search gets its own Cancel captured by its thread, so flagging an old one never
        // stops the new search, and each thread marks only its own Cancel done.
        final Cancel c = new Cancel();
        cancel = c;
        Thread t = new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    s.run(c);
                }
                catch (ThreadDeath e)
                {
                    // search cancelled
                }
                finally
                {
                    // Set in finally so that after a cancel or an error the status line stops
                    // showing progress and the timer stops.
                    c.done = true;
                }
            }
        }, "Position search");
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
        timer.start();
        updateStatus();
    }

    private void updateStatus()
    {
        boolean done = cancel.done;
        // Integer division by 10 turns progress into the shown percentage, so a progress of 437
        // appears as 43%.
        status.setText(model.getRowCount()+" hits"+(done ? "" : ", searching "+(cancel.progress/10)+"%"));
        stopButton.setEnabled(!done);
        if (done)
            timer.stop();
    }

    private void openSelected()
    {
        int row = table.getSelectedRow();
        if (row < 0)
            return;
        // The table may be sorted by the user, so the selected view row is converted to a model
        // index before reading the hit.
        MatchPosition p = model.rows.get(table.convertRowIndexToModel(row));
        FrameManager.getFrameManager().openGamePositionFrame(p);
    }

    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == timer)
        {
            // Pulls the hits found since the last tick into the model through its add method,
            // which fires the row inserts.
            results.updateResult(model);
            updateStatus();
        }
        else if (e.getSource() == openButton)
        {
            openSelected();
        }
        else if (e.getSource() == stopButton)
        {
            cancel.cancelled = true;
        }
        else if (e.getSource() == exactButton)
        {
            // Starts a follow-up search fed by the current search's hits and its pattern board;
            // the panel then shows only the new search.
            start(SearchManager.getSearchManager().searchExactPosition(
                    search.getResult().getIterator(), search.getPattern().getBoard()));
        }
    }

    public String getDialogTitle()
    {
        return Utilities.getString("alromex/text/EditText", "DBSEARCH_PATTERN_SEARCH_CAP");
    }

    public String getDialogHelpID()
    {
        return null;
    }

    public Object applyToValue(Object val)
    {
        return val;
    }

    public void resetValue()
    {
    }
}
