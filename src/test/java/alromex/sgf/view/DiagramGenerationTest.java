/*
 * Reads capture-ko.sgf before each test and generates diagrams of its main line. It checks stones,
 * prisoners, move numbers, cached ko points, marks, exceptions and visibility. newDiagram() wires
 * a Diagram to a DiagramGeneration of the given kind, with a count of last moves to number and
 * fresh DiagramElements. color() and item() turn an SGF letter pair into board coordinates. Each
 * test passes a node range to Game.generateDiagram, optionally with a figure or an include area,
 * then reads the result back from the Diagram.
 */
package alromex.sgf.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import alromex.sgf.BoardArea;
import alromex.sgf.BoardItem;
import alromex.sgf.BoardPosition;
import alromex.sgf.Game;
import alromex.sgf.Node;
import alromex.sgf.SGFFile;
import alromex.sgf.Variation;
import alromex.sgf.board.BoardMove;
import alromex.sgf.property.ValueFigure;

import java.io.InputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Diagram generation of a game read from SGF: setup stones, a capture
 * of two stones, a ko capture and its retake, marks and a label.
 */
public class DiagramGenerationTest {
    private Game game;
    private Variation main;

    @Before
    public void readGame() throws Exception {
        SGFFile file = new SGFFile();
        try (InputStream in = getClass().getResourceAsStream("capture-ko.sgf")) {
            file.readFile(in);
        }
        game = file.getGame(0);
        main = game.getRoot();
    }

    private Node node(int index) {
        // Index 0 is the root, so node(4) is the node of move 4.
        return main.getNodeAt(index);
    }

    /**
     * @param kind 0 = print, 1 = interactive view
     */
    private Diagram newDiagram(int kind, int showLastNumbers) {
        Diagram d = new Diagram();
        DiagramGeneration gen = new DiagramGeneration(kind);
        gen.setShowLastNumbers(showLastNumbers);
        d.setGeneration(gen);
        d.setElements(new DiagramElements(1));
        return d;
    }

    private static int color(Diagram d, String sgfPoint) {
        // 'a' maps to 0, so "cb" is x=2, y=1.
        return d.getMoveColor(sgfPoint.charAt(0) - 'a', sgfPoint.charAt(1) - 'a');
    }

    private static BoardItem item(Diagram d, String sgfPoint) {
        return d.getBoard()[sgfPoint.charAt(0) - 'a'][sgfPoint.charAt(1) - 'a'];
    }

    @Test
    public void positionAfterCapturesAndKo() {
        Node last = node(4);
        Diagram d = newDiagram(1, 4);
        // The same node is passed as both ends of the sequence; the assertions show the board
        // after all moves up to and including move 4.
        game.generateDiagram(d, Game.getLinearSequence(last, last), false, false, null);

        // ko: white 1 took the stone at cb, black 4 retook it capturing bb
        assertEquals(1, color(d, "cb"));
        assertEquals(0, color(d, "bb"));
        // two white stones captured by black 2
        assertEquals(0, color(d, "hi"));
        assertEquals(0, color(d, "ii"));
        assertEquals(1, color(d, "gi"));
        assertEquals(2, color(d, "ee"));
        assertEquals(1, color(d, "ba"));
        assertEquals(2, color(d, "ca"));
        // Black prisoners are black stones taken: the one at cb. White prisoners are white stones
        // taken: hi, ii and bb, three in all.
        assertEquals(1, d.getBlackPrisoners());
        assertEquals(3, d.getWhitePrisoners());

        // move numbers
        BoardItem retake = item(d, "cb");
        // With the last 4 moves numbered, the retake at cb keeps its number 4 visible.
        assertEquals(4, retake.getStone().getCachedNumber());
        assertTrue(retake.isViewStoneNumber());
        assertEquals(2, item(d, "gi").getStone().getCachedNumber());
        // Moves alternate from white 1 to black 4, so white plays move 5.
        assertEquals(2, d.getNextMoveColor());
        assertEquals(5, d.getNextMoveNumber());
        assertEquals(1, d.getFirstMoveNumber());
        assertEquals(4, d.getLastMoveNumber());

        // ko points cached on the moves: only single-stone captures
        assertSame(BoardPosition.getPosition(1, 1), ((BoardMove) retake.getStone()).getKoInPos());
        assertNull(((BoardMove) item(d, "gi").getStone()).getKoInPos());

        // marks of the last node only; the square of node 2 is gone
        assertEquals(3, retake.getSymbol().getSymbol());
        assertEquals("A", item(d, "ee").getLabel().getLabel());
        assertNull(item(d, "ai").getSymbol());
        assertTrue(item(d, "ai").isViewed());
        assertTrue(d.getExceptions().isEmpty());
    }

