package alromex.gui.util;

import alromex.gui.editor.BaseDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Table cell editor showing a button. Pressing the button calls
 * {@link #editValue(int, int)}; editing ends when that returns, with a new
 * value if it was set by {@link #startEditDialog(BaseDialog)}.
 */
public class ButtonEditor extends DefaultCellEditor {
    private JTable table;
    private Object value;
    private int row;
    private int column;

    /**
     * Create the editor.
     * @param button the button shown in the edited cell
     */
    public ButtonEditor(JButton button) {
        super(new JCheckBox());
        editorComponent = button;
        setClickCountToStart(1);
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                editValue(row, column);
                if (table != null && table.getCellEditor() == ButtonEditor.this) {
                    cancelCellEditing();
                }
            }
        });
    }

    /**
     * Called when the button of a cell is pressed. Does nothing here.
     * @param row view row of the cell
     * @param col view column of the cell
     */
    public void editValue(int row, int col) {
    }

    /**
     * Show a dialog for the value of the edited cell. After "OK" the value
     * the dialog gives becomes the new cell value.
     * @param d the dialog, null to end editing without a change
     */
    protected void startEditDialog(BaseDialog d) {
        if (d == null) {
            cancelCellEditing();
            return;
        }
        d.putNewValue(value);
        d.show();
        if (d.getReturnStatus() == 1) {
            value = d.applyToValue(value);
            stopCellEditing();
        } else {
            cancelCellEditing();
        }
    }

    /**
     * Renderer that shows the same button as this editor.
     * @param noButtonValue cell value for which no button is shown
     * @param renderer renderer for such cells
     * @return the renderer
     */
    public ButtonRenderer getRenderer(Object noButtonValue, TableCellRenderer renderer) {
        return new ButtonRenderer(((JButton) editorComponent).getText(), noButtonValue, renderer);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) {
        this.table = table;
        this.value = value;
        this.row = row;
        this.column = column;
        return editorComponent;
    }

    @Override
    public Object getCellEditorValue() {
        return value;
    }
}
