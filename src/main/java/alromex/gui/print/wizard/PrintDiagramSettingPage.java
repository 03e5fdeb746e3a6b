package alromex.gui.print.wizard;

import alromex.gui.Utilities;
import alromex.gui.editor.BaseWizardPage;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Wizard page setting the titles, move ranges, numbering and export names
 * of the main line and variation diagrams. Titles may hold the variables
 * of {@link alromex.gui.view.SgfText#formatTitle}. Fires the property
 * "userSelections" on each change.
 */
public class PrintDiagramSettingPage extends BaseWizardPage implements ActionListener,
		DocumentListener
{
	private static final String BUNDLE = "alromex/text/WizardText";

	private JCheckBox gameTitleBox = box("PRINTWIZARD_GAME_TITLE");
	private JTextField gameTitle = field();
	private JCheckBox gameRangeBox = box("PRINTWIZARD_GAME_RANGE");
	private JLabel gameExportLabel = new JLabel(Utilities.getString(BUNDLE, "PRINTWIZARD_EXPORT_NAME"));
	private JTextField gameExport = field();
	private JCheckBox varTitleBox = box("PRINTWIZARD_VARIATION_TITLE");
	private JTextField varTitle = field();
	private JCheckBox varRangeBox = box("PRINTWIZARD_VARIATION_RANGE");
	private JCheckBox varFrom1Box = box("PRINTWIZARD_VARIATION_FROM1");
	private JLabel varExportLabel = new JLabel(Utilities.getString(BUNDLE, "PRINTWIZARD_EXPORT_NAME"));
	private JTextField varExport = field();
	private JCheckBox delayBox = box("PRINTWIZARD_DELAY_REPLACE");

	public PrintDiagramSettingPage()
	{
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		Box b = Box.createVerticalBox();
		b.add(row(new JLabel(Utilities.getString(BUNDLE, "PRINTWIZARD_SETTING_CAP"))));
		b.add(row(gameTitleBox, gameTitle));
		b.add(row(gameRangeBox));
		b.add(row(gameExportLabel, gameExport));
		b.add(row(varTitleBox, varTitle));
		b.add(row(varRangeBox));
		b.add(row(varFrom1Box));
		b.add(row(varExportLabel, varExport));
		b.add(row(delayBox));
		b.add(row(new JLabel(Utilities.getString(BUNDLE, "PRINTWIZARD_TITLE_VARIABLES"))));
		add(b, BorderLayout.NORTH);
		// the defaults of PrintWizardState.State, shown when no options are stored
		gameTitle.setText(Utilities.getString(BUNDLE, "PRINTWIZARD_TITLE_DEFAULT"));
		varTitle.setText(Utilities.getString(BUNDLE, "PRINTWIZARD_VARIATION_TITLE_DEFAULT"));
		delayBox.setSelected(false);
		varRangeBox.setSelected(false);
		varFrom1Box.setSelected(false);
	}

	private JCheckBox box(String key)
	{
		JCheckBox c = new JCheckBox(Utilities.getString(BUNDLE, key), true);
		c.addActionListener(this);
		return c;
	}

	private JTextField field()
	{
		JTextField f = new JTextField(20);
		f.getDocument().addDocumentListener(this);
		return f;
	}

	private static JPanel row(JComponent... c)
	{
		JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		for (JComponent x : c)
			p.add(x);
		return p;
	}

	private void changed()
	{
		gameTitle.setEnabled(gameTitleBox.isEnabled() && gameTitleBox.isSelected());
		varTitle.setEnabled(varTitleBox.isEnabled() && varTitleBox.isSelected());
		firePropertyChange("userSelections", null, this);
	}

	public void actionPerformed(ActionEvent e)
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

	public boolean isAddGameTitle()
	{
		return gameTitleBox.isSelected();
	}

	public void setAddGameTitle(boolean add)
	{
		gameTitleBox.setSelected(add);
		gameTitle.setEnabled(gameTitleBox.isEnabled() && add);
	}

	/** Title of main line diagrams, with variables. */
	public String getGameTitle()
	{
		return gameTitle.getText();
	}

	public void setGameTitle(String title)
	{
		gameTitle.setText(title);
	}

	/** True when main line diagrams show their move range. */
	public boolean isGameRange()
	{
		return gameRangeBox.isSelected();
	}

	public void setGameRange(boolean range)
	{
		gameRangeBox.setSelected(range);
	}

	public boolean isAddVariationTitle()
	{
		return varTitleBox.isSelected();
	}

	public void setAddVariationTitle(boolean add)
	{
		varTitleBox.setSelected(add);
		varTitle.setEnabled(varTitleBox.isEnabled() && add);
	}

	/** Title of variation diagrams, with variables. */
	public String getVariationTitle()
	{
		return varTitle.getText();
	}

	public void setVariationTitle(String title)
	{
		varTitle.setText(title);
	}

	/** True when variation diagrams show their move range. */
	public boolean isVariationRange()
	{
		return varRangeBox.isSelected();
	}

	public void setVariationRange(boolean range)
	{
		varRangeBox.setSelected(range);
	}

	/** True when the moves of a variation are numbered from 1. */
	public boolean isVariationFrom1()
	{
		return varFrom1Box.isSelected();
	}

	public void setVariationFrom1(boolean from1)
	{
		varFrom1Box.setSelected(from1);
	}

	/** True when the title variables are kept and replaced when printing. */
	public boolean isDelayReplaceVars()
	{
		return delayBox.isSelected();
	}

	public void setDelayReplaceVars(boolean delay)
	{
		delayBox.setSelected(delay);
	}

	/** Export file name of main line diagrams. */
	public String getDiagramExportName()
	{
		return gameExport.getText();
	}

	public void setDiagramExportName(String name)
	{
		gameExport.setText(name);
	}

	/** Export file name of variation diagrams. */
	public String getVariationExportName()
	{
		return varExport.getText();
	}

	public void setVariationExportName(String name)
	{
		varExport.setText(name);
	}

	/** Set the kind of games; the page is the same for each kind. */
	public void setGameType(GameType type)
	{
	}

	/** Allow the main line settings (only when the main line gets diagrams). */
	public void enableGameSettings(boolean enable)
	{
		for (JComponent c : new JComponent[] { gameTitleBox, gameRangeBox, gameExportLabel, gameExport })
			c.setEnabled(enable);
		gameTitle.setEnabled(enable && gameTitleBox.isSelected());
	}

	/** Allow the variation settings (only when variations get diagrams). */
	public void enableVariationSettings(boolean enable)
	{
		for (JComponent c : new JComponent[] { varTitleBox, varRangeBox, varFrom1Box, varExportLabel,
				varExport })
			c.setEnabled(enable);
		varTitle.setEnabled(enable && varTitleBox.isSelected());
	}
}