    @Test
    public void earlierNodeShowsKoCapture() {
        Node first = node(1);
        Diagram d = newDiagram(1, 1);
        game.generateDiagram(d, Game.getLinearSequence(first, first), false, false, null);
        // After move 1 only, white at bb has taken cb and the pair at hi is not yet captured; that
        // one-stone capture caches cb (2,1) as the ko point.
        assertEquals(2, color(d, "bb"));
        assertEquals(0, color(d, "cb"));
        assertEquals(2, color(d, "hi"));
        assertSame(BoardPosition.getPosition(2, 1),
                ((BoardMove) item(d, "bb").getStone()).getKoInPos());
        assertEquals(1, d.getNextMoveColor());
    }

    @Test
    public void copiedGameKeepsCanonicalPositions() {
        // The clone must return the same canonical BoardPosition instances (assertSame), so
        // identity comparisons of points still hold on copies.
        Game copy = (Game) game.clone();
        Node last = copy.getRoot().getNodeAt(4);
        Diagram d = newDiagram(1, 0);
        copy.generateDiagram(d, Game.getLinearSequence(last, last), false, false, null);
        BoardMove retake = (BoardMove) item(d, "cb").getStone();
        assertSame(BoardPosition.getPosition(2, 1), retake.getPosition());
        assertSame(BoardPosition.getPosition(1, 1), retake.getKoInPos());
        assertEquals(0, color(d, "bb"));
    }

    @Test
    public void figureKeepsCapturedStones() {
        Node last = node(4);
        List<Node> lin = Game.getLinearSequence(last, last);
        Diagram d = newDiagram(0, 0);
        ValueFigure fig = new ValueFigure(true);
        // The figure starts at node(1), so moves 1 to 4 all fall inside it.
        game.generateDiagram(d, lin, node(1), fig, false, false, null);

        // inside the figure nothing is removed: the retake cannot be placed
        assertEquals(2, color(d, "bb"));
        assertEquals(2, color(d, "hi"));
        // The stone left at cb carries cached number 0.
        assertEquals(0, item(d, "cb").getStone().getCachedNumber());
        assertEquals(1, d.getExceptions().size());
        BoardException ex = d.getExceptions().get(0);
        assertEquals(BoardException.TYPE_NON_VISIBLE, ex.getType());
        // The single exception targets move 4, the retake that had no free point to be drawn on.
        assertEquals(4, ((BoardMove) ex.getTarget()).getCachedNumber());
        assertTrue(item(d, "bb").isViewStoneNumber());
    }

    @Test
    public void includeAreaHidesOtherPoints() {
        Node last = node(4);
        Diagram d = newDiagram(1, 0);
        // The area starting at 0,0 with 3,3 covers cb but not ee.
        game.generateDiagram(d, Game.getLinearSequence(last, last), false, false,
                BoardArea.getArea(0, 0, 3, 3));
        assertTrue(item(d, "cb").isViewed());
        assertFalse(item(d, "ee").isViewed());
        // With 0 last numbers requested, no stone number is shown, even inside the area.
        assertFalse(item(d, "cb").isViewStoneNumber());
    }
}
