/*
 * A Swing panel for editing graphics and layout settings packages (Typography objects) held in the
 * shared default TypographyCollection, shown against a sample game read from a bundled SGF
 * resource. Picking a package in the top combo box calls setTypography, which pushes it to the
 * preview and selects the diagram area. Picking an area, either in the area combo box or by
 * clicking in the preview, routes through selectArea, which highlights the area and loads its
 * settings into the property editor. The move buttons swap the chosen area's entry in the diagram
 * layout order list. A listener on the collection reloads the package list whenever the collection
 * changes.
 */
package alromex.gui.setting.graphic;

import alromex.gui.GuiUtil;
import alromex.gui.Utilities;
import alromex.gui.editor.BaseDialog;
import alromex.gui.editor.BaseDialogContent;
import alromex.gui.setting.TypoDiagramSettings;
import alromex.gui.setting.Typography;
import alromex.gui.setting.TypographyCollection;
import alromex.gui.util.SettingChangeEvent;
import alromex.gui.util.SettingChangeListener;
import alromex.gui.view.GraphicStyle;
import alromex.gui.view.PaintArea;
import alromex.sgf.SGFFile;
import alromex.sgf.parser.SGFReadError;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Graphics and layout configuration panel
 */
public class StyleEditor extends JPanel implements BaseDialogContent {

    /**
     * reference to typography loaded in editor.
     */
    private Typography typography;
    protected GraphicStyle style;
    /**
     * The sample game read by getPreviewFile, kept so the preview can show each package's effect
     * on real content.
     */
    SGFFile file;
    /**
     * Rebuilds the package combo box whenever the shared collection reports a change, such as a
     * change made in the manager dialog.
     */
    private SettingChangeListener settingListener = new SettingChangeListener() {

        public void settingChanged(SettingChangeEvent e) {
            loadTypographylist();
        }
    };

