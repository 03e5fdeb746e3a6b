package alromex.gui.editor;

/**
 * Content panel of a {@link BaseDialog}: it shows a value, writes the
 * user's changes back into a value and names the dialog title and help id.
 */
public interface BaseDialogContent {

    /**
     * Title of the dialog showing this content.
     * @return title or null
     */
    String getDialogTitle();

    /**
     * Help id of the dialog showing this content.
     * @return help id or null if there is no help
     */
    String getDialogHelpID();

    /**
     * Write the values of the panel into val.
     * @param val value to change, may be null for some panels
     * @return the changed value, or a new one
     */
    Object applyToValue(Object val);

    /**
     * Show a new value in the panel.
     * @param val value to show
     */
    void putNewValue(Object val);

    /**
     * Reset the panel to its default value.
     */
    void resetValue();
}
