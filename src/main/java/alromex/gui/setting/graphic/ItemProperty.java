package alromex.gui.setting.graphic;

import alromex.gui.Utilities;
import alromex.gui.editor.BaseDialog;
import alromex.gui.setting.SettingDescription;
import alromex.gui.setting.SettingsGroup;
import alromex.gui.util.BooleanRenderer;
import alromex.gui.util.ButtonEditor;
import alromex.gui.util.ButtonRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Panel class to edit properties of a style element
 * At the top is a section selection combo box. Below which is a table of adjustment items
 * and at the bottom is a description box.
 */
public class ItemProperty extends JPanel
{
	/** Tables are constructed by using a model  */
	protected PropertyModel	model = new PropertyModel();
	/**
	 * Group whose settings are shown, or null if none. The reset button reads and resets settings
	 * through it.
	 */
	protected SettingsGroup	set;


    /** Creates new form ItemProperty */
    public ItemProperty()
    {
        initComponents();
        initTable();
    }


    /** Table construction is not automatic in GUI builder, so it is done manually. */
    protected void initTable()
    {
    	// for edit endings on focus loss
		propertyTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);   	


    	TableColumnModel cm = propertyTable.getColumnModel();
    	propertyTable.getTableHeader().setReorderingAllowed(false);

    	// Column 0 and 1 (0 = name, 1 = value).
		// Right justify non-string values, left justify string values and names
    	DefaultTableCellRenderer render = new DefaultTableCellRenderer () {
    		BooleanRenderer brender = new BooleanRenderer();
            public Component getTableCellRendererComponent (JTable table, Object value,
                 											boolean isSelected, boolean hasFocus, 
                 											int row, int col)
            {
         	   Component c;
            	// find out what type is the setting
        	    SettingDescription set = model.getSettingDesc(row);
        	    // A null type is treated like String and left justified.
        	    Class<?> t = set.getType();
                // mode, use generic BooleanRenderer
                if (value instanceof Boolean) 
                	c = brender.getTableCellRendererComponent (table,value,isSelected,hasFocus,row,col);
                else {
               	   	// strings left justified, everything else to right
                	c = super.getTableCellRendererComponent (table,value,isSelected,hasFocus,row,col);
               	   	((JLabel)c).setHorizontalAlignment(col==0|| t==null|| t.equals(String.class)? JLabel.LEFT: JLabel.RIGHT);
                }
                // color: display values
                if (value instanceof Color) {
                	Color color = (Color) value;
                	((JLabel)c).setText("r="+color.getRed()+" g="+color.getGreen()+" b="+color.getBlue());
                	// The cell background shows the colour itself, and this also applies to
                	// selected rows.
                	c.setBackground(color);
                }
                else {
                	// Only unselected, unfocused cells are recoloured. Editable cells take the
                	// table background and the rest take the panel background. A column 2 cell
                	// counts as editable only when the setting has an editing dialog.
                	if (!isSelected && !hasFocus) {
                    	   	if (set.isEditable() && (col!=2 || set.isEditingDialog())) 
                    	   		c.setBackground(propertyTable.getBackground());
                    	   	else 
                    	   		c.setBackground(ItemProperty.this.getBackground());
                	}
                }
           	    return c;
            }
         };


         // set left column size
    	TableColumn tc0 = cm.getColumn(0);		          
    	tc0.setPreferredWidth(200);
    	tc0.setCellRenderer(render);

    	TableColumn tc1 = cm.getColumn(1);		          
    	tc1.setPreferredWidth(200);
    	tc1.setCellRenderer(render);


    	// column 2, for cell containing description dialog only buttons
		 JButton bEditor = new JButton(Utilities.getString("alromex/text/GuiText", "DIALOG_EDIT"));
		 ButtonEditor editorEditor = new ButtonEditor(bEditor) {
	           public void editValue (int row,int col) 
	           {
		               // called when a button is pushed in editable cell
		               SettingDescription set = model.getSettingDesc(row);
		               // The dialog comes from the setting and is owned by this panel;
		               // startEditDialog handles it from here.
		               BaseDialog dialog = set.getEditingDialog(ItemProperty.this);
		               
		               // set to model
				       startEditDialog(dialog);
		    	   }
	         };
		 
