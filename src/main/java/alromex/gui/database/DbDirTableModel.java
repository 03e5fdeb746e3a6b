package alromex.gui.database;

import alromex.sgf.database.DbConnection;
import alromex.sgf.database.DbDirectory;
import alromex.sgf.database.DbInstance;
import alromex.sgf.database.GameDatabaseError;
import alromex.sgf.database.Indexer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Table model which contains directory information in its rows.
 */
public class DbDirTableModel extends AbstractTableModel
{
    /** Column containing the path of the folder. */
    final static int COL_PATH = 0;

    /** Column containing the number of SGF files in the folder. */
    final static int COL_FILES = 1;
    
    /** Column containing the number of games in the folder. */
    final static int COL_GAMES = 2;
    
    /** Column containing the number of unique games in the folder. */
    final static int COL_UNIQUE = 3;
    
    /** Column containing the fraction of unique games in the folder. */
    final static int COL_FRACT = 4;

    /** Number of columns in the table model. */
    final static int COL_COUNT = COL_FRACT+1;


    /** List of all the folders together with the memory of the folder data
     * that was already downloaded from the database.
     */
    protected ArrayList<DbDir> data = new ArrayList<DbDir>();

    /** Handle to the database. */
    protected DbInstance db;

    /** The executor allows to obtain folder metadata on the fly. */
    protected ExecutorService exe = Executors.newSingleThreadExecutor();

    /**
     * One table row; its counts load lazily on the executor and are written on the event thread.
     */
    public class DbDir
    {
        /** Folder position in the table. */
        private int pos;

        /** The associated folder. */
        private DbDirectory dir;

        /** Files associated with the folder. */
        private int files = 0;

        /** Games in the folder. */
        private int games = 0;

        /** Unique games in the folder. */
        private int unique = 0;

        /** True if the folders metadata was already loaded. */
        private volatile boolean loaded = false;

        /** True if the load operation is running. */
        private volatile boolean loading = false;


        DbDir(int p, DbDirectory d)
        {
            pos = p;
            dir = d;
        }


        /** Obtain the folder table model information. */
        DbDirectory getDbDirectory()
        {
            return dir;
        }


        /** Obtain the load state for the folder metadata. */
        boolean isLoaded()
        {
            checkData();
            return loaded;
        }


        /** Check if the data load operation is running. */
        boolean isLoading()
        {
            return loading;
        }


        /** Start the load operation if possible. */
        void checkData()
        {
            // Guards against queuing the same folder twice; nothing in this class resets loading
            // once set.
            if (loaded || loading)
            {
                return;
            }

            loading = true;
            // The executor has a single thread, so readDirData calls never overlap on dataConn.
            exe.execute(new Runnable()
            {
                public void run()
                {
                    if (dataConn != null)
                    {
                        loadDirData();
                    }
                }
            });
        }

