/*
 * Runs a wizard model in a dialog; setWizard must be called before show, because show, showPage
 * and updateButtons all read the model and the page array it created. Pages are cards keyed by
 * their index in that array, while position indexes the model's current page sequence, so the card
 * shown is sequence[position]. Next lets the model recompute the sequence before advancing. Finish
 * lets the model do its work and, only if no BaseWizardException is thrown, saves the options and
 * disposes; otherwise the message is shown and the dialog stays open. Closing the window takes the
 * same path as Cancel.
 */
package alromex.gui.editor;

import alromex.gui.GuiUtil;
import alromex.gui.HelpViewer;
import alromex.gui.Utilities;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Dialog that runs a {@link BaseWizardState}: shows its pages in the
 * current sequence with Back, Next, Finish, Cancel and Help, the preview
 * beside them, loads the stored options at the start and saves them on
 * finish.
 */
public class BaseWizardDialog extends JDialog implements ActionListener {

    /** Name of the stored wizard state. */
    private static final String STATE_NAME = "Wizard";

    private BaseWizardState wizard;
    private BaseWizardPage[] pages;
    /** Index into the current page sequence. */
    private int position;
    private final CardLayout cards = new CardLayout();
    private final JPanel pagePanel = new JPanel(cards);
    private final JButton backButton = new JButton();
    private final JButton nextButton = new JButton();
    private final JButton finishButton = new JButton();
    private final JButton cancelButton = new JButton();
    private final JButton helpButton = new JButton();

    private BaseWizardDialog(Frame owner, boolean modal) {
        super(owner, modal);
        init();
    }

    private BaseWizardDialog(Dialog owner, boolean modal) {
        super(owner, modal);
        init();
    }

    /**
     * Create a wizard dialog owned by the window of a component.
     * @param comp component, may be null
     * @param modal modality
     * @return new dialog
     */
    public static BaseWizardDialog createDialog(Component comp, boolean modal) {
        // A null component, or a window that is neither a Dialog nor a Frame, gives a dialog
        // without owner.
        Window w = comp == null ? null : GuiUtil.getWindow(comp);
        if (w instanceof Dialog) {
            return new BaseWizardDialog((Dialog) w, modal);
        }
        return new BaseWizardDialog(w instanceof Frame ? (Frame) w : null, modal);
    }

    private void init() {
        // The window listener below sends closing through cancel(), so the model is told before
        // the dialog is disposed.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        setButton(buttons, backButton, "WIZARD_BACK");
        setButton(buttons, nextButton, "WIZARD_NEXT");
        setButton(buttons, finishButton, "WIZARD_FINISH");
        setButton(buttons, cancelButton, "DIALOG_CANCEL");
        setButton(buttons, helpButton, "DIALOG_HELP");
        getContentPane().add(pagePanel, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        BaseDialog.configureButtons(getRootPane(), cancelButton, helpButton);
    }

    private void setButton(JPanel panel, JButton b, String key) {
        b.setText(Utilities.getString(key));
        b.addActionListener(this);
        panel.add(b);
    }

    /**
     * Set the wizard: its pages and preview are added to the dialog.
     * @param state wizard model
     */
    public void setWizard(BaseWizardState state) {
        wizard = state;
        wizard.setDialog(this);
        pages = wizard.createAllPages();
        for (int ct = 0; ct < pages.length; ct++) {
            // The card name is the page's array index as a string, the same key showPage passes to
            // cards.show.
            pagePanel.add(pages[ct], String.valueOf(ct));
        }
        JComponent preview = wizard.getPreview();
        if (preview != null) {
            getContentPane().add(preview, BorderLayout.EAST);
        }
        setTitle(wizard.getTitle());
        // A wizard without help id gets a disabled Help button, so showHelp is only reached with a
        // non-null id.
        helpButton.setEnabled(wizard.getDialogHelpId() != null);
    }

    /**
     * Load the stored options, start the wizard and show the first page.
     */
    @Override
    public void show() {
        BaseState s = wizard.getBaseState();
        if (s != null) {
            // loadNewState only returns an object of the same class as the model's current state,
            // so a stored state of another class leaves the defaults in place.
            BaseState stored = s.loadNewState(STATE_NAME);
            if (stored != null) {
                wizard.setBaseState(stored);
            }
        }
        wizard.start();
        // Each show starts again at the first entry of the sequence.
        position = 0;
        showPage();
        pack();
        if (getOwner() != null) {
            GuiUtil.adjustWindowPosition(getOwner(), this);
        }
        super.show();
    }

    private void showPage() {
        // Without a sequence set by the model this is 0..n-1; with sequence {0, 2, 3} and position
        // 1, card "2" is shown.
        int page = wizard.getCurrentPages(pages.length)[position];
        wizard.refreshPage(page);
        cards.show(pagePanel, String.valueOf(page));
        updateButtons();
    }

    /**
     * Enable the buttons for the current position in the page sequence.
     */
    void updateButtons() {
        int count = wizard.getCurrentPages(pages.length).length;
        // setCurrentPages calls this, so a shorter sequence pulls position back to its last entry:
        // position 3 with a new sequence of two pages becomes 1.
        if (position >= count) {
            position = count - 1;
        }
        backButton.setEnabled(position > 0);
        nextButton.setEnabled(position < count - 1);
        // Enter triggers Next until the last page of the sequence, then Finish.
        getRootPane().setDefaultButton(position < count - 1 ? nextButton : finishButton);
    }

    private void cancel() {
        wizard.cancel();
        dispose();
    }

    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();
        if (src == backButton) {
            position--;
            showPage();
        } else if (src == nextButton) {
            // The sequence is recomputed before advancing, so the choices on the page being left
            // decide which page comes next.
            wizard.updateCurrentPages();
            position++;
            showPage();
        } else if (src == finishButton) {
            try {
                wizard.finish();
            } catch (BaseWizardException ex) {
                JOptionPane.showMessageDialog(this, ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
                // Returning here keeps the dialog open and leaves the stored options unchanged.
                return;
            }
            BaseState s = wizard.getBaseState();
            if (s != null) {
                s.saveState(STATE_NAME);
            }
            dispose();
        } else if (src == cancelButton) {
            cancel();
        } else if (src == helpButton) {
            HelpViewer.getHelpViewer().showHelp(this, wizard.getDialogHelpId());
        }
    }
}
