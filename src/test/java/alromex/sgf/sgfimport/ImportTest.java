/*
 * Reads GIB, NGF and UGI game records through SGFFile and checks the game info, handicap stones
 * and main-line moves that each import produces. read() loads a test resource and readText()
 * parses Latin-1 text with a numeric format code; both assert that exactly one game results.
 * handicapStones() builds a minimal GIB record and returns the root setup stones as sorted letter
 * pairs. assertMove() checks the color and point of a node's move.
 */
package alromex.sgf.sgfimport;

import alromex.sgf.BoardPosition;
import alromex.sgf.Game;
import alromex.sgf.Node;
import alromex.sgf.SGFFile;
import alromex.sgf.board.BoardMove;
import alromex.sgf.board.BoardSetup;
import alromex.sgf.property.FamilyComment;
import alromex.sgf.property.ValueInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Reads GIB, NGF and UGI files through SGFFile as the program does.
 */
public class ImportTest {

    private Game read(String name) throws Exception {
        SGFFile f = new SGFFile();
        f.readFile(new File(getClass().getResource(name).toURI()), null, 0);
        assertEquals(1, f.getGameCount());
        return f.getGame(0);
    }

    /** Reads the text as a file of the given format (1 UGI, 3 GIB). */
    private Game readText(String text, int format) throws Exception {
        SGFFile f = new SGFFile();
        // No file is passed, so the stream and the format code alone decide how the text is
        // imported.
        f.readFile(null, new ByteArrayInputStream(text.getBytes("ISO-8859-1")), null, format, 0);
        assertEquals(1, f.getGameCount());
        return f.getGame(0);
    }

    /** The handicap stones of a GIB record as sorted SGF points. */
    private String handicapStones(int h) throws Exception {
        // The smallest GIB record: an empty header between \HS and \HE, then a game section whose
        // INI line carries the handicap count as its third value.
        Game g = readText("\\HS\n\\HE\n\\GS\nINI 0 1 " + h + " &4\n\\GE\n", 3);
        TreeSet<String> pts = new TreeSet<String>();
        for (BoardSetup s : g.getRootNode().getValueSetup().getMove()) {
            // x and y become SGF letters, so (3,15) gives "dp". The TreeSet sorts the points,
            // which makes the result independent of stone order.
            pts.add("" + (char)('a' + s.getPosition().getX()) + (char)('a' + s.getPosition().getY()));
        }
        return pts.toString();
    }

    /** The main line: root node first. */
    private List<Node> line(Game g) {
        return Game.getLinearSequence(g.getRoot());
    }

    private static void assertMove(Node n, int color, int x, int y) {
        BoardMove m = n.getValueMove().getMove();
        assertEquals(color, m.getColor());
        assertEquals(BoardPosition.getPosition(x, y), m.getPosition());
    }

    @Test
    public void gibPlayersHandicapAndMoves() throws Exception {
        Game g = read("small.gib");
        ValueInfo info = g.getFirstGameinfo();
        assertEquals("Lee 9D", info.getBlackPlayer());
        assertEquals("Kim 8D", info.getWhitePlayer());
        assertEquals("B+R", info.getTextValues().get("RE"));
        assertEquals("2", info.getTextValues().get("HA"));
        List<BoardSetup> stones = g.getRootNode().getValueSetup().getMove();
        assertEquals(2, stones.size());
        // Handicap stones have color 1, and after them white (2) moves first, at (3,3).
        assertEquals(1, stones.get(0).getColor());
        List<Node> line = line(g);
        // Three nodes: the root holding the setup stones, then two moves.
        assertEquals(3, line.size());
        assertMove(line.get(1), 2, 3, 3);
        assertMove(line.get(2), 1, 15, 15);
    }

    @Test
    public void ngfHeaderAndMoves() throws Exception {
        Game g = read("small.ngf");
        ValueInfo info = g.getFirstGameinfo();
        assertEquals("BlackP 3D", info.getBlackPlayer());
        assertEquals("WhiteP 5D", info.getWhitePlayer());
        assertEquals("W+R", info.getTextValues().get("RE"));
        assertEquals("2010-01-02", info.getTextValues().get("DT"));
        assertEquals("6.5", info.getTextValues().get("KM"));
        List<Node> line = line(g);
        assertEquals(3, line.size());
        assertMove(line.get(1), 1, 15, 15);
        assertMove(line.get(2), 2, 3, 3);
    }

    @Test
    public void ugiHeaderMovesAndComment() throws Exception {
        Game g = read("small.ugi");
        ValueInfo info = g.getFirstGameinfo();
        assertEquals("Black 3d", info.getBlackPlayer());
        assertEquals("B+R", info.getTextValues().get("RE"));
        assertEquals("Test game", info.getTextValues().get("EV"));
        assertEquals("2", info.getTextValues().get("HA"));
        List<Node> line = line(g);
        assertEquals(3, line.size());
        assertMove(line.get(1), 1, 15, 15);
        assertMove(line.get(2), 2, 3, 3);
        // The UGI comment is attached to the first move node, not to the root.
        assertNotNull(line.get(1).getFamilyValue(FamilyComment.getFamilyComment()));
        assertEquals("Nice move", line.get(1).getFamilyValue(FamilyComment.getFamilyComment())
                .getLongValues().get("C"));
    }

    @Test
    public void gibHandicapStonesOnStarPoints() throws Exception {
        // Six stones take the four corner star points plus the side points dj and pj. Seven adds
        // the centre jj, and nine fill all nine star points.
        assertEquals("[dd, dj, dp, pd, pj, pp]", handicapStones(6));
        assertEquals("[dd, dj, dp, jj, pd, pj, pp]", handicapStones(7));
        assertEquals("[dd, dj, dp, jd, jj, jp, pd, pj, pp]", handicapStones(9));
    }

    @Test
    public void ugiWinnerWithoutMargin() throws Exception {
        Game g = readText("[Header]\nSize=19\nPlayerB=Black,3d\nPlayerW=White,5d\nWinner=B\n"
                + "[Data]\nPD,B1,1\n", 1);
        // Winner=B without a margin yields an RE of "B+", and the single data line becomes a black
        // move at (15,15).
        assertEquals("B+", g.getFirstGameinfo().getTextValues().get("RE"));
        assertMove(line(g).get(1), 1, 15, 15);
    }
}
