package alromex.gui.util;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Table cell renderer showing a button. Cells whose value is the
 * "no button" value are drawn by a fallback renderer instead.
 */
public class ButtonRenderer implements TableCellRenderer {
    private final JButton button;
    private final Object noButtonValue;
    private final TableCellRenderer fallback;

    /**
     * Create the renderer.
     * @param text button text
     * @param noButtonValue cell value for which no button is shown
     * @param fallback renderer for such cells
     */
    public ButtonRenderer(String text, Object noButtonValue, TableCellRenderer fallback) {
        button = new JButton(text);
        this.noButtonValue = noButtonValue;
        this.fallback = fallback;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        if (value == noButtonValue) {
            return fallback.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
        return button;
    }

    /**
     * Width of a column that shows the whole button.
     * @return width in pixels
     */
    public int getColumnWidth() {
        return button.getPreferredSize().width + 4;
    }
}
