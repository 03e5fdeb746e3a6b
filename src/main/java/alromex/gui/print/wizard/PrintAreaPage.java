package alromex.gui.print.wizard;

import alromex.gui.Utilities;
import alromex.gui.editor.BaseWizardPage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Wizard page choosing the board area of the main line diagrams and of the
 * variation diagrams. Fires the property "guessAreas" on each change.
 */
public class PrintAreaPage extends BaseWizardPage implements ActionListener
{
	private static final String BUNDLE = "alromex/text/WizardText";

	/** Choices of the main line: all areas. */
	private JRadioButton[] mainButtons = new JRadioButton[3];
	/** Choices of the variations: FULL and GUESS. */
	private JRadioButton[] varButtons = new JRadioButton[2];
	private JLabel mainLabel = new JLabel(Utilities.getString(BUNDLE, "PRINTWIZARD_MAIN_AREA"));
	private JLabel varLabel = new JLabel(Utilities.getString(BUNDLE, "PRINTWIZARD_VAR_AREA"));

	public PrintAreaPage()
	{
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		Box b = Box.createVerticalBox();
		b.add(row(new JLabel(Utilities.getString(BUNDLE, "PRINTWIZARD_AREA_CAP"))));
		b.add(row(mainLabel));
		group(b, mainButtons);
		b.add(row(varLabel));
		group(b, varButtons);
		add(b, BorderLayout.NORTH);
		setMainArea(DiagramArea.FULL);
		setVarArea(DiagramArea.GUESS);
	}

	private void group(Box b, JRadioButton[] buttons)
	{
		ButtonGroup g = new ButtonGroup();
		for (int ct = 0; ct < buttons.length; ct++)
		{
			buttons[ct] = new JRadioButton(Utilities.getString(BUNDLE, "PRINTWIZARD_AREA_"
					+ DiagramArea.values()[ct].name()));
			buttons[ct].addActionListener(this);
			g.add(buttons[ct]);
			b.add(row(buttons[ct]));
		}
	}

	private static JPanel row(Component c)
	{
		JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		p.add(c);
		return p;
	}

	private void updateEnabled()
	{
		// one area for a line and its variations leaves no choice for variations
		boolean var = varLabel.isEnabled() && getMainArea() != DiagramArea.GUESS_SAME;
		for (JRadioButton r : varButtons)
			r.setEnabled(var);
	}

	public void actionPerformed(ActionEvent e)
	{
		updateEnabled();
		firePropertyChange("guessAreas", null, this);
	}

	private static DiagramArea get(JRadioButton[] buttons)
	{
		for (int ct = 0; ct < buttons.length; ct++)
		{
			if (buttons[ct].isSelected())
				return DiagramArea.values()[ct];
		}
		return DiagramArea.FULL;
	}

	/** Area of the main line diagrams. */
	public DiagramArea getMainArea()
	{
		return get(mainButtons);
	}

	public void setMainArea(DiagramArea area)
	{
		mainButtons[area.ordinal()].setSelected(true);
		updateEnabled();
	}

	/** Area of the variation diagrams: FULL or GUESS. */
	public DiagramArea getVarArea()
	{
		return get(varButtons);
	}

	public void setVarArea(DiagramArea area)
	{
		varButtons[Math.min(area.ordinal(), varButtons.length - 1)].setSelected(true);
	}

	/** Set the kind of games; the page is the same for each kind. */
	public void setGameType(GameType type)
	{
	}

	/** Allow the choice for the main line (only when it gets diagrams). */
	public void enableGuessGame(boolean enable)
	{
		mainLabel.setEnabled(enable);
		for (JRadioButton r : mainButtons)
			r.setEnabled(enable);
	}

	/** Allow the choice for variations (only when they get diagrams). */
	public void enableGuessVariation(boolean enable)
	{
		varLabel.setEnabled(enable);
		updateEnabled();
	}
}
