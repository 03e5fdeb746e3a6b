/*
 * Checks that a click on a board point in each edit mode writes the matching SGF property, that
 * undo and redo give back the exact SGF text, that a second click of the same kind removes the
 * property while other kinds add beside it, and how label auto increment moves the next label.
 * Each test takes a fresh GameView from view(), edits through EditUtil.editBoardPoint and compares
 * the game as EditTestUtil.sgf writes it.
 */
package alromex.gui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import alromex.gui.GameView;
import alromex.sgf.BoardPosition;
import alromex.sgf.Game;

import org.junit.Test;

/**
 * The board edit modes applied at a point through {@link EditUtil#editBoardPoint}.
 */
public class EditModeTest {

    /**
     * Column 3 and row 3, counted from zero, which the expected strings write as dd.
     */
    private static final BoardPosition DD = BoardPosition.getPosition(3, 3);

    /**
     * A new view for each use, so no edit or undo history carries over between cases; the mode is
     * set before the first click.
     */
    private GameView view(int mode) {
        GameView gv = new GameView();
        gv.setBoardEditMode(mode);
        return gv;
    }

    /** Each mode adds its property at the point; the undo action removes it, redo restores it. */
    @Test
    public void eachModeAddsAndUndoRestores() throws Exception {
        // Mode and the property text it must add; the label mode starts with A.
        Object[][] cases = {
            {GameView.EDITSUB_SETUP_SETBLACK, "AB[dd]"},
            {GameView.EDITSUB_SETUP_SETWHITE, "AW[dd]"},
            {GameView.EDITSUB_MARK_X, "MA[dd]"},
            {GameView.EDITSUB_MARK_CIRCLE, "CR[dd]"},
            {GameView.EDITSUB_MARK_TRIANGEL, "TR[dd]"},
            {GameView.EDITSUB_MARK_SQUARE, "SQ[dd]"},
            {GameView.EDITSUB_MARK_LABEL, "LB[dd:A]"},
            {GameView.EDITSUB_TERRITORY_BLACK, "TB[dd]"},
            {GameView.EDITSUB_TERRITORY_WHITE, "TW[dd]"},
        };
        for (Object[] c : cases) {
            GameView gv = view((Integer) c[0]);
            Game g = gv.getGame();
            // Undo must restore this whole text, not merely drop the property.
            String before = EditTestUtil.sgf(g);
            assertTrue(EditUtil.editBoardPoint(gv, DD));
            String after = EditTestUtil.sgf(g);
            assertTrue(c[1] + " in " + after, after.contains((String) c[1]));
            // Undo and redo run through the view's actions looked up by name; after redo the text
            // must match the edited text exactly.
            gv.getActions().getAction("UNDO").actionPerformed(null);
            assertEquals(before, EditTestUtil.sgf(g));
            gv.getActions().getAction("REDO").actionPerformed(null);
            assertEquals(after, EditTestUtil.sgf(g));
        }
    }

    /** A second click of the same kind removes the object; another colour does not. */
    @Test
    public void secondClickRemoves() throws Exception {
        // Two black set-up clicks on one point: the second takes the stone away.
        GameView gv = view(GameView.EDITSUB_SETUP_SETBLACK);
        EditUtil.editBoardPoint(gv, DD);
        EditUtil.editBoardPoint(gv, DD);
        assertFalse(EditTestUtil.sgf(gv.getGame()).contains("AB[dd]"));
        // Different marks share a point: X and then circle leave both MA and CR.
        gv.setBoardEditMode(GameView.EDITSUB_MARK_X);
        EditUtil.editBoardPoint(gv, DD);
        gv.setBoardEditMode(GameView.EDITSUB_MARK_CIRCLE);
        EditUtil.editBoardPoint(gv, DD);
        String s = EditTestUtil.sgf(gv.getGame());
        assertTrue(s, s.contains("MA[dd]") && s.contains("CR[dd]"));
    }

    /** Labels advance with auto increment and stay without it. */
    @Test
    public void labelAutoIncrement() throws Exception {
        GameView gv = view(GameView.EDITSUB_MARK_LABEL);
        EditUtil.editBoardPoint(gv, DD);
        assertEquals("B", gv.getEditLabelNext());
        // With auto increment off, the label B is placed at ee and stays the next label.
        gv.setEditLabelAutoinc(false);
        EditUtil.editBoardPoint(gv, BoardPosition.getPosition(4, 4));
        assertEquals("B", gv.getEditLabelNext());
        String s = EditTestUtil.sgf(gv.getGame());
        assertTrue(s, s.contains("dd:A") && s.contains("ee:B"));
    }
}
