/*
 * Parses SGF text into a Game, checks the values each property family decodes, and writes the game
 * back to check the output text. read() parses UTF-8 bytes and returns the first game. write()
 * serialises a game with SGFWriter into a string. line() gives the main line with the root first.
 * The cases cover a syntax error, escapes and compressed point lists, game info found after the
 * root, and old property names with a pass.
 */
package alromex.sgf.parser;

import alromex.sgf.BoardPosition;
import alromex.sgf.Game;
import alromex.sgf.Node;
import alromex.sgf.SGFFile;
import alromex.sgf.property.FamilyComment;
import alromex.sgf.property.FamilyTerritory;
import alromex.sgf.property.FamilyTime;
import alromex.sgf.property.ValueFigure;
import alromex.sgf.property.ValueMark;
import alromex.sgf.property.ValueTerritory;
import alromex.sgf.property.ValueTime;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.ResourceBundle;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Reading SGF properties into family values and writing them back.
 */
public class SGFParserTest {

    /** One property or more of each family; the comment holds UTF-8 text. */
    private static final String SGF = "(;FF[4]CA[UTF-8]SZ[19]PB[Lee]BR[9d]GC[Final\nround]"
            + "XY[kept:too]AB[aa:bb]FG[259:Dia \\] 1]PM[1]VW[aa:cc]MN[5]"
            + ";B[pd]BL[300.5]OB[3]C[a\\]b\\\\c caf\u00e9]LB[dd:x\\:y]CR[ee]TR[ff:gg]TB[jj:kk]TW[mm]DD[ll])";

    private static Game read(String sgf) throws Exception {
        SGFFile f = new SGFFile();
        // The bytes are UTF-8 to match CA[UTF-8], so the é in the comment is read as one
        // character.
        f.readFile(new ByteArrayInputStream(sgf.getBytes(StandardCharsets.UTF_8)));
        return f.getGame(0);
    }

    private static String write(Game g) throws Exception {
        StringWriter out = new StringWriter();
        // SGFWriter takes parallel arrays: the node data from writeGame() and the game it belongs
        // to.
        new SGFWriter(new NodeDataContainer[] {g.writeGame()}, new Game[] {g}).writeFile(out);
        return out.toString();
    }

    private static List<Node> line(Game g) {
        return Game.getLinearSequence(g.getRoot());
    }

    @Test
    public void syntaxErrorIsReportedAsReadError() throws Exception {
        SGFFile f = new SGFFile();
        try {
            f.readFile(new File(getClass().getResource("broken.sgf").toURI()), null, 0);
            fail("no error");
        } catch (SGFReadError e) {
            assertTrue(e instanceof SGFSyntaxError);
            // The message must begin with the localised missing-token warning followed by a space,
            // and must name the missing ].
            assertTrue(e.getMessage().startsWith(ResourceBundle.getBundle("alromex.text.SgfText").getString("SGF_WARN_MISSING") + " "));
            assertTrue(e.getMessage(), e.getMessage().contains("]"));
        }
    }

