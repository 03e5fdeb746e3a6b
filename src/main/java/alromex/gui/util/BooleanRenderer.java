/*
 * Renders Boolean table cells as a centred check box. The same component is reused for every cell,
 * so each call resets its colours, check state and border from the table and the cell before
 * returning itself.
 */
package alromex.gui.util;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Table cell renderer showing a <code>Boolean</code> as a centred check box.
 */
public class BooleanRenderer extends JCheckBox implements TableCellRenderer {

    /** Create the renderer. */
    public BooleanRenderer() {
        setHorizontalAlignment(SwingConstants.CENTER);
        // Border painting must be on, or the border set on each render is not drawn.
        setBorderPainted(true);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        // Colours are set on every call, or a cell would keep the colours of the last cell
        // rendered.
        if (isSelected) {
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
        } else {
            setForeground(table.getForeground());
            setBackground(table.getBackground());
        }
        // Any value but Boolean.TRUE, including null, shows an unchecked box.
        setSelected(Boolean.TRUE.equals(value));
        setBorder(hasFocus ? UIManager.getBorder("Table.focusCellHighlightBorder")
                : BorderFactory.createEmptyBorder(1, 1, 1, 1));
        return this;
    }
}
