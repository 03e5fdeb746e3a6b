package alromex.gui.setting;

import alromex.gui.editor.BaseDialogContent;
import alromex.gui.editor.EditUtil;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JColorChooser;
import javax.swing.JPanel;

/**
 * Panel to choose a colour, such as the colour of the board.
 */
public class BoardColorPanel extends JPanel implements BaseDialogContent {
    private final JColorChooser chooser;
    /** Colour given by {@link #putNewValue}, used by reset. */
    private Color initialColor;

    /** Create the panel. */
    public BoardColorPanel() {
        super(new BorderLayout());
        chooser = new JColorChooser();
        add(chooser, BorderLayout.CENTER);
    }

    @Override
    public String getDialogTitle() {
        return EditUtil.getString("COLOR_CHOOSER_TITLE");
    }

    @Override
    public String getDialogHelpID() {
        return null;
    }

    /**
     * The chosen colour.
     * @param val ignored
     * @return the colour chosen in the panel
     */
    @Override
    public Object applyToValue(Object val) {
        // The result does not depend on val, so the panel also works when the value is null.
        return chooser.getColor();
    }

    /** Show the colour <code>val</code> (a <code>Color</code>). */
    @Override
    public void putNewValue(Object val) {
        // A value that is not a colour, null included, changes neither the chooser nor the colour
        // used by reset.
        if (val instanceof Color) {
            initialColor = (Color) val;
            chooser.setColor(initialColor);
        }
    }

    /** Show again the colour given to {@link #putNewValue}. */
    @Override
    public void resetValue() {
        // Before any colour has been given, reset leaves the chooser as it is.
        if (initialColor != null) {
            chooser.setColor(initialColor);
        }
    }
}
