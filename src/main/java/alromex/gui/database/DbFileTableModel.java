/*
 * Shows the game files of one database folder in a four-column Swing table. The file name is
 * available at once, while the game, unique and duplicate counts are read lazily for each row.
 * setIndexer supplies the database. setDbDirectory reads the file list on the calling thread, then
 * on the event thread swaps in the rows together with a fresh single-thread executor. When a count
 * cell is painted, its row queues a read on that executor, stores the counts on the event thread
 * and fires a row update so the cell repaints.
 */
package alromex.gui.database;

import alromex.sgf.database.DbConnection;
import alromex.sgf.database.DbDirectory;
import alromex.sgf.database.DbFile;
import alromex.sgf.database.DbInstance;
import alromex.sgf.database.GameDatabaseError;
import alromex.sgf.database.Indexer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class DbFileTableModel extends AbstractTableModel {
   final static int COL_NAME = 0;
   final static int COL_GAMES = 1;
   final static int COL_UNIQUE = 2;
   final static int COL_DUPS = 3;
   /**
    * Number of columns, not a column index.
    */
   final static int COL_COUNT = 4;
   
   /**
    * volatile because setDbDirectory writes it on a background thread and the event thread
    * compares it again to drop a stale row list.
    */
   volatile DbDirectory dir;
   protected ArrayList<DbFileData> data = new ArrayList<DbFileData>();
   protected DbInstance db;
   /**
    * Runs count reads one at a time; null before the first rows are installed and after clear.
    */
   protected ExecutorService exe;
   /**
    * Connection shared by every lazy count read; opened in setIndexer.
    */
   DbConnection dataConn;

   /**
    * One table row: a file, its index in data, and counts that stay zero until loaded.
    */
   public class DbFileData {
      private int pos;
      private DbFile file;
      private int games = 0;
      private int dups = 0;
      private int unique = 0;
      private volatile boolean loaded = false;
      private volatile boolean loading = false;
      
      DbFileData(int position, DbFile file) {
         pos = position;
         this.file = file;
      }
      
      DbDirectory getDbDirectory() {
         return dir;
      }
      
      DbFile getDbFile() {
         return file;
      }
      
      boolean isLoaded() {
         checkData();
         return loaded;
      }
      
      boolean isLoading() {
         return loading;
      }
      
      /**
       * loading is set before the task is queued, so repeated paints of a row queue at most one
       * read.
       */
      void checkData() {
         if (loaded || loading) {
            return;
         }
         loading = true;
         ExecutorService e = DbFileTableModel.this.exe;
         if (e != null) {
            e.execute(new Runnable() {
               
               @Override
               public void run() {
                  // Without a connection, because setIndexer was never called, the task does
                  // nothing.
                  if (DbFileTableModel.this.dataConn != null) {
                     loadFileData();
                  }
               }
            });
         }
      }
      
      void loadFileData() {
         // Runs on the executor thread; the map holds Integer values under GAMES, UNIQUE and DUPS.
         final HashMap<String,Object> val = dataConn.readFile(file);
         if (val != null && val.size() != 0) {
            SwingUtilities.invokeLater(new Runnable() {
               
               @Override
               public void run() {
                  games = (Integer)val.get("GAMES");
                  unique = (Integer)val.get("UNIQUE");
                  dups = (Integer)val.get("DUPS");
                  loaded = true;
                  // Fires only if this object is still the row at pos; after clear or a new
                  // folder, that index may hold another file or be out of range.
                  if (pos < data.size() && data.get(pos) == DbFileData.this) {
                     fireTableRowsUpdated(pos, pos);
                  }
               }
            });
         } else {
            // A null or empty result still marks the row loaded, leaving the counts at zero.
            loaded = true;
         }
      }
      
      String getName() {
         return file.name;
      }
      
      int getGameCount() {
         checkData();
         return games;
      }
      
      int getUniqueCount() {
         checkData();
         return unique;
      }
      
      int getDuplicateCount() {
         checkData();
         return dups;
      }

   }
   
   /**
    * Must run before setDbDirectory, which opens its own connection from db.
    */
   public void setIndexer(Indexer indexer) throws GameDatabaseError {
      db = indexer.getDbInstance();
      dataConn = db.createDbConnection();
   }
   
   /**
    * Read the files of the folder; the rows are handed to the event thread.
    */
   public void setDbDirectory(final DbDirectory directory) {
      // Same folder: the rows are kept and nothing is read.
      if (dir == directory) {
         return; // optimised
      }
      dir = directory;
      final ArrayList<DbFileData> rows = new ArrayList<DbFileData>();
      DbConnection conn = null;
      try {
         conn = db.createDbConnection();
         conn.autoCommit(true);
         ArrayList<DbFile> all = conn.readDirFiles(directory);
         for (int ct = 0; ct < all.size(); ++ct) {
            DbFile file = all.get(ct);
            // The row position equals the list index, which the update check in loadFileData
            // relies on.
            rows.add(new DbFileData(ct, file));
         }
      } catch (GameDatabaseError ex) {
         // If the read fails, rows stays empty, so the table is emptied.
         ex.store("Reading folder files failed");
      }
      
      if (conn != null) {
         conn.close();
      }
      SwingUtilities.invokeLater(new Runnable() {
         
         @Override
         public void run() {
            if (dir != directory) {
               return; // another folder was set meanwhile
            }
            // Stopping the old executor drops queued reads for the old rows; the new executor
            // exists before the rows appear, so their first checkData can queue reads.
            if (exe != null) {
               exe.shutdownNow();
            }
            exe = Executors.newSingleThreadExecutor();
            data.clear();
            data.addAll(rows);
            fireTableDataChanged();
         }
      });
   }
   
   @Override
   public int getColumnCount() {
      return COL_COUNT;
   }
   
   @Override
   public String getColumnName(int column) {
      switch (column) {
      case COL_NAME:
         return "Name";
      case COL_GAMES:
         return "Games";
      case COL_UNIQUE:
         return "Unique";
      case COL_DUPS:
         return "Duplicates";
      }
      return "c" + column;
   }
   
   
      
   @Override
   public int getRowCount() {
      return data.size();
   }

   @Override
   public Class<?> getColumnClass(int columnIndex) {
      switch (columnIndex) {
      case COL_NAME:
         return String.class;
      case COL_GAMES:
      case COL_UNIQUE:
      case COL_DUPS:
         return Integer.class;
      }
      return super.getColumnClass(columnIndex);
   }

   @Override
   public Object getValueAt(int rowIndex, int columnIndex) {
      DbFileData d = data.get(rowIndex);
      // Count cells show null until the row is loaded; isLoaded starts the read. Example: the
      // first paint of Games for row 2 returns null, and the later row update repaints it with the
      // count.
      if (columnIndex > 0) {
         if (!d.isLoaded()) {
            return null;
         }
      }
      
      switch (columnIndex) {
      case COL_NAME:
         return d.getName();
      case COL_GAMES:
         return d.getGameCount();
      case COL_UNIQUE:
         return d.getUniqueCount();
      case COL_DUPS:
         return d.getDuplicateCount();
      }
      
      return "c " + rowIndex + " " + columnIndex;
   }

   public DbFileData getFile(int row) {
      return data.get(row);
   }
   
   /**
    * Clearing dir means a later setDbDirectory with the same folder is not skipped, and a pending
    * row swap for the old folder is dropped.
    */
   public void clear() {
      ExecutorService e = exe;
      exe = null;
      dir = null;
      if (e != null) {
         e.shutdownNow();
      }
      data.clear();
      fireTableDataChanged();
   }
   
}