    /**
     * Read failures of either kind are ignored, so the caller always gets an SGFFile object back,
     * holding whatever the read produced before it stopped.
     */
    public final SGFFile getPreviewFile() {
        SGFFile f = new SGFFile();
        InputStream in = null;
        try {
            in = getClass().getResourceAsStream("previewGame.sgf");
            f.readFile(in);
        } catch (IOException ex) {
        } catch (SGFReadError ex) {
        } finally {
            // getResourceAsStream returns null when the resource is not found, so the stream is
            // closed only if it was opened; an error while closing is also ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                }
            }
        }
        return f;
    }

    /** Creates new form StyleEditor */
    public StyleEditor() {
        // All components are created here, so this call must come before any use of preview or the
        // combo boxes.
        initComponents();
        file = getPreviewFile();
        preview.setPreviewFile(file);
        // Starts with no area chosen; the area handler skips selectArea for index -1.
        areaSelectionCombo.setSelectedIndex(-1);
        // Selecting the default package fires the style combo handler, which calls setTypography
        // and so fills the preview and the property editor.
        loadTypographylist();
        TypographyCollection.getDefaultCollection().addSettingChangeListener(settingListener);
    }

    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
    private void initComponents() {//GEN-BEGIN:initComponents
        setPanel = new JPanel();
        jLabel1 = new JLabel();
        styleComboBox = new JComboBox<>();
        manageStyleButton = new JButton();
        jSplitPane1 = new JSplitPane();
        preview = new SettingPreview();
        jPanel3 = new JPanel();
        jPanel2 = new JPanel();
        jLabel2 = new JLabel();
        // The names come from getAreaNames in the same order as PaintArea.areas, so a combo index
        // is also an index into PaintArea.areas; selectArea(int) and previewPropertyChange rely on
        // this.
        areaSelectionCombo = new JComboBox<>( getAreaNames() );
        moveUpButton = new JButton();
        moveDownButton = new JButton();
        itemProperty = new ItemProperty();

        setLayout( new BorderLayout() );

        // A one pixel black line along the bottom edge only, with 3 pixels of padding on every
        // side inside it.
        setPanel.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createMatteBorder( 0, 0, 1, 0, new Color( 0, 0, 0 ) ), BorderFactory.createEmptyBorder( 3, 3, 3, 3 ) ) );
        jLabel1.setText( "Settings Packages" );

        styleComboBox.addActionListener( new ActionListener() {

            public void actionPerformed( ActionEvent evt ) {
                styleComboBoxActionPerformed( evt );
            }
        } );

        manageStyleButton.setText( "Manage" );
        manageStyleButton.addActionListener( new ActionListener() {

            public void actionPerformed( ActionEvent evt ) {
                manageStyleButtonActionPerformed( evt );
            }
        } );

        // <editor-fold desc="Layout for setPanel">
        GroupLayout setPanelLayout = new GroupLayout( setPanel );
        setPanel.setLayout( setPanelLayout );
        setPanelLayout.setHorizontalGroup( setPanelLayout.createParallelGroup( GroupLayout.LEADING ).add( setPanelLayout.createSequentialGroup().addContainerGap().add( jLabel1 ).addPreferredGap( LayoutStyle.RELATED ).add( styleComboBox,
                GroupLayout.PREFERRED_SIZE,
                228,
                GroupLayout.PREFERRED_SIZE ).addPreferredGap( LayoutStyle.RELATED ).add( manageStyleButton ).addContainerGap( 260, Short.MAX_VALUE ) ) );
        setPanelLayout.setVerticalGroup( setPanelLayout.createParallelGroup( GroupLayout.LEADING ).add( setPanelLayout.createParallelGroup( GroupLayout.BASELINE ).add( jLabel1 ).add( styleComboBox,
                GroupLayout.PREFERRED_SIZE,
                GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE ).add( manageStyleButton ) ) );
        // </editor-fold>

        add( setPanel, BorderLayout.NORTH );

        // Lets a click on an area in the preview drive the area combo box and the property editor.
        preview.addPropertyChangeListener( new PropertyChangeListener() {

            public void propertyChange( PropertyChangeEvent evt ) {
                previewPropertyChange( evt );
            }
        } );
        jSplitPane1.setLeftComponent( preview );

        jPanel3.setLayout( new BorderLayout() );

        jLabel2.setLabelFor( areaSelectionCombo );
        jLabel2.setText( Utilities.getString( "alromex/text/EditText", "STYLES_AREA_LABEL" ) );

        areaSelectionCombo.addActionListener( new ActionListener() {

            public void actionPerformed( ActionEvent evt ) {
                areaSelectionComboActionPerformed( evt );
            }
        } );

        moveUpButton.setText( Utilities.getString( "alromex/text/EditText", "STYLES_MOVE_UP" ) );
        // Both move buttons stay disabled until the area handler finds an area that has a place in
        // the layout order.
        moveUpButton.setEnabled( false );
        moveUpButton.addActionListener( new ActionListener() {

            public void actionPerformed( ActionEvent evt ) {
                moveUpButtonActionPerformed( evt );
            }
        } );

        moveDownButton.setText( Utilities.getString( "alromex/text/EditText", "STYLES_MOVE_DOWN" ) );
        moveDownButton.setEnabled( false );
        moveDownButton.addActionListener( new ActionListener() {

            public void actionPerformed( ActionEvent evt ) {
                moveDownButtonActionPerformed( evt );
            }
        } );

        // <editor-fold desc="Layout for jPanel2">
        GroupLayout jPanel2Layout = new GroupLayout( jPanel2 );
        jPanel2.setLayout( jPanel2Layout );
        jPanel2Layout.setHorizontalGroup( jPanel2Layout.createParallelGroup( GroupLayout.LEADING ).add( jPanel2Layout.createSequentialGroup().add( jLabel2 ).addPreferredGap( LayoutStyle.RELATED ).add( areaSelectionCombo,
                GroupLayout.PREFERRED_SIZE,
                GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE ).addPreferredGap( LayoutStyle.RELATED ).add( moveUpButton ).addPreferredGap( LayoutStyle.RELATED ).add( moveDownButton ).addContainerGap( 175, Short.MAX_VALUE ) ) );
        jPanel2Layout.setVerticalGroup( jPanel2Layout.createParallelGroup( GroupLayout.LEADING ).add( jPanel2Layout.createParallelGroup( GroupLayout.BASELINE ).add( jLabel2 ).add( areaSelectionCombo,
                GroupLayout.PREFERRED_SIZE,
                GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE ).add( moveUpButton ).add( moveDownButton ) ) );
        // </editor-fold>

        jPanel3.add( jPanel2, BorderLayout.NORTH );

        itemProperty.setPreferredSize( new Dimension( 420, 380 ) );
        jPanel3.add( itemProperty, BorderLayout.CENTER );

        jSplitPane1.setRightComponent( jPanel3 );
        add( jSplitPane1, BorderLayout.CENTER );

    }// </editor-fold>//GEN-END:initComponents

    /**
     * After selecting the area, both move buttons are enabled only when the area now selected in
     * the preview maps to a layout order index.
     */
    private void areaSelectionComboActionPerformed( ActionEvent evt ) {//GEN-FIRST:event_areaSelectionComboActionPerformed
        saveCurrentSettings();
        int inx = areaSelectionCombo.getSelectedIndex();

        if (inx >= 0) {
            selectArea( inx );
        }

        boolean reorder = getReorderIndex() >= 0;
        moveDownButton.setEnabled( reorder );
        moveUpButton.setEnabled( reorder );
    }//GEN-LAST:event_areaSelectionComboActionPerformed

    /**
     * Returns -1 when the preview has no selected area; otherwise returns
     * Typography.getAreaToIndex for the area id, and callers treat any negative result as not
     * reorderable.
     */
    private int getReorderIndex() {
        String id = preview.getSelectedAreaType();
        if (id == null) {
            return -1;
        }
        return Typography.getAreaToIndex( id );
    }

    private void swapValue( List<Integer> arr, int v1, int v2 ) {
        Integer tmp = arr.get( v1 );
        arr.set( v1, arr.get( v2 ) );
        arr.set( v2, tmp );
    }

    /**
     * Finds the first position holding inx (compared with equals) and swaps it with the next
     * position when up is true or the previous one otherwise, changing the list in place. It
     * returns false if inx is absent or already at the end in the chosen direction. Example:
     * [2,0,1] with inx 0 becomes [2,1,0] with up true and [0,2,1] with up false.
     */
    private boolean moveOrder( List<Integer> arr, Integer inx, boolean up ) {
        for (int ct = 0; ct < arr.size(); ct++) {
            if (arr.get( ct ).equals( inx )) {
                if (up) {
                    if (ct == arr.size() - 1) {
                        return false;
                    }
                    swapValue( arr, ct, ct + 1 );
                } else {
                    if (ct == 0) {
                        return false;
                    }
                    swapValue( arr, ct, ct - 1 );
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the entry toward the end of the layout order list, so this handler calls moveOrder
     * with up set to true.
     */
    private void moveDownButtonActionPerformed( ActionEvent evt ) {//GEN-FIRST:event_moveDownButtonActionPerformed
        int inx = getReorderIndex();
        if (inx < 0) {
            return;
        }

        TypoDiagramSettings dSet = getTypography().getDiagramSettings();
        // The list is swapped in place and then set back through setSettingValue, but only when a
        // swap actually happened.
        List<Integer> order = (List<Integer>) dSet.getSettingValue( Typography.TYPO_DIAGRAM_LAYOUT );

        if (moveOrder( order, inx, true )) {
            dSet.setSettingValue( Typography.TYPO_DIAGRAM_LAYOUT, order );
        }
    }//GEN-LAST:event_moveDownButtonActionPerformed

    /**
     * Moves the entry toward the start of the layout order list, so this handler calls moveOrder
     * with up set to false.
     */
    private void moveUpButtonActionPerformed( ActionEvent evt ) {//GEN-FIRST:event_moveUpButtonActionPerformed
        int inx = getReorderIndex();
        if (inx < 0) {
            return;
        }

        TypoDiagramSettings dSet = getTypography().getDiagramSettings();
        List<Integer> order = (List<Integer>) dSet.getSettingValue( Typography.TYPO_DIAGRAM_LAYOUT );

        if (moveOrder( order, inx, false )) {
            dSet.setSettingValue( Typography.TYPO_DIAGRAM_LAYOUT, order );
        }
    }//GEN-LAST:event_moveUpButtonActionPerformed

    private void previewPropertyChange( PropertyChangeEvent evt ) {//GEN-FIRST:event_previewPropertyChange

        // The preview may fire other property changes; only a change of the selected area is
        // handled here.
        if (evt.getPropertyName().equals( SettingPreview.PROPERTY_SELECTION ) == false) {
            return;
        }

        String id = (String) evt.getNewValue();
        if (id == null) {
            return;
        }
        // A linear search maps the area id to its position in PaintArea.areas; an id not found
        // there is ignored.
        for (int ct = 0; ct < PaintArea.areas.length; ct++) {

            if (PaintArea.areas[ct].equals( id )) {
                // The combo box is set only when its index differs, and selectArea is still called
                // directly so the property editor updates even when the index is unchanged.
                if (areaSelectionCombo.getSelectedIndex() != ct) {
                    areaSelectionCombo.setSelectedIndex( ct );
                }
                selectArea( ct );
                return;
            }
        }
    }//GEN-LAST:event_previewPropertyChange

    private void styleComboBoxActionPerformed( ActionEvent evt ) {//GEN-FIRST:event_styleComboBoxActionPerformed

        // The selection is null while loadTypographylist clears and refills the box, and those
        // events are skipped.
        Typography t = (Typography) styleComboBox.getSelectedItem();
        if (t == null) {
            return;
        }
        setTypography( t );
    }//GEN-LAST:event_styleComboBoxActionPerformed

    /**
     * Changes made in the manager reach this editor through the collection listener, which reloads
     * the package list.
     */
    private void manageStyleButtonActionPerformed( ActionEvent evt ) {//GEN-FIRST:event_manageStyleButtonActionPerformed
        StyleManagerPanel manager = new StyleManagerPanel();

        BaseDialog bd = new BaseDialog( GuiUtil.getDialog( this ), manager );
        bd.show();

    }//GEN-LAST:event_manageStyleButtonActionPerformed
    private JComboBox areaSelectionCombo;
    private ItemProperty itemProperty;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JSplitPane jSplitPane1;
    private JButton manageStyleButton;
    private JButton moveDownButton;
    private JButton moveUpButton;
    private SettingPreview preview;
    private JPanel setPanel;
    private JComboBox styleComboBox;

    /**
     * Refills the combo box in the collection's iteration order and then selects the collection's
     * default package, which is found by identity. If no entry matches, def stays 0 and the first
     * entry is selected. Example: with three packages where the second is the default, def is 1.
     * Clearing the selection first makes the handler see null and skip the entries while they are
     * removed.
     */
    public final void loadTypographylist() {
        styleComboBox.setSelectedIndex( -1 );
        styleComboBox.removeAllItems();

        int def = 0;
        TypographyCollection tc = TypographyCollection.getDefaultCollection();
        Collection<Typography> all = tc.getTypographyCollection();

        for (Typography t : all) {
            if (t == tc.getDefaultTypography()) {
                def = styleComboBox.getItemCount();
            }
            styleComboBox.addItem( t );
        }
        styleComboBox.setSelectedIndex( def );
    }

    /**
     * Select area for formatting
     *
     * @param id	id of area to select to edit formatting
     */
    protected void selectArea( String id ) {

        // The area settings come from the current typography, so a typography must already be set
        // before this call.
        preview.setSelectedAreaType( id );

        itemProperty.setTypoSettingSet( getTypography().getAreaSettings( id ) );
    }

    protected void selectArea( int inx ) {
        // inx must be a valid index into PaintArea.areas, which matches the order of the area
        // combo box entries.
        selectArea( PaintArea.areas[inx] );
    }

    String[] getAreaNames() {
        // Looks up each area id in the FormatText bundle and returns the names in the same order
        // as PaintArea.areas.
        return Utilities.getString( "alromex/text/FormatText", PaintArea.areas );
    }

    private void saveCurrentSettings() {
    }

    public void putNewValue( Object val ) {
    }

    /**
     * Edits are made directly on the Typography objects, so the dialog value passes through
     * unchanged.
     */
    public Object applyToValue( Object val ) {
        return val;
    }

    public void resetValue() {
    }

    public String getDialogHelpID() {
        return "alromex.dialogs.graphicslayout";
    }

    public String getDialogTitle() {
        return Utilities.getString( "alromex/text/EditText", "STYLES_EDIT_TITLE" );
    }

    /**
     * Gets the value of typography.
     *
     * @return reference to typography.
     */
    public Typography getTypography() {
        return typography;
    }

    /**
     * Sets the value of typography.
     *
     * @param typo value to assign to typography.
     */
    public final void setTypography( Typography typo ) {
        // Any area chosen earlier is discarded, because each new package starts with the diagram
        // area selected.
        this.typography = typo;

        preview.setTypography( this.typography );

        this.selectArea( "AREA_DIAGRAM" );
    }
}
