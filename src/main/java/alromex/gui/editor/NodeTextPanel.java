package alromex.gui.editor;

import alromex.gui.GameView;
import alromex.sgf.Game;
import alromex.sgf.GameChangeEvent;
import alromex.sgf.GameChangeListener;
import alromex.sgf.Node;
import alromex.sgf.StopEditEvent;
import alromex.sgf.StopEditListener;
import alromex.sgf.property.FamilyComment;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

/**
 * Editor of one text property of the comment family in the current node.
 * The text is stored when editing stops or the text component loses the focus.
 */
public abstract class NodeTextPanel extends JPanel implements StopEditListener, GameChangeListener {

    private GameView gameView;
    private Game game;
    /** Node whose text is shown. */
    private Node node;
    /** Text component edited. */
    private final JTextComponent text;
    /** True for a long (multi-line) property. */
    private final boolean longValue;
    /** Property id. */
    private final String key;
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
     * Create the editor of a property; the subclass lays out the component.
     * @param text text component edited
     * @param longValue true for a long (multi-line) property, shown from its start and stored untrimmed
     * @param key property id
     */
    protected NodeTextPanel(JTextComponent text, boolean longValue, String key) {
        this.text = text;
        this.longValue = longValue;
        this.key = key;
        text.addFocusListener(new FocusAdapter() {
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
        String txt = node == null ? null
                : EditUtil.getText(node.getFamilyValue(FamilyComment.getFamilyComment()), longValue, key);
        text.setText(txt == null ? "" : txt);
        if (longValue) {
            text.setCaretPosition(0);
        }
        text.setEnabled(node != null);
    }

    /**
     * Store the edited text into the node.
     */
    void store() {
        if (node == null || gameView == null || node.getParent() == null) {
            return;
        }
        String txt = text.getText();
        EditUtil.storeText(gameView, node, FamilyComment.getFamilyComment(), longValue, key, longValue ? txt : txt.trim());
    }

    public void editingStopped(StopEditEvent evt) {
        store();
    }

    public void gameModified(GameChangeEvent evt) {
        if (!text.hasFocus()) {
            showNode();
        }
    }
}
