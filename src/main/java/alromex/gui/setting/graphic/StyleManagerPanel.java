/*
 * A dialog panel that manages the packages in the shared default TypographyCollection through a
 * two-column table showing each package's name and whether it is the default. The add, clone,
 * import and delete buttons change the collection itself. The collection then notifies
 * settingListener, which reloads the table model and restores the previous selection by identity.
 * Table selection decides which buttons are enabled, and export writes the selected package to a
 * file. The listener is registered in the constructor and removed only in doClose, so the panel
 * keeps following the collection until the dialog closes.
 */
package alromex.gui.setting.graphic;

import alromex.gui.FileOperations;
import alromex.gui.editor.BaseDialogContent;
import alromex.gui.editor.BaseDialogContentVisibility;
import alromex.gui.setting.Typography;
import alromex.gui.setting.TypographyCollection;
import alromex.gui.util.BooleanRenderer;
import alromex.gui.util.SettingChangeEvent;
import alromex.gui.util.SettingChangeListener;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jdesktop.layout.GroupLayout;

/** Panel for graphic and layout configuration collection manager */
public class StyleManagerPanel extends JPanel implements BaseDialogContent, BaseDialogContentVisibility {

    /**
     * The shared collection that every action here reads and changes.
     */
    protected TypographyCollection tc = TypographyCollection.getDefaultCollection();
    /**
     * Used only for its size when naming a newly added package.
     */
    protected Collection<Typography> tlist = tc.getTypographyCollection();
    private StyleModel model = new StyleModel();
    /**
     * Matched without regard to case, and added on export when the chosen name lacks it.
     */
    public static final String EXPORT_EXTENSION = ".gex";

    private SettingChangeListener settingListener = new SettingChangeListener() {

        public void settingChanged( SettingChangeEvent e ) {
            loadTypography();
        }
    };

    /**
     * The initial load runs before the model is attached to the table and before anything is
     * selected, so it has no selection to restore.
     */
    public StyleManagerPanel() {
        initComponents();
        tc.addSettingChangeListener( settingListener );
        this.loadTypography();

        // This standard JTable client property ends a cell edit when focus leaves the table, so a
        // name being typed is committed before a button acts on it.
        styleTable.putClientProperty( "terminateEditOnFocusLost", Boolean.TRUE );
        styleTable.setModel( model );

        styleTable.getSelectionModel().addListSelectionListener( new ListSelectionListener() {

            public void valueChanged( ListSelectionEvent e ) {
                updateSelected();
            }
        } );
        BooleanRenderer brender = new BooleanRenderer();
        TableColumnModel cm = styleTable.getColumnModel();

        // Column 1 is the default flag; it is drawn with BooleanRenderer and its width is held
        // between 80 and 120 pixels.
        TableColumn defaultColumn = cm.getColumn( 1 );
        defaultColumn.setCellRenderer( brender );
        defaultColumn.setPreferredWidth( 100 );
        defaultColumn.setMinWidth( 80 );
        defaultColumn.setMaxWidth( 120 );
    }

    class ExportFilter extends FileFilter {

        @Override
        public boolean accept( File f ) {
            // Directories are accepted so the chooser can navigate; files must end in .gex in any
            // letter case.
            return (f.getName().toLowerCase().endsWith(EXPORT_EXTENSION))||f.isDirectory();
        }

        @Override
        public String getDescription() {
            return "Exported style (.gex)";
        }
    }

    /**
     * Rows are the collection's packages in iteration order, read from the collection object that
     * was fetched when the model was created.
     */
    class StyleModel extends AbstractTableModel {

        private Collection<Typography> all = tc.getTypographyCollection();

        public void reload() {
            // Only tells the table to re-read everything; any selection is restored by
            // loadTypography.
            this.fireTableDataChanged();
        }

        public int getRowCount() {
            return all.size();
        }

        public int getColumnCount() {
            return 2;
        }

        @Override
        public boolean isCellEditable( int rowIndex, int columnIndex ) {
            // Both columns are editable, and an edit is handled by setValueAt.
            return true;
        }

        public Object getValueAt( int rowIndex, int columnIndex ) {
            Typography t = getTypo( rowIndex );
            if (columnIndex == 0) {
                return t.getName();
            }
            // Compared by identity, so exactly the collection's default package shows as checked.
            return (t == tc.getDefaultTypography());
        }

        @Override
        public void setValueAt( Object aValue, int rowIndex, int columnIndex ) {
            Typography t = getTypo( rowIndex );
            switch (columnIndex) {
                case 0:
                    t.setName( aValue.toString() );
                    break;
                // Make default of selected
                case 1:
                    tc.setDefaultTypography( t );
                    break;
                default:
                    break;
            }
        }

        @Override
        public Class<?> getColumnClass( int columnIndex ) {
            // Reporting Boolean for column 1 makes JTable edit that column with a check box.
            switch (columnIndex) {
                case 0:
                    return String.class;
            }
            return Boolean.class;
        }

        public Typography getTypo( int inx ) {
            // The collection is copied to an array on every call, and inx must be between 0 and
            // the row count minus one.
            return (Typography) all.toArray()[inx];
        }

