package alromex.gui.editor;

/**
 * Dialog content that wants to know when its dialog is shown and closed.
 */
public interface BaseDialogContentVisibility {

    /**
     * Called just before the dialog is shown.
     */
    void doShow();

    /**
     * Called when the dialog is closed.
     * @param retStatus 1 if closed with "OK", 0 otherwise
     */
    void doClose(int retStatus);
}