    @Test
    public void familiesReadTheirProperties() throws Exception {
        Game g = read(SGF);
        Node root = g.getRootNode();
        // PB and BR are joined with a space: Lee and 9d give "Lee 9d".
        assertEquals("Lee 9d", root.getValueInfo().getBlackPlayer());
        assertEquals("Final\nround", root.getValueInfo().getLongValues().get("GC"));
        // AB[aa:bb] is a compressed rectangle covering 2 by 2 points, which gives four setup
        // stones.
        assertEquals(4, root.getValueSetup().getMove().size());
        ValueFigure fig = root.getValueFigure();
        assertTrue(fig.isStartFigure());
        // The escaped ] inside FG is unescaped in the diagram title.
        assertEquals("Dia ] 1", fig.getDiagramTitle());
        assertFalse(fig.isPrintCoordinates());
        assertFalse(fig.isPrintTitle());
        assertFalse(fig.isRemoveCaptured());
        assertTrue(fig.isPrintExceptions());
        assertEquals(ValueFigure.SGF_PRINT_NUMBER_ASIS, fig.getPrintNumbersSGF());
        // VW[aa:cc] covers 3 by 3 points, which gives nine view points.
        assertEquals(9, fig.getView().size());
        assertEquals(Integer.valueOf(5), fig.getNewNumber());

        Node move = line(g).get(1);
        ValueTime time = (ValueTime) move.getFamilyValue(FamilyTime.getFamilyTime());
        // BL[300.5] keeps its fraction; no WL is given, so the white time left is null.
        assertEquals(300.5, time.getBlackLeft(), 0);
        assertEquals(Integer.valueOf(3), time.getBlackPeriod());
        assertNull(time.getWhiteLeft());
        // In C, the escape \] becomes ] and \\ becomes a single backslash.
        assertEquals("a]b\\c caf\u00e9",
                move.getFamilyValue(FamilyComment.getFamilyComment()).getLongValues().get("C"));
        ValueMark mark = move.getValueMark();
        // In LB[dd:x\:y] only the unescaped colon splits the point from the text, so the label x:y
        // sits at dd, which is (3,3).
        assertEquals("x:y", mark.getLabel().get(0).getLabel());
        assertEquals(BoardPosition.getPosition(3, 3), mark.getLabel().get(0).getPosition());
        // CR[ee] plus the 2x2 TR[ff:gg] gives 5 markup entries, and DD[ll] gives one dimmed point.
        // TB[jj:kk] (4) plus TW[mm] (1) gives 5 territory points.
        assertEquals(5, mark.getMarkup().size());
        assertEquals(1, mark.getDimming().size());
        ValueTerritory terr = (ValueTerritory) move.getFamilyValue(FamilyTerritory.getFamilyTerritory());
        assertEquals(5, terr.getTerritory().size());
    }

    @Test
    public void writerCompressesEscapesAndEncodes() throws Exception {
        String out = write(read(SGF));
        // The AB and TR rectangles are written back as single points, while VW and TB keep the
        // colon form. The escapes in FG and C return, LB loses its escape, and é appears as two
        // chars, one per UTF-8 byte.
        for (String part : new String[] {"SZ[19]", "CA[UTF-8]", "AB[aa][ba][ab][bb]", "FG[259:Dia \\] 1]", "PM[1]",
            "VW[aa:cc]", "MN[5]", "XY[kept:too]", "GC[Final\nround]", ";B[pd]", "BL[300.5]", "OB[3]",
            "C[a\\]b\\\\c caf\u00c3\u00a9]", "LB[dd:x:y]", "CR[ee]", "TR[ff][gf][fg][gg]", "TB[jj:kk]", "TW[mm]", "DD[ll]"}) {
            assertTrue(part + " in " + out, out.contains(part));
        }
    }

    @Test
    public void lateGameInfoMovesToInfoNode() throws Exception {
        // PW comes after the first move, so the reader moves it into the root's game info and
        // records a not-allowed warning.
        Game g = read("(;SZ[9]PB[A];B[aa]PW[B])");
        assertEquals("B", g.getRootNode().getValueInfo().getWhitePlayer());
        assertNull(line(g).get(1).getValueInfo());
        assertTrue(g.getErrors().get(0).getMessage().startsWith(ResourceBundle.getBundle("alromex.text.SgfText").getString("SGF_WARN_NOT_ALLOWED")));
    }

    @Test
    public void oldNamesPassAndSetupMoveSplit() throws Exception {
        // AddBlack is read as the setup property. Setup and a move in one node are split into two
        // nodes, and B[tt] on a 19 board is a pass that is written back as B[].
        Game g = read("(;SZ[19]AddBlack[aa]B[tt])");
        List<Node> line = line(g);
        assertEquals(2, line.size());
        assertEquals(1, line.get(0).getValueSetup().getMove().size());
        assertNull(line.get(0).getValueMove());
        assertTrue(line.get(1).getValueMove().getMove().getPosition().isPass());
        assertTrue(write(g).contains(";B[]"));
    }
}
