/*
 * Builds a read-only pane that browses the game database. On the left, a folder table sits above a
 * list of folders holding duplicates; on the right are the selected folder's path, its file table,
 * and the files sharing games with the selected file. Selecting a folder calls setDir, which
 * clears the dependent tables and reads the file list and duplicate folders on a new thread. It
 * then fills the folder duplicates on the event thread and selects the first file. Selecting that
 * file in turn calls setFile, which reads its duplicates on another thread. The path in
 * dirTextField doubles as the marker for which folder is current, so late results for an earlier
 * selection are dropped.
 */
package alromex.gui.database;

import alromex.gui.editor.BaseDialogContent;
import alromex.sgf.database.DbConnection;
import alromex.sgf.database.DbDirectory;
import alromex.sgf.database.DbFile;
import alromex.sgf.database.GameDatabaseError;
import alromex.sgf.database.Indexer;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class RootDetailPane extends javax.swing.JPanel implements BaseDialogContent, alromex.gui.editor.BaseDialogContentVisibility {

   Indexer index;
   /**
    * The four models are built in field initializers, which run before the constructor body, so
    * initComponents can bind them to their tables.
    */
   DbDirTableModel dirModel = new DbDirTableModel();
   DbFileTableModel fileModel = new DbFileTableModel();
   DirDuplicateTabeModel dupDirModel = new DirDuplicateTabeModel();
   FileDuplicateTabeModel dupFileModel = new FileDuplicateTabeModel();
   /**
    * Creates new form RootDetailPane
    */
   public RootDetailPane() {
      // Must come first: every table used below is created here.
      initComponents();
      try {
         // If either call throws, the error is ignored and the tables stay unsorted, which
         // tableConvertRowIndexToModel tolerates.
         dirTable.setAutoCreateRowSorter(true);
         fileTable.setAutoCreateRowSorter(true);
      } catch (Throwable e) {
      }
      
      // getColumn throws for an index the model does not report, so these widths assume the models
      // have at least that many columns.
      TableColumnModel cm = dirTable.getColumnModel();
      cm.getColumn(0).setPreferredWidth(260);
      cm.getColumn(1).setPreferredWidth(80);
      cm.getColumn(2).setPreferredWidth(80);
      cm = dupDirTable.getColumnModel();
      cm.getColumn(0).setPreferredWidth(260);
      cm.getColumn(1).setPreferredWidth(80);
      
      cm = fileTable.getColumnModel();
      // The file table uses the model's constants, so its widths follow DbFileTableModel's column
      // order.
      cm.getColumn(DbFileTableModel.COL_NAME).setPreferredWidth(260);
      cm.getColumn(DbFileTableModel.COL_GAMES).setPreferredWidth(80);
      cm.getColumn(DbFileTableModel.COL_UNIQUE).setPreferredWidth(80);
      cm.getColumn(DbFileTableModel.COL_DUPS).setPreferredWidth(80);
      
      cm = dupFileTable.getColumnModel();
      cm.getColumn(0).setPreferredWidth(260);
      cm.getColumn(1).setPreferredWidth(120);
      
      
      SearchManager sm = SearchManager.getSearchManager();
      index = sm.getIndex();
      // The models receive the indexer on a separate thread because DbFileTableModel.setIndexer
      // opens a database connection. If the first call fails, the file model is not set.
      Runnable loadTask = new Runnable() {
         
         @Override
         public void run() {
            if (index == null) {
               return; // no database: tables stay empty
            }
            try {
               dirModel.setIndexer(index);
               fileModel.setIndexer(index);
            } catch (GameDatabaseError e) {
               e.store("Reading database content failed");
            }
         }
      };
      Thread load = new Thread(loadTask);
      load.start();
      // Maps the selected view row through any sorter to a model row and hands that folder to
      // setDir; repeated events for the same folder stop at setDir's path check.
      dirTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
         
         @Override
         public void valueChanged(ListSelectionEvent e) {
            int inx = dirTable.getSelectedRow();
            if (inx >= 0) {
               DbDirectory dir = dirModel.getDirectory(tableConvertRowIndexToModel(dirTable, dirTable.getSelectedRow()));
               setDir(dir);
            }
         }
      });
      
      // An empty selection passes null, which only clears the duplicate file list.
      fileTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
         
         @Override
         public void valueChanged(ListSelectionEvent e) {
            int inx = fileTable.getSelectedRow();
            if (inx >= 0) {
               DbFileTableModel.DbFileData file = fileModel.getFile(tableConvertRowIndexToModel(fileTable, fileTable.getSelectedRow()));
               setFile(file);
            } else {
               setFile(null);
            }
         }
      });
   }

   
   /**
    * Converts a view row to a model row, which matters once the table is sorted. For example, when
    * sorted by name, view row 0 may be model row 5. If the conversion throws, the view index is
    * returned, which matches the model only when no sorter is active.
    */
   public static int tableConvertRowIndexToModel(JTable t, int row) {
      int r = row; // falls back to the view index if conversion is unavailable
      try {
         r = t.convertRowIndexToModel(row);
      } catch (Throwable e) {
      }
      return r;
   }
      
   
   

   /**
    * This method is called from within the constructor to initialize the form.
    */
   // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
   private void initComponents() {

      // Generated layout: mainSplitPane holds dirPanel (folder table over folder duplicates) on
      // the left and filePanel (path field, then file table over file duplicates) on the right.
      mainSplitPane = new javax.swing.JSplitPane();
      dirPanel = new javax.swing.JPanel();
      dirSplitPanel = new javax.swing.JSplitPane();
      dirScrollPane = new javax.swing.JScrollPane();
      dirTable = new javax.swing.JTable();
      jPanel3 = new javax.swing.JPanel();
      jScrollPane1 = new javax.swing.JScrollPane();
      dupDirTable = new javax.swing.JTable();
      jLabel3 = new javax.swing.JLabel();
      filePanel = new javax.swing.JPanel();
      jPanel1 = new javax.swing.JPanel();
      jLabel2 = new javax.swing.JLabel();
      fileSplitPane = new javax.swing.JSplitPane();
      jScrollPane2 = new javax.swing.JScrollPane();
      fileTable = new javax.swing.JTable();
      jPanel2 = new javax.swing.JPanel();
      jScrollPane3 = new javax.swing.JScrollPane();
      dupFileTable = new javax.swing.JTable();
      jLabel1 = new javax.swing.JLabel();
      dirTextField = new javax.swing.JTextField();

      mainSplitPane.setResizeWeight(0.5);
      mainSplitPane.setPreferredSize(new java.awt.Dimension(400, 400));

      dirSplitPanel.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
      // The upper table gets 80% of any extra height.
      dirSplitPanel.setResizeWeight(0.8);

      dirScrollPane.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
      dirScrollPane.setPreferredSize(new java.awt.Dimension(200, 200));

      // Each table uses its default font one point smaller.
      dirTable.setFont(dirTable.getFont().deriveFont(dirTable.getFont().getSize()-1f));
      dirTable.setModel(dirModel);
      dirScrollPane.setViewportView(dirTable);

      dirSplitPanel.setTopComponent(dirScrollPane);

      jScrollPane1.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

      dupDirTable.setFont(dupDirTable.getFont().deriveFont(dupDirTable.getFont().getSize()-1f));
      dupDirTable.setModel(dupDirModel);
      jScrollPane1.setViewportView(dupDirTable);

      jLabel3.setText("Duplicates in Directories");

      GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
      jPanel3.setLayout(jPanel3Layout);
      jPanel3Layout.setHorizontalGroup(
         jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
         .add(jPanel3Layout.createSequentialGroup()
            .addContainerGap()
            .add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
               .add(GroupLayout.TRAILING, jPanel3Layout.createSequentialGroup()
                  .add(12, 12, 12)
                  .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 162, Short.MAX_VALUE))
               .add(jLabel3))
            .addContainerGap())
      );
      jPanel3Layout.setVerticalGroup(
         jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
         .add(jPanel3Layout.createSequentialGroup()
            .addContainerGap()
            .add(jLabel3)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 71, Short.MAX_VALUE)
            .addContainerGap())
      );

      dirSplitPanel.setBottomComponent(jPanel3);

      GroupLayout dirPanelLayout = new GroupLayout(dirPanel);
      dirPanel.setLayout(dirPanelLayout);
      dirPanelLayout.setHorizontalGroup(
         dirPanelLayout.createParallelGroup(GroupLayout.LEADING)
         .add(dirSplitPanel, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
      );
      dirPanelLayout.setVerticalGroup(
         dirPanelLayout.createParallelGroup(GroupLayout.LEADING)
         .add(dirSplitPanel, GroupLayout.DEFAULT_SIZE, 329, Short.MAX_VALUE)
      );

      mainSplitPane.setLeftComponent(dirPanel);

      filePanel.setLayout(new java.awt.BorderLayout());

      jLabel2.setText("Dir:");

      fileSplitPane.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
      fileSplitPane.setResizeWeight(0.8);

      jScrollPane2.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
      jScrollPane2.setPreferredSize(new java.awt.Dimension(200, 200));

      fileTable.setFont(fileTable.getFont().deriveFont(fileTable.getFont().getSize()-1f));
      fileTable.setModel(fileModel);
      jScrollPane2.setViewportView(fileTable);

      fileSplitPane.setTopComponent(jScrollPane2);

      jScrollPane3.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

      dupFileTable.setFont(dupFileTable.getFont().deriveFont(dupFileTable.getFont().getSize()-1f));
      dupFileTable.setModel(dupFileModel);
      jScrollPane3.setViewportView(dupFileTable);

      jLabel1.setText("Duplicate games in files");

      GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
      jPanel2.setLayout(jPanel2Layout);
      jPanel2Layout.setHorizontalGroup(
         jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
         .add(jPanel2Layout.createSequentialGroup()
            .addContainerGap()
            .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
               .add(jPanel2Layout.createSequentialGroup()
                  .add(12, 12, 12)
                  .add(jScrollPane3, GroupLayout.DEFAULT_SIZE, 304, Short.MAX_VALUE))
               .add(jLabel1))
            .addContainerGap())
      );
      jPanel2Layout.setVerticalGroup(
         jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
         .add(jPanel2Layout.createSequentialGroup()
            .addContainerGap()
            .add(jLabel1)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(jScrollPane3, GroupLayout.DEFAULT_SIZE, 63, Short.MAX_VALUE)
            .addContainerGap())
      );

      fileSplitPane.setBottomComponent(jPanel2);

      // Read-only because setDir uses its text as the current folder marker.
      dirTextField.setEditable(false);

      GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
      jPanel1.setLayout(jPanel1Layout);
      jPanel1Layout.setHorizontalGroup(
         jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
         .add(GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup()
            .addContainerGap()
            .add(jLabel2)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(dirTextField, GroupLayout.DEFAULT_SIZE, 281, Short.MAX_VALUE)
            .addContainerGap())
         .add(fileSplitPane, GroupLayout.DEFAULT_SIZE, 342, Short.MAX_VALUE)
      );
      jPanel1Layout.setVerticalGroup(
         jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
         .add(jPanel1Layout.createSequentialGroup()
            .addContainerGap()
            .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
               .add(jLabel2)
               .add(dirTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(LayoutStyle.RELATED)
            .add(fileSplitPane, GroupLayout.DEFAULT_SIZE, 292, Short.MAX_VALUE))
      );

      filePanel.add(jPanel1, java.awt.BorderLayout.CENTER);

      mainSplitPane.setRightComponent(filePanel);

      GroupLayout layout = new GroupLayout(this);
      this.setLayout(layout);
      layout.setHorizontalGroup(
         layout.createParallelGroup(GroupLayout.LEADING)
         .add(mainSplitPane, GroupLayout.DEFAULT_SIZE, 554, Short.MAX_VALUE)
      );
      layout.setVerticalGroup(
         layout.createParallelGroup(GroupLayout.LEADING)
         .add(mainSplitPane, GroupLayout.DEFAULT_SIZE, 331, Short.MAX_VALUE)
      );
   }// </editor-fold>//GEN-END:initComponents


   /**
    * The pane only displays database content, so the dialog value hooks below leave their values
    * unchanged and do nothing.
    */
   @Override
   public void putNewValue(Object val) {
      // nothing to do
   }

   @Override
   public Object applyToValue(Object val) {
      // nothing to do
      return val;
   }

   @Override
   public void resetValue() {
      // nothing to do
   }

   @Override
   public String getDialogHelpID() {
      // No help topic for this dialog.
      return null;
   }

   @Override
   public String getDialogTitle() {
      return "Root";
   }

   @Override
   public void doClose(int retStatus) {
      // nothing to do
   }

   @Override
   public void doShow() {
   }
   
   /**
    * Runs on the event thread from the folder selection listener.
    */
   void setDir(final DbDirectory dir) {
      // The same path is already shown, so repeated selection events for one folder start no
      // further reads.
      if (dirTextField.getText().equals(dir.getPath())) {
         return; // optimise
      }
      dirTextField.setText(dir.getPath());
      // Clearing the dependent models right away hides the old folder's data. fileModel.clear also
      // resets its folder, so setDbDirectory below is not skipped.
      dupDirModel.clear();
      fileModel.clear();
      dupFileModel.clear();
      // Database reads run on a new thread so the event thread is not blocked.
      Thread t = new Thread(new Runnable() {
         
         @Override
         public void run() {
            DbConnection conn = null;
            try {
               conn = index.getDbInstance().createDbConnection();
               conn.autoCommit(true);
               // Holding the model's lock makes this thread's check and its setDbDirectory call
               // one step among setDir threads. An older thread therefore cannot install its
               // folder after a newer one has installed its own.
               synchronized (fileModel) {
                  if (!dirTextField.getText().equals(dir.getPath())) {
                     return; // another directory was selected meanwhile
                  }
                  fileModel.setDbDirectory(dir);
               }
               // Maps each folder that shares games with dir to the number of shared games.
               final HashMap<DbDirectory, Integer> dups = conn.readDuplicateDirs(dir);
               SwingUtilities.invokeLater(new Runnable() {
                  
                  @Override
                  public void run() {
                     if (!dirTextField.getText().equals(dir.getPath())) {
                        return; // another directory was selected meanwhile
                     }
                     // Cleared again because two threads can finish for the same path. For
                     // example, selecting A, then B, then A again starts two threads for A, and
                     // without this their results would be added twice.
                     dupDirModel.clear();
                     for (DbDirectory dd: dups.keySet()) {
                        int dupCnt = dups.get(dd);
                        dupDirModel.add(new DirDuplicateTabeModel.DupDir(dd, dupCnt));
                     }
                     // setDbDirectory posted its row swap to the event queue before this task, so
                     // the file rows are normally in place here. Selecting view row 0 fires the
                     // file listener, which calls setFile.
                     if (fileModel.getRowCount() > 0) {
                        fileTable.setRowSelectionInterval(0, 0);
                     }
                  }
               });
            } catch (GameDatabaseError e) {
               e.store("Reading directory failed");
            } finally {
               // Runs even after the early return above, so each connection opened here is closed.
               if (conn != null) {
                  conn.close();
               }
            }
         }
      });
      t.start();
   }

   /**
    * Runs on the event thread; the old duplicates disappear at once, before the new read starts.
    */
   void setFile(final DbFileTableModel.DbFileData file) {
      dupFileModel.clear();
      if (file == null) {
         return;
      }
      Thread t = new Thread(new Runnable() {
         
         @Override
         public void run() {
            DbConnection conn = null;
            try {
               conn = index.getDbInstance().createDbConnection();
               conn.autoCommit(true);
               // Lists the other files that hold games also found in this file.
               final ArrayList<DbFile> dup = conn.readDuplicates(file.getDbFile());
               SwingUtilities.invokeLater(new Runnable() {
                  
                  @Override
                  public void run() {
                     int row = fileTable.getSelectedRow();
                     // Compares object identity. Reloading a folder creates new row objects, so
                     // results for a row from an earlier load are dropped even if the file is the
                     // same.
                     if (row < 0 || fileModel.getFile(tableConvertRowIndexToModel(fileTable, row)) != file) {
                        return; // another file was selected meanwhile
                     }
                     dupFileModel.clear();
                     for (DbFile f: dup) {
                        dupFileModel.add(new FileDuplicateTabeModel.DupFile(f));
                     }
                  }
               });
            } catch (GameDatabaseError e) {
               e.store("Reading file duplicates failed");
            } finally {
               if (conn != null) {
                  conn.close();
               }
            }
         }
      });
      t.start();
   }

   
   // Variables declaration//GEN-BEGIN:variables
   private javax.swing.JPanel dirPanel;
   private javax.swing.JScrollPane dirScrollPane;
   private javax.swing.JSplitPane dirSplitPanel;
   private javax.swing.JTable dirTable;
   private javax.swing.JTextField dirTextField;
   private javax.swing.JTable dupDirTable;
   private javax.swing.JTable dupFileTable;
   private javax.swing.JPanel filePanel;
   private javax.swing.JSplitPane fileSplitPane;
   private javax.swing.JTable fileTable;
   private javax.swing.JLabel jLabel1;
   private javax.swing.JLabel jLabel2;
   private javax.swing.JLabel jLabel3;
   private javax.swing.JPanel jPanel1;
   private javax.swing.JPanel jPanel2;
   private javax.swing.JPanel jPanel3;
   private javax.swing.JScrollPane jScrollPane1;
   private javax.swing.JScrollPane jScrollPane2;
   private javax.swing.JScrollPane jScrollPane3;
   private javax.swing.JSplitPane mainSplitPane;
   // End of variables declaration//GEN-END:variables
}