        /** Read the data associated with the folder. */
        void loadDirData()
        {
            // someone else was faster...
            if (loaded)
            {
                return;
            }

            // Runs on the executor thread, not the event thread.
            final HashMap<String, Object> val =
                dataConn.readDirData(dir);

            // Counts stay zero and no row update is fired; the row shows zeros the next time it is
            // painted.
            if (val == null || val.size() == 0)
            {
                // folder disappeared or some other issue showed up
                loaded = true;
                return;
            }

            // Counts and the update event are applied on the event thread, where the table reads
            // them; loaded is set only after all three counts.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    // The map must hold Integer values under FILES, GAMES and UNIQUE.
                    files = (Integer)val.get("FILES");
                    games = (Integer)val.get("GAMES");
                    unique = (Integer)val.get("UNIQUE");

                    loaded = true;
                    fireTableRowsUpdated(pos, pos);
                }
            });
        }

        /** Retrieve the number of files in the folder. */
        int getFileCount()
        {
            checkData();
            return files;
        }

        /** Retrieve the number of games in the folder. */
        int getGameCount()
        {
            checkData();
            return games;
        }

        /** Retrieve the number of unique games in the folder. */
        int getUniqueCount()
        {
            checkData();
            return unique;
        }
    }

    /** Connection for actual metadata. */
    DbConnection dataConn;

    /** Assign the indexer which connects the table to the underlying database.
     * The rows are handed to the event thread in parts.
     * @param inx indexer from which database connections can be opened.
     * @throws GameDatabaseError if the database cannot be opened.
     */
    public void setIndexer(Indexer inx) throws GameDatabaseError
    {
        // Two connections: conn only reads the folder list and is closed below, while dataConn
        // stays open for the lazy loads.
        db = inx.getDbInstance();
        DbConnection conn = db.createDbConnection();
        conn.autoCommit(true);
        dataConn = db.createDbConnection();
        dataConn.autoCommit(true);

        try
        {
            // assign folders from the database (but not their meta data).
            final ArrayList<DbDirectory> dd = conn.readDirs();

            int lastSize = 0;

            for (int ct=0; ct<dd.size(); ct++)
            {
                // Rows reach the event thread in batches; with 250 folders the batches are [0,1),
                // [1,101), [101,201) and [201,250). An empty list adds no rows.
                if (ct % 100 == 0 || ct == dd.size()-1)
                {
                    final int last = lastSize;
                    final int next = ct+1;
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            for (int i=last; i<next; i++)
                            {
                                // Row position equals data.size() at insertion, which matches the
                                // row index only when data was empty before this call.
                                data.add(new DbDir(data.size(), dd.get(i)));
                            }
                            // Assumes data held exactly last rows before this batch, which holds
                            // because batches run in order on the event thread.
                            fireTableRowsInserted(last, data.size()-1);
                        }
                    });
                    lastSize = next;
                }
            }
        }
        finally
        {
            conn.close();
        }
    }


    /** Retrieve the number of columns used by the table. */
    public int getColumnCount()
    {
        return COL_COUNT;
    }

    /** Retrieve the name for each column in the table.  This is done by index.
     * @param column index of the column (starting at zero) for which the
     *               name is to be retrieved.
     */
    @Override
    public String getColumnName(int column)
    {
        switch (column)
        {
            case COL_PATH:
                return "Path";

            case COL_FILES:
                return "Files";

            case COL_GAMES:
                return "Games";

            case COL_UNIQUE:
                return "Unique";

            case COL_FRACT:
                return "Unique-%";

            default:
                return "c"+column;
        }
    }


    /** Retrieve the number of rows; ie. database folders known so far. */
    public int getRowCount()
    {
        return data.size();
    }


    /** Obtain the Java class for each column. */
    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
        switch (columnIndex)
        {
            case COL_PATH:
                return String.class;

            case COL_FILES:
            case COL_GAMES:
            case COL_UNIQUE:
                return Integer.class;

            case COL_FRACT:
                return Double.class;

            default:
                return super.getColumnClass(columnIndex);
        }
    }


    /** Obtain a particular value for a cell within the table.
     * @param rowIndex row index, indicating the folder number (though, not
     *                 necessarily the position in the file system).
     * @param columnIndex column index, indicating the metadata value to return.
     */
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        DbDir d = data.get(rowIndex);

        // Only the path is available before loading; other columns return null, and isLoaded
        // starts the load.
        if (columnIndex > 0 && !d.isLoaded())
        {
            return null;
        }

        switch (columnIndex)
        {
            case COL_PATH:
                return d.getDbDirectory().getPath();

            case COL_FILES:
                return d.getFileCount();

            case COL_GAMES:
                return d.getGameCount();

            case COL_UNIQUE:
                return d.getUniqueCount();

            case COL_FRACT:

                // A folder with no games reports 100% unique rather than dividing by zero.
                if (d.getGameCount() == 0)
                {
                    return 100d;
                }

                // Truncates to one decimal: 2 unique of 3 games gives 666.67, then 666, then 66.6.
                return ((int)(1000d*d.getUniqueCount()/d.getGameCount()))/10d;

            default:
                return "c "+rowIndex+" "+columnIndex;
        }
    }

    /** Retrieve the database directory object for the given row. */
    DbDirectory getDirectory(int inx)
    {
        // Unlike the count getters, this does not start a metadata load.
        return data.get(inx).dir;
    }
}