		 ButtonRenderer editRenderer = editorEditor.getRenderer(PropertyModel.noButton, render);
		 TableColumn tc2 = cm.getColumn(2);		          
		 tc2.setCellRenderer(editRenderer);
		 tc2.setCellEditor(editorEditor);
		 tc2.setResizable(false); // always same width
		 // Set column width and keep it fixed
		 int editorWidth = editRenderer.getColumnWidth();
		 // Min, preferred and max are all set to the button width so the column stays fixed.
		 // Resizing is also switched off.
		 tc2.setMinWidth(editorWidth);
		 tc2.setPreferredWidth(editorWidth);
		 tc2.setMaxWidth(editorWidth);
	 
		 
         // For column 3, the cell defaults
		 TableColumn tc3 = cm.getColumn(3);		          
		 JButton resetButton = new JButton(Utilities.getString("alromex/text/GuiText", "DIALOG_RESET"));
		 
		 ButtonEditor resetEditor = new ButtonEditor(resetButton) { 
			 // value is PropertyModel.noButton
			 public ButtonRenderer getRenderer(Object value,TableCellRenderer renderer) {
				 // Overridden so each row's reset button is enabled separately.
				 return new ButtonRenderer (((JButton)editorComponent).getText(),value,renderer) {
					 public Component getTableCellRendererComponent(JTable table,Object value,boolean hasFocus,boolean isSelected, int row, int col) {

						 // Enabling is set after super so the model's decision overrides whatever
						 // super set.
						 Component cc = super.getTableCellRendererComponent(table,value,hasFocus,isSelected,row,col);

						 // Enable reset only if values are different
						 cc.setEnabled(model.enableReset(row));
						 return cc;									 								 
					 }
				 };
			 }
		 };

		 ButtonRenderer resetRenderer = resetEditor.getRenderer(PropertyModel.noButton, render);
		 tc3.setCellRenderer(resetRenderer);
		 tc3.setCellEditor(resetEditor);
		 tc3.setResizable(false); // always same width

		 // Set column width and keep it fixed
		 int resetWidth = resetRenderer.getColumnWidth();
		 tc3.setMinWidth(resetWidth);
		 tc3.setPreferredWidth(resetWidth);
		 tc3.setMaxWidth(resetWidth);

