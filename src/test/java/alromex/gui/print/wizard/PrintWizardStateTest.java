/*
 * Checks PrintWizardState, built on a GameView, whose finish() puts figure nodes into games: the
 * number of moves between figures, removing or retitling figures of an earlier run, options for
 * set-up positions and nested variations, a preview that leaves the game untouched, and writing
 * figures into listed files. The helpers build SGF text of plain moves, read it, and list each
 * start figure of the main line with the number of moves before it.
 */
package alromex.gui.print.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import alromex.gui.GameView;
import alromex.gui.preview.ListPreview;
import alromex.sgf.Game;
import alromex.sgf.Node;
import alromex.sgf.SGFFile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JScrollPane;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The diagram wizard run on games without figures, on games with the
 * wizard's own figures, and on files.
 */
public class PrintWizardStateTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** SGF of one game with a number of moves on points that never touch. */
    private static String sgf(int moves) {
        // Only points with an even x + y are used, a checkerboard, so no two stones are neighbours
        // and none is captured; 181 such points cover the 120 moves the tests need.
        StringBuilder sb = new StringBuilder("(;GM[1]SZ[19]");
        int n = 0;
        for (int p = 0; n < moves; p++) {
            int x = p % 19, y = p / 19;
            if ((x + y) % 2 == 0) {
                // Colours alternate from black; the column letter comes first, so p = 0 gives
                // B[aa] and p = 2 gives W[ca].
                sb.append(n % 2 == 0 ? ";B[" : ";W[").append((char) ('a' + x)).append((char) ('a' + y)).append(']');
                n++;
            }
        }
        return sb.append(')').toString();
    }

    private static SGFFile read(String text) throws Exception {
        SGFFile f = new SGFFile();
        f.readFile(new ByteArrayInputStream(text.getBytes(StandardCharsets.ISO_8859_1)));
        return f;
    }

    private static PrintWizardState wizard(Game g) {
        GameView v = new GameView();
        v.setGame(g);
        return new PrintWizardState(v);
    }

    /** "moves before the figure: title" for each figure node of the main line. */
    private static List<String> figures(Game g) {
        List<String> l = new ArrayList<String>();
        int moves = 0;
        for (Node n : Game.getLinearSequence(g.getRoot())) {
            // The figure is checked before its own node's move is counted, so a figure on the node
            // of move 51 reports 50.
            if (n.getValueFigure() != null && n.getValueFigure().isStartFigure()) {
                l.add(moves + ": " + n.getValueFigure().getDiagramTitle());
            }
            if (n.getValueMove() != null) {
                moves++;
            }
        }
        return l;
    }

    @Test
    public void insertsFiguresEveryFiftyMoves() throws Exception {
        // 120 moves with the default spacing give figures before moves 1, 51 and 101, listed as 0,
        // 50 and 100.
        Game g = read(sgf(120)).getGame(0);
        PrintWizardState ws = wizard(g);
        ws.finish();
        assertEquals("[0: Diagram 1, 50: Diagram 2, 100: Diagram 3]", figures(g).toString());
        assertEquals(3, g.getDiagramNodes().size());
    }

    @Test
    public void runAgainReplacingLeavesNoDuplicate() throws Exception {
        Game g = read(sgf(120)).getGame(0);
        wizard(g).finish();
        // Main-line size after the first run, the base for the node count after the second.
        int nodes = Game.getLinearSequence(g.getRoot()).size();
        PrintWizardState ws = wizard(g);
        // REMOVE drops the figures of the first run before new ones are placed every 30 moves.
        ws.initial.setOldDiagramHandling(OldDiagrams.REMOVE);
        ws.initial.setMoveLimit(30);
        ws.finish();
        assertEquals("[0: Diagram 1, 30: Diagram 2, 60: Diagram 3, 90: Diagram 4]", figures(g).toString());
        assertEquals(4, g.getDiagramNodes().size());
        // the old figure-only nodes at 50 and 100 are gone, three new ones hold 30, 60 and 90
        assertEquals(nodes + 1, Game.getLinearSequence(g.getRoot()).size());
    }

    @Test
    public void updateRetitlesOldFigures() throws Exception {
        Game g = read(sgf(120)).getGame(0);
        wizard(g).finish();
        PrintWizardState ws = wizard(g);
        // UPDATE keeps the old places 0, 50 and 100 and only gives them titles from the new
        // pattern, %d counting 1 to 3.
        ws.initial.setOldDiagramHandling(OldDiagrams.UPDATE);
        ws.settingPage.setGameTitle("Figure %d");
        ws.finish();
        assertEquals("[0: Figure 1, 50: Figure 2, 100: Figure 3]", figures(g).toString());
    }

    /** Main line with a set-up node; a variation holding a variation. */
    private static final String SETUP_VARS = "(;GM[1]SZ[19];B[pd];W[dp];B[pp](;W[dd];AB[aa][ab]AW[ba][bb];B[qn])"
            + "(;W[dc];B[fq](;W[cn];B[jp])(;W[jq];B[qf])))";

    @Test
    public void setupAndNestedVariationOptions() throws Exception {
        Game g = read(SETUP_VARS).getGame(0);
        wizard(g).finish();
        // root, set-up position, move after it, variation, variation in it
        assertEquals(5, g.getDiagramNodes().size());
        assertEquals(2, g.getDiagramVarNodes().size());
        g = read(SETUP_VARS).getGame(0);
        PrintWizardState ws = wizard(g);
        // With both options off, only the root figure of the main line and one variation figure
        // stay.
        ws.initial.setAddSetupDiagram(false);
        ws.initial.setRecurseDiagram(false);
        ws.finish();
        assertEquals("[0: Diagram 1]", figures(g).toString());
        assertEquals("[Variation 1]", titles(g.getDiagramVarNodes()).toString());
    }

    private static List<String> titles(Iterable<Node> nodes) {
        List<String> l = new ArrayList<String>();
        for (Node n : nodes) {
            l.add(n.getValueFigure().getDiagramTitle());
        }
        return l;
    }

    /** Number of diagrams the preview lists. */
    private static int shown(ListPreview p) {
        // The preview's first child is a scroll pane around a JList; the list model's size is the
        // number of diagrams shown.
        JScrollPane s = (JScrollPane) p.getComponent(0);
        return ((JList<?>) s.getViewport().getView()).getModel().getSize();
    }

    @Test
    public void previewShowsFiguresOfACopy() throws Exception {
        // 60 moves give a root figure and one at 50, so the preview lists 2.
        Game g = read(sgf(60)).getGame(0);
        int before = g.getDiagramNodes().size(); // the automatic root figure
        PrintWizardState ws = wizard(g);
        ws.start();
        assertEquals(2, shown(ws.preview));
        // The game keeps its figure count after start, so the preview worked on a copy.
        assertEquals(before, g.getDiagramNodes().size());
        ws.initial.setMoveLimit(20);
        // A userSelections change from the initial page makes the preview rebuild; 20 moves apart
        // give figures at 0, 20 and 40.
        ws.propertyChange(new java.beans.PropertyChangeEvent(ws.initial, "userSelections", null, null));
        assertEquals(3, shown(ws.preview));
    }

    @Test
    public void writesAllListedFiles() throws Exception {
        File a = tmp.newFile("a.sgf");
        File b = tmp.newFile("b.sgf");
        Files.write(a.toPath(), sgf(30).getBytes(StandardCharsets.ISO_8859_1));
        // File b holds two games one after the other, 60 and 10 moves.
        Files.write(b.toPath(), (sgf(60) + sgf(10)).getBytes(StandardCharsets.ISO_8859_1));
        // The view's own game is blank; with files selected the wizard works on the listed files
        // instead.
        PrintWizardState ws = wizard(new Game(19, 19));
        ws.target.setFilesSelected(true);
        ws.target.setFileNames(new String[] { a.getPath(), b.getPath() });
        ws.finish();

        SGFFile fa = new SGFFile();
        fa.readFile(a, null, 0);
        assertEquals("[0: Diagram 1]", figures(fa.getGame(0)).toString());
        SGFFile fb = new SGFFile();
        fb.readFile(b, null, 0);
        assertEquals(2, fb.getGameCount());
        assertEquals("[0: Diagram 1, 50: Diagram 2]", figures(fb.getGame(0)).toString());
        // numbering continues in the second game of the file
        assertEquals("[0: Diagram 3]", figures(fb.getGame(1)).toString());
        // The raw text of b must hold FG, so the figures were written to disk, not only to the
        // read games.
        assertTrue(new String(Files.readAllBytes(b.toPath()), StandardCharsets.ISO_8859_1).contains("FG"));
    }
}
