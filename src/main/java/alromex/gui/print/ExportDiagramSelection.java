package alromex.gui.print;

import alromex.gui.GameView;
import alromex.gui.Utilities;
import alromex.sgf.SGFFile;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Choice of what is printed or exported: the range (whole game, current
 * diagram, current line, all games of the file) and the content (diagrams,
 * comments). Fires the property {@link #PROPERTY_SELECTION_STATE} when the
 * choice changes.
 */
public class ExportDiagramSelection extends JPanel {

    /** Property fired with the new {@link ExportSelectionState}. */
    public static final String PROPERTY_SELECTION_STATE = "SelectionState";

    private JRadioButton gameButton = new JRadioButton(text("PRINT_SEL_GAME"));
    private JRadioButton currentButton = new JRadioButton(text("PRINT_SEL_CURRENT"));
    private JRadioButton pathButton = new JRadioButton(text("PRINT_SEL_PATH"));
    private JRadioButton fileButton = new JRadioButton(text("PRINT_SEL_FILE"));
    private JCheckBox diagramBox = new JCheckBox(text("PRINT_SEL_DIAGRAMS"));
    private JCheckBox commentBox = new JCheckBox(text("PRINT_SEL_COMMENTS"));

    /** Create the choice with the default selection. */
    public ExportDiagramSelection() {
        super(new GridLayout(0, 1));
        ButtonGroup group = new ButtonGroup();
        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                firePropertyChange(PROPERTY_SELECTION_STATE, null, getSelectionState());
            }
        };
        AbstractButton[] all = { gameButton, currentButton, pathButton, fileButton, diagramBox, commentBox };
        for (int ct = 0; ct < all.length; ct++) {
            if (all[ct] instanceof JRadioButton) {
                group.add(all[ct]);
            }
            all[ct].addActionListener(l);
            add(all[ct]);
        }
        setSelectionState(new ExportSelectionState());
    }

    private static String text(String key) {
        return Utilities.getString(key);
    }

    /**
     * Enable the ranges the view and file offer.
     * @param gv view giving the current node and line, may be null
     * @param f file of the game, may be null
     */
    public void setSelectionOptions(GameView gv, SGFFile f) {
        currentButton.setEnabled(gv != null);
        pathButton.setEnabled(gv != null);
        fileButton.setEnabled(f != null && f.getGameCount() > 1);
        if (!currentButton.isEnabled() && currentButton.isSelected() || !pathButton.isEnabled() && pathButton.isSelected()
                || !fileButton.isEnabled() && fileButton.isSelected()) {
            gameButton.setSelected(true);
        }
    }

    /** @return the chosen selection */
    public ExportSelectionState getSelectionState() {
        return new ExportSelectionState(gameButton.isSelected(), currentButton.isSelected(), pathButton.isSelected(),
                fileButton.isSelected(), diagramBox.isSelected(), commentBox.isSelected());
    }

    /** @param s selection to show */
    public void setSelectionState(ExportSelectionState s) {
        gameButton.setSelected(s.isGame());
        currentButton.setSelected(s.isCurrent());
        pathButton.setSelected(s.isPath());
        fileButton.setSelected(s.isFile());
        diagramBox.setSelected(s.isDiagrams());
        commentBox.setSelected(s.isComments());
    }
}