		 // Description text box
		 propertyTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				 // The description box follows the selected row.
				 public void valueChanged(ListSelectionEvent e) {
					 updateInfo();
				 }
		    });
		 
		 // Button actions
		 resetButton.addActionListener(new ActionListener() {
					 public void actionPerformed(ActionEvent e) {
						 // The editing row is the row whose button was pressed. It is a view row
						 // and is mapped to a model row before indexing the descriptions.
						 int viewRow = propertyTable.getEditingRow();
						 int row = model.view2modelRow(viewRow);
						 SettingDescription[] desc = set.getSettingDescription();
						 // An editable row resets itself. A group row resets every following row
						 // up to the next group or the end. Example: with [groupA, x, y, groupB,
						 // z], row 0 resets rows 1 and 2.
						 if (desc[row].isEditable())
							 set.resetSetting(row);
						 else if (desc[row].isGroup()) {
							 // reset all settings of the group
							 for (int ct = row+1; ct < desc.length && !desc[ct].isGroup(); ++ct)
								 set.resetSetting(ct);
						 }
					 }
				 });

	 }

    
    /** For group: label of staff area type (or generic)
     *  or style
     */
    private JLabel propertyLabel;
    
    
    private JScrollPane jScrollPane1;
    private JScrollPane propertyScrollPane;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JComboBox extentComboBox;
    private JLabel jLabel1;
    private JTextArea propertyCommentTextArea;
    private JTable propertyTable;/**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        propertyScrollPane = new JScrollPane();
        propertyTable = new PropertyTable();
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        jScrollPane1 = new JScrollPane();
        propertyCommentTextArea = new JTextArea();
        jPanel2 = new JPanel();
        propertyLabel = new JLabel();
        extentComboBox = new JComboBox<>();

        FormListener formListener = new FormListener();

        setLayout(new BorderLayout());

        propertyScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        propertyTable.setModel(model);
        propertyTable.setMaximumSize(new Dimension(1000, 1000));
        // Single selection, so updateInfo always describes exactly one row.
        propertyTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        propertyScrollPane.setViewportView(propertyTable);

        add(propertyScrollPane, BorderLayout.CENTER);

        jPanel1.setLayout(new BorderLayout());

        jLabel1.setText(Utilities.getString("alromex/text/EditText", "STYLES_PARAMETER_LABEL"));
        jPanel1.add(jLabel1, BorderLayout.NORTH);

        jScrollPane1.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        propertyCommentTextArea.setColumns(20);
        propertyCommentTextArea.setEditable(false);
        propertyCommentTextArea.setLineWrap(true);
        propertyCommentTextArea.setRows(5);
        propertyCommentTextArea.setWrapStyleWord(true);
        jScrollPane1.setViewportView(propertyCommentTextArea);

        jPanel1.add(jScrollPane1, BorderLayout.CENTER);

        add(jPanel1, BorderLayout.SOUTH);

        jPanel2.setLayout(new BorderLayout());

        propertyLabel.setText(" ");
        jPanel2.add(propertyLabel, BorderLayout.WEST);

        extentComboBox.setMaximumRowCount(4);
        extentComboBox.setModel(new DefaultComboBoxModel<>(Utilities.getString("alromex/text/FormatText", new String[]{"STYLE_BASIC", "STYLE_NORMAL", "STYLE_ADVANCED"})));
        extentComboBox.addActionListener(formListener);
        jPanel2.add(extentComboBox, BorderLayout.EAST);

        add(jPanel2, BorderLayout.NORTH);

    }//GEN-END:initComponents

	// Code for dispatching events from components to event handlers.

	private class FormListener implements ActionListener {
		FormListener() {}
		public void actionPerformed(ActionEvent evt) {
			if (evt.getSource() == ItemProperty.this.extentComboBox) {
				ItemProperty.this.extentComboBoxActionPerformed(evt);
			}
		}
	}

    private void extentComboBoxActionPerformed(ActionEvent evt) {
    	int inx = extentComboBox.getSelectedIndex();
    	// No selection gives -1, which falls back to level 0, the first entry.
    	if (inx < 0) inx = 0;
    	model.setVisibility(inx);
    	
    }


    /** Retrieves descriptions from selected setting type description
     *  and updates them to description text areas
     */
    void updateInfo()
    {
    	// get selected row
    	int row = propertyTable.getSelectedRow();
    	SettingDescription desc = null;
    	if (row >= 0) desc = model.getSettingDesc(row);

    	if (desc != null) {
    		String txt = desc.getExplanation();

    		Object min = desc.getMinValue();
    		Object max = desc.getMaxValue();
    		if (min != null || max != null) {
    			// Bit code for which bounds exist: 1 = min only, 2 = max only, 3 = both. It picks
    			// the resource STYLES_PARAMETER_RANGE_1 to _3. A missing bound is passed to the
    			// format as null.
    			int nro = (min!=null? 1 : 0) + (max!=null? 2 : 0);
				MessageFormat mFormat = new MessageFormat(Utilities.getString("alromex/text/FormatText", "STYLES_PARAMETER_RANGE_"+nro));
				txt += "<br>"+mFormat.format(new Object[] {min, max});
    		}
    		// text area uses line ends instead of <br>
    		txt = txt.replaceAll("\\<br\\>", "\n");
    		// Removes one blank line per pair: "a<br><br>b" becomes "a\n\nb", then "a\nb". Three
    		// newlines become two, not one.
    		txt = txt.replaceAll("\n\n", "\n");
	    	propertyCommentTextArea.setText(txt);
    	}
    	else {
    		propertyCommentTextArea.setText("");
    	}
    }
    
    
    class PropertyTable extends JTable {
	   	public TableCellEditor getCellEditor (int row, int column)
	   	{
	   		// A null editor falls back to the column's own editor. Column 1 with an editing dialog
	   		// therefore gets no type editor, and its value changes only through the dialog.
	   		TableCellEditor e = null;
	   		
	   		// find out what type is the setting
		    SettingDescription desc = model.getSettingDesc(row);
		    Class<?> type = desc.getType();
	   		
		    
	   		if (column == 1) {
	   			// value to be edited
	   			if (desc.isEditingDialog())
	   				e = null;
	   			else
	   				e = propertyTable.getDefaultEditor(type);
	   		}
	   		if (e != null) return e;
	   		return super.getCellEditor(row,column);
	   	}
	   	
	   	
	   	public TableCellRenderer getCellRenderer (int row, int column)
	   	{
	   		return super.getCellRenderer(row,column);
	   	}
   } 


    /** Shows properties for given set.
     *  Value may be null.
     *  @param s selection set. Pass to message store setters
     */
    public void setTypoSettingSet(SettingsGroup s)
    {
    	// The same group, including null twice, does nothing, so the model is not reloaded.
    	if (s == set)
    		return; // unmodified

    	// context set, to be used in message storing
    	set = s;
    	if (set == null) {
    		// Empties the table. The group label is left as it was.
    		model.setSettingSet(null); // no rows of the previous set
    		return;
    	}

    	// set model information
    	model.setSettingSet(set);

    	// get area type string and set to dialog
    	propertyLabel.setText(Utilities.getString("alromex/text/FormatText", "STYLE_"+set.getId()));
    }
}