        /**
         * Searches by identity in the same iteration order as getTypo, and returns -1 when the
         * package is not present.
         */
        public int getTypoRow( Typography t ) {
            int inx = 0;
            for (Typography tt : all) {
                if (tt == t) {
                    return inx;
                }
                inx++;
            }
            return -1;
        }

        @Override
        public String getColumnName( int column ) {
            switch (column) {
                case 0:
                    return "Style Name";
                case 1:
                    return "Default";
            }
            return "";
        }
    }

    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
    private void initComponents() {//GEN-BEGIN:initComponents
        jLabel1 = new JLabel();
        addButton = new JButton();
        importButton = new JButton();
        exportButton = new JButton();
        deleteButton = new JButton();
        jScrollPane1 = new JScrollPane();
        styleTable = new JTable();
        cloneButton = new JButton();

        FormListener formListener = new FormListener();

        jLabel1.setText( "Graphics and Layout Settings Packages" );

        addButton.setText( "Add" );
        addButton.addActionListener( formListener );

        importButton.setText( "Import" );
        importButton.addActionListener( formListener );

        exportButton.setText( "Export" );
        exportButton.setEnabled( false );
        exportButton.addActionListener( formListener );

        deleteButton.setText( "Delete" );
        deleteButton.setEnabled( false );
        deleteButton.addActionListener( formListener );

        jScrollPane1.setViewportView( styleTable );

        cloneButton.setText( "Clone" );
        cloneButton.setEnabled( false );
        cloneButton.addActionListener( formListener );

        // The table has a fixed width of 387, the buttons are stacked to its right with equal
        // widths through linkSize, and 18 pixel gaps split them into three groups: add and clone,
        // import and export, and delete.
        GroupLayout layout = new GroupLayout( this );
        this.setLayout( layout );
        layout.setHorizontalGroup(
                layout.createParallelGroup( GroupLayout.LEADING ).add( layout.createSequentialGroup().addContainerGap().add( layout.createParallelGroup( GroupLayout.LEADING ).add( layout.createSequentialGroup().add( jScrollPane1,
                GroupLayout.PREFERRED_SIZE,
                387,
                GroupLayout.PREFERRED_SIZE ).addPreferredGap( org.jdesktop.layout.LayoutStyle.RELATED ).add( layout.createParallelGroup( GroupLayout.LEADING ).add( deleteButton,
                GroupLayout.DEFAULT_SIZE,
                GroupLayout.DEFAULT_SIZE,
                Short.MAX_VALUE ).add( exportButton,
                GroupLayout.DEFAULT_SIZE,
                GroupLayout.DEFAULT_SIZE,
                Short.MAX_VALUE ).add( importButton,
                GroupLayout.DEFAULT_SIZE,
                GroupLayout.DEFAULT_SIZE,
                Short.MAX_VALUE ).add( cloneButton,
                GroupLayout.DEFAULT_SIZE,
                81,
                Short.MAX_VALUE ).add( addButton,
                GroupLayout.DEFAULT_SIZE,
                GroupLayout.DEFAULT_SIZE,
                Short.MAX_VALUE ) ) ).add( jLabel1 ) ).addContainerGap() ) );

        layout.linkSize( new Component[]{addButton, cloneButton, deleteButton, exportButton, importButton}, GroupLayout.HORIZONTAL );

        layout.setVerticalGroup(
                layout.createParallelGroup( GroupLayout.LEADING ).add( layout.createSequentialGroup().addContainerGap().add( jLabel1 ).addPreferredGap( org.jdesktop.layout.LayoutStyle.RELATED ).add( layout.createParallelGroup( GroupLayout.LEADING ).add( layout.createSequentialGroup().add( addButton ).addPreferredGap( org.jdesktop.layout.LayoutStyle.RELATED ).add( cloneButton ).add( 18, 18, 18 ).add( importButton ).addPreferredGap( org.jdesktop.layout.LayoutStyle.RELATED ).add( exportButton ).add( 18, 18, 18 ).add( deleteButton ) ).add( jScrollPane1, GroupLayout.DEFAULT_SIZE, 255, Short.MAX_VALUE ) ).addContainerGap() ) );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * One listener serves all five buttons and picks the handler by comparing the event source.
     */
    private class FormListener implements ActionListener {

        FormListener() {
        }

        public void actionPerformed( ActionEvent evt ) {
            if (evt.getSource() == addButton) {
                StyleManagerPanel.this.addButtonActionPerformed( evt );
            } else if (evt.getSource() == importButton) {
                StyleManagerPanel.this.importButtonActionPerformed( evt );
            } else if (evt.getSource() == exportButton) {
                StyleManagerPanel.this.exportButtonActionPerformed( evt );
            } else if (evt.getSource() == deleteButton) {
                StyleManagerPanel.this.deleteButtonActionPerformed( evt );
            } else if (evt.getSource() == cloneButton) {
                StyleManagerPanel.this.cloneButtonActionPerformed( evt );
            }
        }
    }

    private void addButtonActionPerformed( ActionEvent evt ) {//GEN-FIRST:event_addButtonActionPerformed
        Typography t = new Typography();
        // The name is built from the current count, so with three packages the new one is called
        // Style 3.
        t.setName( "Style " + tlist.size() );
        tc.addTypography( t );
    }//GEN-LAST:event_addButtonActionPerformed

    /**
     * The table itself is not touched here; the row disappears when the collection's change event
     * reloads the model.
     */
    private void deleteButtonActionPerformed( ActionEvent evt ) {//GEN-FIRST:event_deleteButtonActionPerformed
        Typography t = getSelected();
        if (t == null) {
            return;
        }
        tc.deleteTypography( t );

    }//GEN-LAST:event_deleteButtonActionPerformed

    private void importButtonActionPerformed( ActionEvent evt ) {//GEN-FIRST:event_importButtonActionPerformed
        JFileChooser fc = new JFileChooser();

        fc.setFileFilter( new ExportFilter() );
        int res = fc.showOpenDialog( this );
        if (res != JFileChooser.APPROVE_OPTION) {
            return;
        }

        File f = fc.getSelectedFile();
        // A package is added only when the file has been read without an IOException.
        try {
            Typography t = new Typography();
            t.read( f );
            tc.addTypography( t );
        } catch (IOException e) {
            JOptionPane.showMessageDialog( this, "Error importing: " + e, "Error", JOptionPane.ERROR_MESSAGE );
        }


    }//GEN-LAST:event_importButtonActionPerformed

    private void exportButtonActionPerformed( ActionEvent evt ) {//GEN-FIRST:event_exportButtonActionPerformed

        JFileChooser fc = new JFileChooser();
        fc.setFileFilter( new ExportFilter() );
        File f;
        // Asks again until the user cancels, picks a file that does not exist yet, or agrees to
        // overwrite. The extension check runs first, so the existence test sees the final name;
        // for example, "mine" becomes "mine.gex", while "A.GEX" is kept as it is.
        do {
            int res = fc.showSaveDialog( this );
            if (res != JFileChooser.APPROVE_OPTION) {
                return;
            }

            f = fc.getSelectedFile();
            if (f.getName().toLowerCase().endsWith(EXPORT_EXTENSION)==false) {
                f=new File(f.getPath() + EXPORT_EXTENSION);
            }
        } while (f.exists() && !FileOperations.askOverwrite( this, f ));

        // The export button is enabled only while a row is selected.
        Typography t = getSelected();
        try {
            t.save( f );
        } catch (IOException e) {
            JOptionPane.showMessageDialog( this, "Error exporting: " + e, "Error", JOptionPane.ERROR_MESSAGE );
        }

    }//GEN-LAST:event_exportButtonActionPerformed

    private void cloneButtonActionPerformed( ActionEvent evt ) {//GEN-FIRST:event_cloneButtonActionPerformed
        Typography t = getSelected();
        // The clone is added as a new package, and the table picks it up on the change event.
        tc.addTypography( (Typography) t.clone() );
    }//GEN-LAST:event_cloneButtonActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton addButton;
    private JButton cloneButton;
    private JButton deleteButton;
    private JButton exportButton;
    private JButton importButton;
    private JLabel jLabel1;
    private JScrollPane jScrollPane1;
    private JTable styleTable;

    // End of variables declaration//GEN-END:variables

    private Typography getSelected() {
        int inx = styleTable.getSelectedRow();
        // The bounds check keeps a selection that is stale after a collection change from reading
        // past the model's rows.
        if (inx < 0 || inx >= model.getRowCount()) {
            return null;
        }
        return model.getTypo( inx );
    }

    private void setSelected( Typography t ) {
        int inx = model.getTypoRow( t );
        if (inx < 0) {
            return;
        }
        // Replaces any existing selection with this single row.
        styleTable.getSelectionModel().setSelectionInterval( inx, inx );
    }

    void updateSelected() {
        Typography t = getSelected();

        // Delete needs a selected row past the first, so row 0 can never be deleted from this
        // panel, while export and clone accept any selected row.
        deleteButton.setEnabled( t != null && styleTable.getSelectedRow() > 0 );
        exportButton.setEnabled( t != null );
        cloneButton.setEnabled( t != null );
    }

    private void loadTypography() {
        // The selection is captured before the reload because a full data change clears the
        // table's selection. It is restored by identity, and a package that was removed leaves
        // nothing selected.
        Typography t = getSelected();
        model.reload();
        setSelected( t );

    }

    public void putNewValue( Object val ) {
    }

    public Object applyToValue( Object val ) {
        // Changes go straight into the shared collection, so no dialog value is produced.
        return null;
    }

    public void resetValue() {
    }

    public void doShow() {
    }

    /** The dialog is closed and disposed: stop following the shared collection. */
    public void doClose( int retStatus ) {
        tc.removeSettingChangeListener( settingListener );
    }

    public String getDialogHelpID() {
        return "alromex.dialogs.GraphicsLayoutManager";
    }

    public String getDialogTitle() {
        return "Style Manager";
    }
}
