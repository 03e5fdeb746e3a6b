package alromex.gui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import alromex.gui.DetailPane;
import alromex.gui.GameView;
import alromex.sgf.FamilyValue;
import alromex.sgf.Game;
import alromex.sgf.Node;
import alromex.sgf.property.FamilyInfo;

import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * Comment, node name and game information edited in the side panel
 * editors reach the SGF written.
 */
public class NodeTextEditTest {

    /** A comment typed in the side panel is stored when editing stops; undo removes it. */
    @Test
    public void commentReachesSgf() throws Exception {
        GameView gv = new GameView();
        DetailPane te = new DetailPane();
        te.setGameView(gv);
        // Only the text is set. The comment is stored when the stop-edit event fires.
        EditTestUtil.find(te, JTextArea.class, 0).setText("Good shape");
        gv.fireStopEditEvent();
        Game g = gv.getGame();
        assertTrue(EditTestUtil.sgf(g).contains("C[Good shape]"));
        // Moving to the location undo returns refreshes the side panel, which the last assertion
        // checks.
        gv.setCurrentLocation(g.editUndo());
        assertFalse(EditTestUtil.sgf(g).contains("C["));
        assertEquals("", EditTestUtil.find(te, JTextArea.class, 0).getText());
    }

    /** The node name is stored next to the comment; clearing it removes it. */
    @Test
    public void nodeNameReachesSgf() throws Exception {
        GameView gv = new GameView();
        NodeNamePanel np = new NodeNamePanel();
        np.setGameView(gv);
        JTextField f = EditTestUtil.find(np, JTextField.class, 0);
        f.setText("Joseki");
        gv.fireStopEditEvent();
        assertTrue(EditTestUtil.sgf(gv.getGame()).contains("N[Joseki]"));
        f.setText("");
        gv.fireStopEditEvent();
        // Clearing the name removes the property instead of writing an empty N[].
        assertFalse(EditTestUtil.sgf(gv.getGame()).contains("N["));
    }

    /** A game information field edited in the editor panel is written. */
    @Test
    public void gameInfoReachesSgf() throws Exception {
        GameView gv = new GameView();
        Node root = gv.getGame().getRootNode();
        FamilyValue val = EditUtil.createValue(FamilyInfo.getFamilyInfo());
        EditorWindowFactory.TextValuePanel p = new EditorWindowFactory.TextValuePanel(FamilyInfo.getFamilyInfo(), val);
        p.putNewValue(val);
        // EV and PB: the fields follow FormattedProperty.listLongInfo
        EditTestUtil.find(p, JTextField.class, 1).setText("Honinbo");
        EditTestUtil.find(p, JTextField.class, 5).setText("Shusaku");
        // applyToValue moves the field texts into the value, which storeValue writes to the root.
        EditUtil.storeValue(gv, root, FamilyInfo.getFamilyInfo(), (FamilyValue) p.applyToValue(val));
        String s = EditTestUtil.sgf(gv.getGame());
        assertTrue(s, s.contains("EV[Honinbo]") && s.contains("PB[Shusaku]"));
    }
}
