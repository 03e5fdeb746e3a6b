package alromex.gui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import alromex.gui.GameView;
import alromex.sgf.Game;
import alromex.sgf.Node;
import alromex.sgf.property.ValueFigure;
import alromex.sgf.view.DiagramElements;

import org.junit.Test;

/**
 * Diagram settings of a node edited through the dialog panels.
 */
public class DiagramElementsTest {

    /** Unticking "coordinates" is stored in the node's figure and can be undone. */
    @Test
    public void elementChangeStoredInFigure() throws Exception {
        GameView gv = new GameView();
        Game g = gv.getGame();
        Node root = g.getRootNode();
        // A figure at the root gives the panels something to edit.
        g.editModifyProperty(root, new ValueFigure(true));
        // The initial value is read, not assumed, so the toggle is checked either way.
        boolean coord = root.getValueFigure().getElements().isCoordinates();
        String before = EditTestUtil.sgf(g);

        DiagramElementsPanel p = new DiagramElementsPanel();
        p.putNewValue(root.getValueFigure().getElements());
        EditTestUtil.button(p, "CF_PRINT_COORDINATES").doClick();
        // Stores through an edit of the game, which is what makes the undo below possible.
        EditorWindowFactory.getEditorWindowFactory().storeFigure(gv, root, p);

        assertEquals(!coord, root.getValueFigure().getElements().isCoordinates());
        assertNotEquals(before, EditTestUtil.sgf(g));
        g.editUndo();
        assertEquals(coord, root.getValueFigure().getElements().isCoordinates());
    }

    /** With several values, differing settings stay as they are in each value. */
    @Test
    public void mergedValuesKeepDifferences() {
        DiagramElements a = new DiagramElements(1);
        DiagramElements b = new DiagramElements(1);
        a.setCoordinates(true);
        b.setCoordinates(false);
        a.setTitle(false);
        b.setTitle(false);
        DiagramElementsPanel p = new DiagramElementsPanel();
        p.putNewValue(new DiagramElements[] {a, b});
        // Title is off in both values, so one click sets it in both. Coordinates differ and are
        // not touched.
        EditTestUtil.button(p, "CF_PRINT_TITLE").doClick(); // off -> on for all
        p.applyToValue(a);
        p.applyToValue(b);
        assertTrue(a.isCoordinates() && !b.isCoordinates());
        assertTrue(a.isTitle() && b.isTitle());
    }

    /** A start number entered in the numbering panel is stored in the figure. */
    @Test
    public void numberingStoredInFigure() {
        GameView gv = new GameView();
        Game g = gv.getGame();
        Node root = g.getRootNode();
        g.editModifyProperty(root, new ValueFigure(true));
        ValueFigure fig = new ValueFigure(true);
        // 51 shows that a stored start number comes from the panel, not from a default.
        fig.setNewNumber(51);
        MoveNumberingPanel p = new MoveNumberingPanel();
        p.putNewValue(fig);
        EditorWindowFactory.getEditorWindowFactory().storeFigure(gv, root, p);
        assertEquals(Integer.valueOf(51), root.getValueFigure().getNewNumber());
    }
}
