package alromex.gui.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import alromex.gui.FileOperations;
import alromex.gui.FileView;
import alromex.gui.GameView;
import alromex.gui.fileio.FileOpenInfo;
import alromex.sgf.BoardPosition;
import alromex.sgf.Game;
import alromex.sgf.Node;
import alromex.sgf.SGFFile;
import alromex.sgf.board.BoardMove;
import alromex.sgf.property.FamilyMove;
import alromex.sgf.property.ValueMove;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A game is opened, a move is added by a click on the board, the file is
 * saved through FileOperations and read back.
 */
public class SaveRoundTripTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JUnit makes a new instance for each test, so every test starts with its own views and
     * nothing opened.
     */
    private GameView gv = new GameView();
    private FileView fv = new FileView(gv);
    private FileOperations fo = new FileOperations(null, fv);
    private BoardView board = new BoardView();

    /**
     * Copies the resource into the temporary folder so that saving writes over a throwaway file
     * and the resource stays as it is.
     */
    private File copyGame() throws Exception {
        File f = new File(tmp.getRoot(), "game.sgf");
        try (InputStream in = getClass().getResourceAsStream("/alromex/gui/game.sgf")) {
            Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return f;
    }

    /**
     * Follows the main line from the first node to its end; the last node must hold a move, or vm
     * is null.
     */
    private static BoardMove lastMove(Game g) {
        List<Node> main = Game.getLinearSequence(g.getRoot().getNodeAt(0));
        ValueMove vm = (ValueMove) main.get(main.size() - 1).getFamilyValue(FamilyMove.getFamilyMove());
        return vm.getMove();
    }

    @Test
    public void moveAddedSavedAndReadBack() throws Exception {
        File f = copyGame();
        assertTrue(fo.askOpenFile(FileOpenInfo.create(f), false));
        board.setGameView(gv);
        // Go to the end first: a click inside the game adds a variation (see
        // clickInsideGameAddsVariation), while at the end it extends the main line.
        gv.getActions().getAction("GO_LAST").actionPerformed(null);
        board.clicked(BoardPosition.getPosition(6, 2)); // W 4 at gc
        assertTrue(fo.isModified());
        assertTrue(fo.save());
        // A successful save clears the modified flag.
        assertFalse(fo.isModified());

        SGFFile back = new SGFFile();
        back.readFile(f, null, 0);
        BoardMove m = lastMove(back.getGame(0));
        assertEquals(BoardPosition.getPosition(6, 2), m.getPosition());
        // Color 2 is white, matching the move the click added.
        assertEquals(2, m.getColor());
        // writing the read-back game gives the same file
        File again = new File(tmp.getRoot(), "again.sgf");
        // Writing the parsed file again must give the saved bytes exactly, so writing is stable
        // over a read and write cycle.
        fo.writeFileUtil(back, again);
        assertArrayEquals(Files.readAllBytes(f.toPath()), Files.readAllBytes(again.toPath()));
    }

    /** A click on the point of the next move follows it instead of adding a variation. */
    @Test
    public void clickOnNextMoveGoesForward() throws Exception {
        assertTrue(fo.askOpenFile(FileOpenInfo.create(copyGame()), false));
        board.setGameView(gv);
        // Right after opening, the current node is the first node of the game.
        Node first = gv.getCurrentNode();
        board.clicked(BoardPosition.getPosition(2, 2)); // B 1 at cc
        assertSame(first.getNext(), gv.getCurrentNode());
        // Following an existing move is navigation only and leaves the file unmodified.
        assertFalse(fo.isModified());
    }

    /** A click on a free point where the game goes on adds a variation, not a move in the main line. */
    @Test
    public void clickInsideGameAddsVariation() throws Exception {
        assertTrue(fo.askOpenFile(FileOpenInfo.create(copyGame()), false));
        board.setGameView(gv);
        Node first = gv.getCurrentNode();
        board.clicked(BoardPosition.getPosition(4, 4));
        assertEquals(1, first.getChildCount());
        assertSame(first.getVariationAt(0).getNodeAt(0), gv.getCurrentNode());
        // The end of the main line is untouched: its last move is still at (2, 6).
        assertEquals(BoardPosition.getPosition(2, 6), lastMove(gv.getGame()).getPosition());
    }

    /** One undo takes back a move added as a variation and selects the node before it. */
    @Test
    public void undoOfVariationMoveIsOneStep() throws Exception {
        assertTrue(fo.askOpenFile(FileOpenInfo.create(copyGame()), false));
        board.setGameView(gv);
        Node first = gv.getCurrentNode();
        board.clicked(BoardPosition.getPosition(4, 4));
        gv.getActions().getAction("UNDO").actionPerformed(null);
        // Undo selects the node the click was made on.
        assertSame(first, gv.getCurrentLocation());
        assertEquals(0, first.getChildCount());
        // The click was a single undo step, so nothing is left to undo.
        assertFalse(gv.getGame().canUndo());
        gv.getActions().getAction("REDO").actionPerformed(null);
        // Redo brings back the same node object, not a copy.
        assertSame(first.getVariationAt(0).getNodeAt(0), gv.getCurrentNode());
    }
}
