package alromex.gui.editor;

/**
 * Error that stops a wizard from finishing; the message is shown to the user.
 */
public class BaseWizardException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Create the error.
     * @param msg message for the user
     */
    public BaseWizardException(String msg) {
        super(msg);
    }
}
