package alromex.gui.setting.graphic;

import alromex.gui.GuiUtil;
import alromex.gui.UserSettings;
import alromex.gui.Utilities;
import alromex.gui.editor.BaseDialog;
import alromex.gui.editor.GraphicStylePanel;
import alromex.gui.print.PrintPreview;
import alromex.gui.setting.Typography;
import alromex.gui.util.SettingChangeEvent;
import alromex.gui.util.SettingChangeListener;
import alromex.gui.view.GraphicStyle;
import alromex.gui.view.SettingsPreviewBoard;
import alromex.sgf.SGFFile;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.jdesktop.layout.GroupLayout;

/**
 * This is the preview component displayed in the upper part of 
 * the preferences dialog. 
 *
 */
public class SettingPreview extends JPanel
{
	/** what file is in view */
	protected SGFFile  	file;
	/**
	 * Graphic style shared by both previews. It is edited in place by the options dialog.
	 */
	protected GraphicStyle 	style;
	
	/** Selection shown in preview. 
	 */
	protected String   selectedArea;

	
	/** This property is delivered on parent dialog
	 *  when the selection in the preview changes.
	 */
	public static final String  PROPERTY_SELECTION = "Selection";
	
	
	/** Handle selection events from previews and propagate to dialog */
	protected PropertyChangeListener propertyListener = new PropertyChangeListener () {
		public void propertyChange (PropertyChangeEvent evt) {
			
			// Selection events from either preview are fired again from this panel, so the dialog
			// listens only here. Swing skips the event when the old and new values are equal and
			// non-null.
			if (evt.getPropertyName().equals(PROPERTY_SELECTION)) {
				firePropertyChange(PROPERTY_SELECTION, evt.getOldValue(), evt.getNewValue());
			}
		}
	};
	
	
	/** Update previews when the graphic style changes */
	SettingChangeListener settingListener = new SettingChangeListener () {
		// Both previews are refreshed on any style change. The page preview is refreshed only once
		// a file has been set.
		public void settingChanged (SettingChangeEvent e) {
			board.getMetrics().setStyle(style);
			if (file != null)
				pagePreview.setPreviewFile(file, style);
		}
	};
	
	
	public SettingPreview()
	{
		initComponents();
		UserSettings userSettings = UserSettings.getSettings();
		// The preview uses and edits the style at index 3 of the user settings.
		style = userSettings.getGraphicStyle(3);
		// The listener stays on this shared style object, so changes made anywhere refresh the
		// previews.
		style.addSettingChangeListener(settingListener);
		
	    board.addPropertyChangeListener(propertyListener);
	    pagePreview.addPropertyChangeListener(propertyListener);
	    // Sets the page preview's page size to "iso-a5".
	    pagePreview.selectPageSizeName("iso-a5", true); // favour a5
	}


    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        jPanel1 = new JPanel();
        styleButton = new JButton();
        jTabbedPane1 = new JTabbedPane();
        board = new SettingsPreviewBoard();
        pagePreview = new PrintPreview();

        FormListener formListener = new FormListener();

        setPreferredSize(new Dimension(300, 300));
        setLayout(new BorderLayout());

        jPanel1.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 2));

        styleButton.setText(Utilities.getString("alromex/text/EditText", "STYLES_PREVIEW_OPTIONS"));
        styleButton.addActionListener(formListener);
        jPanel1.add(styleButton);

        add(jPanel1, BorderLayout.NORTH);

        board.setBackground(new Color(255, 255, 255));
        GroupLayout boardLayout = new GroupLayout(board);
        board.setLayout(boardLayout);
        boardLayout.setHorizontalGroup(
            boardLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 460, Short.MAX_VALUE)
        );
        boardLayout.setVerticalGroup(
            boardLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 244, Short.MAX_VALUE)
        );

        jTabbedPane1.addTab(Utilities.getString("alromex/text/EditText", "STYLES_BITMAP_PREVIEW"), board);

        pagePreview.setPageSelectorVisible(false);
        pagePreview.setSelectionPreview(true);
        jTabbedPane1.addTab(Utilities.getString("alromex/text/EditText", "STYLES_VECTOR_PREVIEW"), pagePreview);

        add(jTabbedPane1, BorderLayout.CENTER);

    }//GEN-END:initComponents

	// Code for dispatching events from components to event handlers.

	private class FormListener implements ActionListener {
		FormListener() {}
		public void actionPerformed(ActionEvent evt) {
			if (evt.getSource() == SettingPreview.this.styleButton) {
				SettingPreview.this.styleButtonActionPerformed(evt);
			}
		}
	}


	private void styleButtonActionPerformed(ActionEvent evt)
	{
		GraphicStylePanel stylePanel = new GraphicStylePanel();
		BaseDialog diagSetDialog = new BaseDialog(GuiUtil.getDialog(this),stylePanel);

		// put value to dialog, and launch it
		diagSetDialog.putNewValue(style);
		// The return status is read right after show returns. Any status other than 1 leaves the
		// style untouched.
		diagSetDialog.show();

		// user canceled
		if (diagSetDialog.getReturnStatus() != 1) 				return;

		// Writes the dialog values into the shared style rather than a copy.
		diagSetDialog.applyToValue(style);
	}

	
	/** Set file preview. */
	public void setPreviewFile(SGFFile previewFile)
	{
		// Kept so settingListener can render the page preview again after style changes.
		file = previewFile;
	    board.setPreviewFile(previewFile);
		board.getMetrics().setStyle(style);

		pagePreview.setPreviewFile(previewFile, style);
	}
	
	
	/** Currently displayed area or null if none.
	 *  @return one of Typography.TYPO_XXX values
	 */
	public String getSelectedAreaType()
	{
		return selectedArea;
	}

	
	/** Set currently displayed area or null if none.
	 *  @param id one of Typography.TYPO_XXX values
	 */
	public void setSelectedAreaType(String id)
	{
		// The stored id and both previews are kept in step, so getSelectedAreaType matches what is
		// shown.
		selectedArea = id;
		 board.setSelectedAreaType(id);
		 pagePreview.setSelectedAreaType(id);
	}


	/** Set GraphicStyle now under editing. Currently ignored.
	 *  @param style graphic style
	 */
	public void setGraphicStyle(GraphicStyle style)
	{
	}


    // Variables declaration - do not modify
    private SettingsPreviewBoard board;
    private JPanel jPanel1;
    private JTabbedPane jTabbedPane1;
    private PrintPreview pagePreview;
    private JButton styleButton;
    // End of variables declaration

	/** Typography shown in preview. */
	private Typography typography;
	
	
	  /** Typography shown in preview 
	  * @return currently displayed typography
	  */
	public Typography getTypography()
	{
		return typography;
	}


	/** Set typography to be displayed in the preview
	 * @param typography Explicit typography or null.
	 */
	public void setTypography(Typography typography)
	{
		// Null is passed on unchanged to both previews.
		this.typography = typography;
		board.getMetrics().setTypography(typography);
		pagePreview.setTypography(typography);
	}
		

	
}
