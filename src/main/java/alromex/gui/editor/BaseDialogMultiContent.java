package alromex.gui.editor;

/**
 * Dialog content that can show several values at once, merging
 * differing settings into a "don't care" state.
 */
public interface BaseDialogMultiContent extends BaseDialogContent {

    /**
     * Show several values in the panel.
     * @param val values to merge, a typed array
     */
    void putNewValue(Object[] val);
}
