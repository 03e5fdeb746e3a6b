package alromex.gui.editor;

import alromex.gui.GameView;
import alromex.sgf.Game;
import alromex.sgf.GameChangeEvent;
import alromex.sgf.GameChangeListener;
import alromex.sgf.Node;
import alromex.sgf.StopEditEvent;
import alromex.sgf.StopEditListener;
import alromex.sgf.property.FamilyComment;

import java.awt.BorderLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Editor of the name (SGF property N) of the current node.
 * The name is stored when editing stops or the field loses the focus.
 */
public class NodeNamePanel extends JPanel implements StopEditListener, GameChangeListener {

    private GameView gameView;
    private Game game;
    /** Node whose name is shown. */
    private Node node;
    private final JTextField nameField = new JTextField();
    private final PropertyChangeListener viewListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            String p = evt.getPropertyName();
            if (p.equals(GameView.PROPERTY_CURRENT_NODE) || p.equals(GameView.PROPERTY_GAME)) {
                setGame(gameView.getGame());
                showNode();
            }
        }
    };

    /**
     * Create the name editor.
     */
    public NodeNamePanel() {
        setOpaque(false);
        setLayout(new BorderLayout());
        add(nameField, BorderLayout.CENTER);
        nameField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                store();
            }
        });
    }

    /**
     * Set the game view whose current node is edited.
     * @param gv game view or null
     */
    public void setGameView(GameView gv) {
        if (gameView != null) {
            store();
            gameView.removePropertyChangeListener(viewListener);
            gameView.removeStopEditListener(this);
        }
        gameView = gv;
        if (gameView != null) {
            gameView.addPropertyChangeListener(viewListener);
            gameView.addStopEditListener(this);
        }
        setGame(gv != null ? gv.getGame() : null);
        showNode();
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

    private void showNode() {
        node = gameView != null ? gameView.getCurrentNode() : null;
        String name = node == null ? null
                : EditUtil.getText(node.getFamilyValue(FamilyComment.getFamilyComment()), false, "N");
        nameField.setText(name == null ? "" : name);
        nameField.setEnabled(node != null);
    }

    /**
     * Store the edited name into the node.
     */
    void store() {
        if (node == null || gameView == null || node.getParent() == null) {
            return;
        }
        EditUtil.storeText(gameView, node, FamilyComment.getFamilyComment(), false, "N", nameField.getText().trim());
    }

    public void editingStopped(StopEditEvent evt) {
        store();
    }

    public void gameModified(GameChangeEvent evt) {
        if (!nameField.hasFocus()) {
            showNode();
        }
    }
}
