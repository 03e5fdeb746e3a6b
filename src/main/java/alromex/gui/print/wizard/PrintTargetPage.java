/*
 * Three radio buttons in one group pick the target, and a file list with add and remove buttons is
 * usable only while the files choice is selected. Every button reports to actionPerformed, which
 * edits the list for add or remove and then refreshes which file controls are enabled. The setters
 * and enableCollection fall back to the current game when the chosen target is cleared or made
 * unavailable. The game type is only stored and returned.
 */
package alromex.gui.print.wizard;

import alromex.gui.Utilities;
import alromex.gui.editor.BaseWizardPage;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Wizard page choosing the games the diagrams are added to: the current
 * game, all games of the current collection or the games of a list of
 * files.
 */
public class PrintTargetPage extends BaseWizardPage implements ActionListener
{
	private static final String BUNDLE = "alromex/text/WizardText";

	/**
	 * Selected from the start, so the group always has one choice; it is also the fallback
	 * whenever another choice is cleared.
	 */
	private JRadioButton currentButton = new JRadioButton(Utilities.getString(BUNDLE,
			"PRINTWIZARD_TARGET_CURRENT"), true);
	private JRadioButton collectionButton = new JRadioButton(Utilities.getString(BUNDLE,
			"PRINTWIZARD_TARGET_COLLECTION"));
	private JRadioButton filesButton = new JRadioButton(Utilities.getString(BUNDLE,
			"PRINTWIZARD_TARGET_FILES"));
	/**
	 * Holds file paths as strings.
	 */
	private DefaultListModel<String> fileModel = new DefaultListModel<String>();
	private JList<String> fileList = new JList<String>(fileModel);
	private JButton addButton = new JButton(Utilities.getString(BUNDLE, "PRINTWIZARD_FILE_ADD"));
	private JButton removeButton = new JButton(Utilities.getString(BUNDLE, "PRINTWIZARD_FILE_REMOVE"));
	private GameType gameType = GameType.GAME_SET;

	public PrintTargetPage()
	{
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		ButtonGroup group = new ButtonGroup();
		Box top = Box.createVerticalBox();
		top.add(new JLabel(Utilities.getString(BUNDLE, "PRINTWIZARD_TARGET_CAP")));
		// One group makes the choices exclusive.
		for (JRadioButton b : new JRadioButton[] { currentButton, collectionButton, filesButton })
		{
			group.add(b);
			b.addActionListener(this);
			top.add(b);
		}
		add(top, BorderLayout.NORTH);
		add(new JScrollPane(fileList), BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttons.add(addButton);
		buttons.add(removeButton);
		addButton.addActionListener(this);
		removeButton.addActionListener(this);
		add(buttons, BorderLayout.SOUTH);
		// Starts with the file controls disabled, since the current game is selected.
		updateEnabled();
	}

	private void updateEnabled()
	{
		boolean files = filesButton.isSelected();
		fileList.setEnabled(files);
		addButton.setEnabled(files);
		removeButton.setEnabled(files);
	}

	/**
	 * Radio button clicks only reach the final refresh.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == addButton)
		{
			JFileChooser fc = new JFileChooser();
			fc.setMultiSelectionEnabled(true);
			fc.setFileFilter(new FileNameExtensionFilter("SGF", "sgf"));
			if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			{
				for (File f : fc.getSelectedFiles())
				{
					// A path already listed is not added again; setFileNames does not check this.
					if (!fileModel.contains(f.getPath()))
						fileModel.addElement(f.getPath());
				}
			}
		}
		else if (e.getSource() == removeButton)
		{
			int[] sel = fileList.getSelectedIndices();
			// Removes from the highest index down, because removing a lower one first shifts the
			// later ones: with {1, 3} selected, index 3 goes, then index 1.
			for (int ct = sel.length - 1; ct >= 0; ct--)
				fileModel.remove(sel[ct]);
		}
		updateEnabled();
	}

	/** True when the diagrams go to the current game only. */
	public boolean isCurrentSelected()
	{
		return currentButton.isSelected();
	}

	/** True when the diagrams go to all games of the current collection. */
	public boolean isCollectionSelected()
	{
		return collectionButton.isSelected();
	}

	/**
	 * Selecting is ignored while the collection is disabled. Clearing acts only when the
	 * collection is selected, so a files choice stays. The refresh is called explicitly because
	 * setSelected fires no action event.
	 */
	public void setCollectionSelected(boolean sel)
	{
		if (sel && collectionButton.isEnabled())
			collectionButton.setSelected(true);
		else if (!sel && collectionButton.isSelected())
			currentButton.setSelected(true);
		updateEnabled();
	}

	/** True when the diagrams go to the games of the listed files. */
	public boolean isFilesSelected()
	{
		return filesButton.isSelected();
	}

	/**
	 * Unlike the collection choice, no enabled check is made here.
	 */
	public void setFilesSelected(boolean sel)
	{
		if (sel)
			filesButton.setSelected(true);
		else if (filesButton.isSelected())
			currentButton.setSelected(true);
		updateEnabled();
	}

	/** Names of the listed files. */
	public String[] getFileNames()
	{
		String[] names = new String[fileModel.size()];
		// An empty list gives an empty array.
		fileModel.copyInto(names);
		return names;
	}

	public void setFileNames(String[] names)
	{
		fileModel.clear();
		// A null array leaves the list empty.
		if (names != null)
		{
			for (String n : names)
				fileModel.addElement(n);
		}
	}

	public GameType getGameType()
	{
		return gameType;
	}

	public void setGameType(GameType type)
	{
		gameType = type;
	}

	/**
	 * Allow or forbid choosing the whole collection (it is forbidden when
	 * the collection holds one game only).
	 */
	public void enableCollection(boolean enable)
	{
		collectionButton.setEnabled(enable);
		// Keeps the selection off a disabled choice by moving it to the current game.
		if (!enable && collectionButton.isSelected())
			currentButton.setSelected(true);
		updateEnabled();
	}
}
