package alromex.gui.editor;

import alromex.gui.view.GraphicStyle;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Panel to edit a {@link GraphicStyle}: black and white board, use of the
 * diagram margins and the move size.
 */
public class GraphicStylePanel extends JPanel implements BaseDialogContent {
    private final JCheckBox bwCheck = new JCheckBox(EditUtil.getString("GSTYLE_BW"));
    private final JCheckBox marginCheck = new JCheckBox(EditUtil.getString("GSTYLE_USE_MARGINS"));
    private final JSpinner gridSpinner = new JSpinner(new SpinnerNumberModel(GraphicStyle.DEFAULT_GRID_SIZE, 4.0, 100.0, 1.0));
    /** Style given by {@link #putNewValue}, used by reset. */
    private GraphicStyle initial;

    /** Create the panel. */
    public GraphicStylePanel() {
        super(new GridBagLayout());
        setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 2, 2, 2);
        c.gridx = 0;
        c.gridwidth = 2;
        c.gridy = 0;
        add(bwCheck, c);
        c.gridy = 1;
        add(marginCheck, c);
        c.gridy = 2;
        c.gridwidth = 1;
        JLabel gridLabel = new JLabel(EditUtil.getString("GSTYLE_GRID_SIZE"));
        gridLabel.setLabelFor(gridSpinner);
        add(gridLabel, c);
        c.gridx = 1;
        add(gridSpinner, c);
    }

    @Override
    public String getDialogTitle() {
        return EditUtil.getString("GSTYLE_TITLE");
    }

    @Override
    public String getDialogHelpID() {
        return null;
    }

    /**
     * Write the panel's values into the style.
     * @param val the <code>GraphicStyle</code> to change
     * @return val
     */
    @Override
    public Object applyToValue(Object val) {
        GraphicStyle s = (GraphicStyle) val;
        s.setBw(bwCheck.isSelected());
        s.setUseMargins(marginCheck.isSelected());
        s.setGridSize(((Number) gridSpinner.getValue()).doubleValue());
        return s;
    }

    /** Show the values of a <code>GraphicStyle</code>. */
    @Override
    public void putNewValue(Object val) {
        initial = (GraphicStyle) val;
        showStyle(initial);
    }

    private void showStyle(GraphicStyle s) {
        bwCheck.setSelected(s.isBw());
        marginCheck.setSelected(s.isUseMargins());
        gridSpinner.setValue(s.getGridSize());
    }

    /** Show again the values of the style given to {@link #putNewValue}. */
    @Override
    public void resetValue() {
        if (initial != null) {
            showStyle(initial);
        }
    }
}
