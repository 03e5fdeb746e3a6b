package alromex.gui.print.wizard;

import alromex.gui.Utilities;
import alromex.gui.editor.BaseWizardPage;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Wizard page choosing where diagrams start: in the main line every few
 * moves or after given move numbers, at set-up positions, in variations,
 * and what happens to the diagrams already in the games. Fires the
 * property "userSelections" on each change.
 */
public class PrintInitialPage extends BaseWizardPage implements ActionListener,
		ChangeListener, DocumentListener
{
	private static final String BUNDLE = "alromex/text/WizardText";

	private JCheckBox gameBox = box("PRINTWIZARD_ADD_GAME");
	private JCheckBox setupBox = box("PRINTWIZARD_ADD_SETUP");
	private JCheckBox variationBox = box("PRINTWIZARD_ADD_VARIATION");
	private JCheckBox recurseBox = box("PRINTWIZARD_RECURSE");
	private JCheckBox sequenceBox = box("PRINTWIZARD_USE_SEQUENCE");
	private JSpinner moveLimit = new JSpinner(new SpinnerNumberModel(50, 1, 999, 1));
	private JSpinner diagramLimit = new JSpinner(new SpinnerNumberModel(2, 0, 99, 1));
	private JTextField sequenceField = new JTextField(24);
	private JRadioButton[] oldButtons = new JRadioButton[OldDiagrams.values().length];
	private JLabel oldLabel = new JLabel(Utilities.getString(BUNDLE, "PRINTWIZARD_OLD_CAP"));

	public PrintInitialPage()
	{
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		Box b = Box.createVerticalBox();
		b.add(row(new JLabel(Utilities.getString(BUNDLE, "PRINTWIZARD_INITIAL_CAP"))));
		b.add(row(gameBox));
		b.add(row(new JLabel(Utilities.getString(BUNDLE, "PRINTWIZARD_MOVE_LIMIT")), moveLimit));
		b.add(row(sequenceBox));
		b.add(row(sequenceField));
		b.add(row(setupBox));
		b.add(row(variationBox));
		b.add(row(recurseBox));
		b.add(row(new JLabel(Utilities.getString(BUNDLE, "PRINTWIZARD_DIAGRAM_LIMIT")), diagramLimit));
		b.add(row(oldLabel));
		ButtonGroup group = new ButtonGroup();
		for (OldDiagrams o : OldDiagrams.values())
		{
			JRadioButton r = new JRadioButton(Utilities.getString(BUNDLE, "PRINTWIZARD_OLD_" + o.name()));
			r.addActionListener(this);
			group.add(r);
			oldButtons[o.ordinal()] = r;
			b.add(row(r));
		}
		oldButtons[0].setSelected(true);
		add(b, BorderLayout.NORTH);
		moveLimit.addChangeListener(this);
		diagramLimit.addChangeListener(this);
		sequenceField.getDocument().addDocumentListener(this);
		// the defaults of PrintWizardState.State, shown when no options are stored
		setGameStartNro(new int[] { 0, 50, 100, 150, 200, 250, 300, 350 });
		sequenceBox.setSelected(false);
		updateEnabled();
	}

	private JCheckBox box(String key)
	{
		JCheckBox c = new JCheckBox(Utilities.getString(BUNDLE, key), true);
		c.addActionListener(this);
		return c;
	}

	private static JPanel row(JComponent... c)
	{
		JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		for (JComponent x : c)
			p.add(x);
		return p;
	}

	private void updateEnabled()
	{
		boolean game = gameBox.isSelected();
		sequenceBox.setEnabled(game);
		sequenceField.setEnabled(game && sequenceBox.isSelected());
		moveLimit.setEnabled(game && !sequenceBox.isSelected() || variationBox.isSelected());
		boolean var = variationBox.isEnabled() && variationBox.isSelected();
		diagramLimit.setEnabled(var);
	}

	private void changed()
	{
		updateEnabled();
		firePropertyChange("userSelections", null, this);
	}

	public void actionPerformed(ActionEvent e)
	{
		changed();
	}

	public void stateChanged(ChangeEvent e)
	{
		changed();
	}

	public void insertUpdate(DocumentEvent e)
	{
		changed();
	}

	public void removeUpdate(DocumentEvent e)
	{
		changed();
	}

	public void changedUpdate(DocumentEvent e)
	{
	}

	public boolean getAddGameDiagram()
	{
		return gameBox.isSelected();
	}

	public void setAddGameDiagram(boolean add)
	{
		gameBox.setSelected(add);
		updateEnabled();
	}

	public boolean getAddSetupDiagram()
	{
		return setupBox.isSelected();
	}

	public void setAddSetupDiagram(boolean add)
	{
		setupBox.setSelected(add);
	}

	public boolean getVariationDiagram()
	{
		return variationBox.isSelected();
	}

	public void setVariationDiagram(boolean add)
	{
		variationBox.setSelected(add);
		updateEnabled();
	}

	public boolean getRecurseDiagram()
	{
		return recurseBox.isSelected();
	}

	public void setRecurseDiagram(boolean recurse)
	{
		recurseBox.setSelected(recurse);
	}

	public OldDiagrams getOldDiagramHandling()
	{
		for (OldDiagrams o : OldDiagrams.values())
		{
			if (oldButtons[o.ordinal()].isSelected())
				return o;
		}
		return OldDiagrams.REMOVE;
	}

	public void setOldDiagramHandling(OldDiagrams h)
	{
		oldButtons[h.ordinal()].setSelected(true);
	}

	/** Moves in one diagram. */
	public int getMoveLimit()
	{
		return (Integer) moveLimit.getValue();
	}

	public void setMoveLimit(int limit)
	{
		moveLimit.setValue(limit);
	}

	/**
	 * Number of variation diagrams at one move of a line above which the
	 * line gets a new diagram after them.
	 */
	public int getMoveDiagramLimit()
	{
		return (Integer) diagramLimit.getValue();
	}

	public void setMoveDiagramLimit(int limit)
	{
		diagramLimit.setValue(limit);
	}

	/** True when main line diagrams start after the listed move numbers. */
	public boolean isUseSequence()
	{
		return sequenceBox.isSelected();
	}

	public void setUseSequence(boolean use)
	{
		sequenceBox.setSelected(use);
		updateEnabled();
	}

	/**
	 * Move numbers after which main line diagrams start, in increasing
	 * order; 0 starts one at the beginning. Never empty.
	 */
	public int[] getGameStartNro()
	{
		ArrayList<Integer> l = new ArrayList<Integer>();
		for (String s : sequenceField.getText().split("[^0-9]+"))
		{
			if (s.length() > 0 && s.length() < 6)
				l.add(Integer.valueOf(s));
		}
		if (l.isEmpty())
			l.add(0);
		int[] nro = new int[l.size()];
		for (int ct = 0; ct < nro.length; ct++)
			nro[ct] = l.get(ct);
		return nro;
	}

	/** Show move numbers; negative numbers are unused places and skipped. */
	public void setGameStartNro(int[] nro)
	{
		StringBuilder sb = new StringBuilder();
		for (int n : nro)
		{
			if (n < 0)
				continue;
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(n);
		}
		sequenceField.setText(sb.toString());
	}

	public void enableVariationDiagram(boolean enable)
	{
		variationBox.setEnabled(enable);
		updateEnabled();
	}

	public void enableRecurseDiagram(boolean enable)
	{
		recurseBox.setEnabled(enable);
	}

	/** Allow the choice of the old diagrams' handling (only when there are some). */
	public void enableOldDiagramHandling(boolean enable)
	{
		oldLabel.setEnabled(enable);
		for (JRadioButton r : oldButtons)
			r.setEnabled(enable);
	}

	/** Set the kind of games; the page is the same for each kind. */
	public void setGameType(GameType type)
	{
	}
}
