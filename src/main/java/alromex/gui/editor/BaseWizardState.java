package alromex.gui.editor;

import javax.swing.JComponent;

/**
 * Model of a wizard shown by a {@link BaseWizardDialog}: its pages, the
 * pages currently in the sequence, the preview and the finishing action.
 * The options are kept in a {@link BaseState}, loaded when the wizard
 * starts and saved when it finishes.
 */
public abstract class BaseWizardState {

    private int[] currentPages;

    private BaseWizardDialog dialog;

    /**
     * Create all pages of the wizard, once.
     * @return pages, indexed by page number
     */
    public abstract BaseWizardPage[] createAllPages();

    /**
     * Title of the wizard dialog.
     */
    public abstract String getTitle();

    /**
     * Perform the wizard's work after "Finish".
     * @throws BaseWizardException if the work cannot be done; the wizard stays open
     */
    public abstract void finish() throws BaseWizardException;

    /**
     * Options of the wizard, taken from the pages.
     * @return state or null if the wizard keeps none
     */
    public BaseState getBaseState() {
        return null;
    }

    /**
     * Put stored options into the pages.
     * @param s state loaded from the storage
     */
    public void setBaseState(BaseState s) {
    }

    /**
     * Update a page before it is shown.
     * @param pageNro page number
     */
    public void refreshPage(int pageNro) {
    }

    /**
     * Recompute the page sequence with {@link #setCurrentPages(int[])}.
     */
    public void updateCurrentPages() {
    }

    /**
     * Help id of the wizard.
     * @return help id or null
     */
    public String getDialogHelpId() {
        return null;
    }

    /**
     * Called when the wizard is shown, after the stored state was set.
     */
    public void start() {
    }

    /**
     * Preview shown beside the pages.
     * @return component or null
     */
    public JComponent getPreview() {
        return null;
    }

    /**
     * Called when the wizard is cancelled.
     */
    public void cancel() {
    }

    /**
     * Set the sequence of pages the user goes through.
     * @param pages page numbers in order
     */
    public void setCurrentPages(int[] pages) {
        currentPages = pages.clone();
        if (dialog != null) {
            dialog.updateButtons();
        }
    }

    /**
     * Sequence of pages; all pages if none was set.
     */
    int[] getCurrentPages(int pageCount) {
        if (currentPages == null) {
            currentPages = new int[pageCount];
            for (int ct = 0; ct < pageCount; ct++) {
                currentPages[ct] = ct;
            }
        }
        return currentPages;
    }

    void setDialog(BaseWizardDialog d) {
        dialog = d;
    }
}
