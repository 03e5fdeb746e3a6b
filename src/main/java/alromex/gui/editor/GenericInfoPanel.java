package alromex.gui.editor;

import alromex.gui.GameView;
import alromex.gui.GuiUtil;
import alromex.gui.view.FormattedProperty;
import alromex.sgf.FamilyValue;
import alromex.sgf.Game;
import alromex.sgf.GameChangeEvent;
import alromex.sgf.GameChangeListener;
import alromex.sgf.Node;
import alromex.sgf.parser.GenericPropertyFamily;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Side panel part showing the values of one property family in the
 * current node, with a button opening the family's editor. The panel is
 * hidden while the current node has no value of the family (always, if
 * no family is set).
 */
public class GenericInfoPanel extends JPanel implements GameChangeListener {

    private GameView gameView;
    private Game game;
    private GenericPropertyFamily source;
    private final JLabel titleLabel = new JLabel();
    final JButton editButton = new JButton();
    private final JPanel infoPanel = new JPanel(new GridBagLayout());
    private final PropertyChangeListener viewListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            String p = evt.getPropertyName();
            if (p.equals(GameView.PROPERTY_GAME)) {
                setGame(gameView.getGame());
                updateInfo();
            } else if (p.equals(GameView.PROPERTY_CURRENT_NODE)) {
                updateInfo();
            }
        }
    };

    /**
     * Create the panel without a family.
     */
    public GenericInfoPanel() {
        setOpaque(false);
        setLayout(new BorderLayout());
        JPanel header = new JPanel(new BorderLayout());
        header.setOpaque(false);
        header.add(titleLabel, BorderLayout.CENTER);
        header.add(editButton, BorderLayout.EAST);
        editButton.setRequestFocusEnabled(false);
        editButton.setToolTipText(EditUtil.getString("EDIT_PROPERTIES"));
        editButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                editValue();
            }
        });
        infoPanel.setOpaque(false);
        add(header, BorderLayout.NORTH);
        add(infoPanel, BorderLayout.CENTER);
        setVisible(false);
    }

    /**
     * Set the property family shown.
     * @param fam family or null
     */
    public void setObjectSource(GenericPropertyFamily fam) {
        source = fam;
        updateInfo();
    }

    /**
     * Set the title of the panel.
     * @param title title text
     */
    public void setTitle(String title) {
        titleLabel.setText(title);
    }

    /**
     * Set the game view whose current node is shown.
     * @param gv game view or null
     */
    public void setGameView(GameView gv) {
        if (gameView != null) {
            gameView.removePropertyChangeListener(viewListener);
        }
        gameView = gv;
        if (gameView != null) {
            gameView.addPropertyChangeListener(viewListener);
            editButton.setIcon(EditorWindowFactory.getEditorWindowFactory().getEditIcon(gv, source, null));
        }
        setGame(gv != null ? gv.getGame() : null);
        updateInfo();
    }

    private void setGame(Game g) {
        if (game != null) {
            game.removeGameChangeListener(this);
        }
        game = g;
        if (game != null) {
            game.addGameChangeListener(this);
        }
    }

    public void gameModified(GameChangeEvent evt) {
        updateInfo();
    }

    /**
     * Value of the family in the current node.
     * @return value or null
     */
    FamilyValue getCurrentValue() {
        if (source == null || gameView == null || gameView.getCurrentNode() == null) {
            return null;
        }
        return gameView.getCurrentNode().getFamilyValue(source);
    }

    /**
     * Show the value of the current node.
     */
    void updateInfo() {
        FamilyValue val = getCurrentValue();
        setVisible(val != null);
        if (val == null) {
            return;
        }
        FormattedProperty fp = new FormattedProperty(null, null);
        fp.addExcluding(new String[0], val.getTextValues());
        fp.addExcluding(new String[0], val.getLongValues());
        showRows(fp);
    }

    /**
     * Show name/value rows.
     * @param fp formatted values
     */
    void showRows(FormattedProperty fp) {
        infoPanel.removeAll();
        for (int ct = 0; ct < fp.size(); ct++) {
            String[] v = fp.get(ct);
            GridBagConstraints c = new GridBagConstraints();
            c.gridy = ct;
            c.anchor = GridBagConstraints.NORTHEAST;
            c.insets = new Insets(0, 4, 0, 2);
            JLabel name = new JLabel(v[0] + ":");
            name.setFont(name.getFont().deriveFont(Font.PLAIN));
            infoPanel.add(name, c);
            c.anchor = GridBagConstraints.NORTHWEST;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 1.0;
            infoPanel.add(new JLabel("<html>" + GuiUtil.encodeHTMLString(v[1], true, true)), c);
        }
        revalidate();
        repaint();
    }

    /**
     * Open the editor of the family for the current node.
     */
    void editValue() {
        Node node = gameView.getCurrentNode();
        EditorWindowFactory.getEditorWindowFactory().editProperty(gameView, node, source, getCurrentValue());
    }
}
