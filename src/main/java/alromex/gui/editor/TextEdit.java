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

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Editor of the comment (SGF property C) of the current node.
 * The comment is stored when editing stops or the editor loses the focus.
 */
public class TextEdit extends JPanel implements StopEditListener, GameChangeListener {

    private GameView gameView;
    private Game game;
    /** Node whose comment is shown. */
    private Node node;
    private final JLabel titleLabel = new JLabel();
    private final JTextArea textArea = new JTextArea(5, 20);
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
     * Create the comment editor.
     */
    public TextEdit() {
        setLayout(new BorderLayout());
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        add(titleLabel, BorderLayout.NORTH);
        add(new JScrollPane(textArea), BorderLayout.CENTER);
        textArea.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                store();
            }
        });
    }

    /**
     * Set the title shown above the editor.
     * @param title title text
     */
    public void setTitle(String title) {
        titleLabel.setText(title);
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
                : EditUtil.getText(node.getFamilyValue(FamilyComment.getFamilyComment()), true, "C");
        textArea.setText(txt == null ? "" : txt);
        textArea.setCaretPosition(0);
        textArea.setEnabled(node != null);
    }

    /**
     * Store the edited comment into the node.
     */
    void store() {
        if (node == null || gameView == null || node.getParent() == null) {
            return;
        }
        EditUtil.storeText(gameView, node, FamilyComment.getFamilyComment(), true, "C", textArea.getText());
    }

    /**
     * Focus the comment text.
     */
    public void requestFocus() {
        textArea.requestFocus();
    }

    public void editingStopped(StopEditEvent evt) {
        store();
    }

    public void gameModified(GameChangeEvent evt) {
        if (!textArea.hasFocus()) {
            showNode();
        }
    }
}
