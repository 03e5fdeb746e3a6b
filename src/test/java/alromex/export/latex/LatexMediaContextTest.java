package alromex.export.latex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import alromex.export.Selection;
import alromex.gui.UserSettings;
import alromex.gui.view.BoardMetrics;
import alromex.gui.view.GuiDiagram;
import alromex.sgf.BoardArea;
import alromex.sgf.Game;
import alromex.sgf.Node;
import alromex.sgf.SGFFile;

import java.awt.datatransfer.DataFlavor;
import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * LaTeX (igo) text of a 9x9 position: black stones at cc, dc and cg, white
 * at gc and gg, labels A at ee and % at ef, a circle at ff. igo counts rows from the bottom: cc is c7.
 */
public class LatexMediaContextTest {

    private static final String SGF = "(;GM[1]FF[4]SZ[9]AB[cc][dc][cg]AW[gc][gg]LB[ee:A][ef:%]CR[ff])";

    /** Copy the diagram as the COPY_LATEX action does. */
    private String latex(BoardArea area) throws Exception {
        SGFFile f = new SGFFile();
        f.readFile(new ByteArrayInputStream(SGF.getBytes("UTF-8")));
        Game g = f.getGame(0);
        Node root = g.getRootNode();
        GuiDiagram d = GuiDiagram.createConfigured();
        // A null area gives the whole board, which the test checks by \showfullgoban. Only the
        // root node is shown.
        d.generateDiagram(g, Game.getLinearSequence(root, root), false, false, area);
        BoardMetrics met = new BoardMetrics();
        met.setStyle(UserSettings.getSettings().getGraphicStyle(1));
        LatexMediaContext mc = new LatexMediaConfiguration().createContext();
        mc.outputBoard(d, met, null);
        Selection sel = new Selection();
        mc.addClipboardData(sel);
        return (String) sel.getTransferData(DataFlavor.stringFlavor);
    }

    /** Collect the points of all \black{..} or \white{..} lists. */
    private static TreeSet<String> stones(String txt, String color) {
        TreeSet<String> s = new TreeSet<String>();
        // Several macros of one colour are joined, and the points are split at commas.
        Matcher m = Pattern.compile("\\\\" + color + "\\{([^}]*)\\}").matcher(txt);
        while (m.find()) {
            s.addAll(Arrays.asList(m.group(1).split(",")));
        }
        return s;
    }

    @Test
    public void positionAsIgoMacros() throws Exception {
        String txt = latex(null);
        // The row is 9 minus the 0-based SGF row: cc gives c7, and cg (row 6) gives c3.
        assertEquals(new TreeSet<String>(Arrays.asList("c7", "d7", "c3")), stones(txt, "black"));
        assertEquals(new TreeSet<String>(Arrays.asList("g7", "g3")), stones(txt, "white"));
        assertTrue(txt, txt.contains("\\gobansymbol{e5}{A}"));
        // % starts a LaTeX comment and must be written as \%.
        assertTrue("escaped", txt.contains("\\gobansymbol{e4}{\\%}"));
        assertTrue(txt.contains("\\gobansize{9}") && txt.contains("\\showfullgoban"));
        // The game has no name, so the text starts with two empty lines.
        assertTrue("no title", txt.startsWith("\n\n"));
    }

    @Test
    public void markupOnEmptyPoint() throws Exception {
        String txt = latex(null);
        // ff is column f, row 9 - 5 = 4.
        assertTrue(txt, txt.contains("\\gobansymbol{f4}{\\igocircle}"));
    }

    @Test
    public void partOfBoardShownFromLowerLeft() throws Exception {
        // Upper left quarter: columns a-e, rows 9-5 from the bottom
        String txt = latex(BoardArea.getArea(0, 0, 4, 4));
        // igo gives the lower-left corner first: a5, then the upper-right corner e9.
        assertTrue(txt, txt.contains("\\showgoban[a5,e9]"));
        List<String> black = Arrays.asList(stones(txt, "black").toArray(new String[0]));
        // cg (c3) lies outside the rows 9-5. The list order c7, d7 comes from the sorted TreeSet.
        assertEquals(Arrays.asList("c7", "d7"), black);
    }
}
