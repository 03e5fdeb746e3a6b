package alromex.gui.editor;

import javax.swing.JPanel;

/**
 * One page of a wizard, see {@link BaseWizardState}.
 */
public class BaseWizardPage extends JPanel {
}
