/*
 * Builds a single text page from the wizard text bundle, laid out like the other wizard pages: a
 * 12 pixel empty border with the label at the top.
 */
package alromex.gui.print.wizard;

import alromex.gui.Utilities;
import alromex.gui.editor.BaseWizardPage;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * Last page of the diagram wizard: tells what "Finish" does.
 */
public class PrintLastPage extends BaseWizardPage
{
	public PrintLastPage()
	{
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		add(new JLabel(Utilities.getString("alromex/text/WizardText", "PRINTWIZARD_LAST_TEXT")),
				BorderLayout.NORTH);
	}
}
