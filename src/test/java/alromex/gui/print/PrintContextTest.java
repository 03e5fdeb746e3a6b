/*
 * Checks PrintContext as ExportSelectionState fills it from the game in twodiagrams.sgf: the page
 * count, PostScript written through PrinterJob, dark pixels of the first diagram drawn onto an
 * image, which kinds of objects the pages hold for each choice of diagrams and comments, the
 * header text, and a game whose root has no figure. The helpers read the game, build a context
 * with graphic style 1, and count objects of a class over all pages.
 */
package alromex.gui.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import alromex.gui.UserSettings;
import alromex.gui.view.BoardMetrics;
import alromex.sgf.Game;
import alromex.sgf.SGFFile;
import alromex.sgf.view.Diagram;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Test;

/**
 * Prints a 19x19 game with two diagrams (moves 1-3 and 4-6) and comments
 * at the root and at moves 1, 3, 4 and 5.
 */
public class PrintContextTest {

    /**
     * Reads the resource anew on each call, so every context gets its own Game.
     */
    private Game game() throws Exception {
        SGFFile f = new SGFFile();
        InputStream in = getClass().getResourceAsStream("twodiagrams.sgf");
        f.readFile(in);
        in.close();
        return f.getGame(0);
    }

    /**
     * Only the last two flags of the selection change between tests; the callers name them
     * diagrams and comments.
     */
    private PrintContext context(boolean diagrams, boolean comments) throws Exception {
        PrintContext pc = new PrintContext();
        BoardMetrics met = new BoardMetrics();
        met.setStyle(UserSettings.getSettings().getGraphicStyle(1));
        new ExportSelectionState(true, false, false, false, diagrams, comments).addSelected(met, pc, game());
        return pc;
    }

    /** Count the printed objects of a class on all pages. */
    private static int count(PrintContext pc, Class<?> type) {
        int n = 0;
        // Callers run getPageCount before counting, which lays the content out into pages.
        for (PrintContext.Page p : pc.pages) {
            for (Object o : p.all) {
                n += type.isInstance(o) ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void printsTwoPagesWithStones() throws Exception {
        PrintContext pc = context(true, true);
        PageFormat pf = new PageFormat();
        // Moves 1-3 and 4-6 give one diagram page each.
        assertEquals(2, pc.getPageCount(pf));

        // Through the printer machinery, into PostScript
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrinterJob job = PrinterJob.getPrinterJob();
        // The first PostScript stream service writes into out; the index fails the test when no
        // such service exists.
        job.setPrintService(PrinterJob.lookupStreamPrintServices("application/postscript")[0].getPrintService(out));
        job.setPrintable(pc, pf);
        job.print();
        String ps = out.toString("ISO-8859-1");
        // Page 2 present and page 3 absent: the printer also sees exactly two pages.
        assertTrue(ps.contains("%%Page: 2 2") && !ps.contains("%%Page: 3"));

        // Page 1 holds the first diagram: black stones 1 and 3 are solid black discs
        BufferedImage im = new BufferedImage((int) pf.getWidth() * 2, (int) pf.getHeight() * 2,
                BufferedImage.TYPE_INT_RGB);
        // The image is twice the page size in points and scale(2, 2) maps one point to two pixels;
        // the white fill leaves only drawn content dark.
        Graphics2D g = im.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, im.getWidth(), im.getHeight());
        g.scale(2, 2);
        // A return of 0 means page index 0 exists and was drawn.
        assertEquals(0, pc.print(g, pf, 0));
        Diagram d = (Diagram) pc.pages.get(0).all.stream().filter(o -> o instanceof Diagram).findFirst().get();
        // The diagram's rectangle is in points; the loops double it for pixels and keep 4 pixels
        // inside each edge so the neighbour checks stay in the image.
        Rectangle2D r = pc.areas.get(d);
        int solid = 0;
        for (int y = (int) r.getMinY() * 2 + 4; y < r.getMaxY() * 2 - 4; y++) {
            for (int x = (int) r.getMinX() * 2 + 4; x < r.getMaxX() * 2 - 4; x++) {
                // A pixel counts only when it and the pixels 4 away left, right, above and below
                // are all dark, so a pixel on one straight line fails while the inside of a filled
                // stone passes.
                solid += dark(im, x, y) && dark(im, x - 4, y) && dark(im, x + 4, y) && dark(im, x, y - 4)
                        && dark(im, x, y + 4) ? 1 : 0;
            }
        }
        // Two stones of about 15 points, the disc minus a 4 pixel border
        assertTrue("solid black " + solid, solid > 200);
    }

    /**
     * getRGB packs the colour as ARGB; the shifts take red, green and blue, and each must be under
     * 60 of 255.
     */
    private static boolean dark(BufferedImage im, int x, int y) {
        int c = im.getRGB(x, y);
        return ((c >> 16) & 255) < 60 && ((c >> 8) & 255) < 60 && (c & 255) < 60;
    }

    @Test
    public void selectionChangesContent() throws Exception {
        // Three contexts from the same game differ only in the diagram and comment flags.
        PageFormat pf = new PageFormat();
        PrintContext both = context(true, true);
        both.getPageCount(pf);
        PrintContext diagrams = context(true, false);
        diagrams.getPageCount(pf);
        PrintContext comments = context(false, true);
        comments.getPageCount(pf);

        assertEquals(2, count(both, Diagram.class));
        // Comments of moves 1, 3, 4 and 5 start with the move drawn as a stone
        assertEquals(4, count(both, alromex.sgf.BoardItem.class));
        assertEquals(2, count(diagrams, Diagram.class));
        assertEquals(0, count(diagrams, TextLayout.class));
        assertEquals(0, count(comments, Diagram.class));
        // 3 game info lines (label and value) and 5 comments
        assertEquals(11, count(comments, TextLayout.class));
        // Diagrams add no text layouts of their own: the text count is the same with and without
        // them.
        assertEquals(count(both, TextLayout.class), count(comments, TextLayout.class));
        // Without diagrams the 11 text lines fit on one page.
        assertEquals(1, comments.getPageCount(pf));
    }

    /** The header holds the players also when only the diagrams are printed. */
    @Test
    public void headerWithoutComments() throws Exception {
        PrintContext pc = context(true, false);
        pc.getPageCount(new PageFormat());
        // The player names come from the game information even though the comment flag is off.
        assertEquals("White Player - Black Player", pc.pages.get(0).header.leftText);
    }

    /** Without a figure at the root, the moves before the first figure and the game info are printed too. */
    @Test
    public void printsPartBeforeFirstFigure() throws Exception {
        // Removing FG[] before the root comment leaves the root without a figure; the same two
        // diagrams and the same text count show that nothing before the first figure is lost.
        String sgf = new String(getClass().getResourceAsStream("twodiagrams.sgf").readAllBytes(), "UTF-8");
        SGFFile f = new SGFFile();
        f.readFile(new ByteArrayInputStream(sgf.replace("FG[]C[Game", "C[Game").getBytes("UTF-8")));
        PrintContext pc = new PrintContext();
        BoardMetrics met = new BoardMetrics();
        met.setStyle(UserSettings.getSettings().getGraphicStyle(1));
        new ExportSelectionState(true, false, false, false, true, true).addSelected(met, pc, f.getGame(0));
        PrintContext both = context(true, true);
        both.getPageCount(new PageFormat());
        pc.getPageCount(new PageFormat());
        assertEquals(2, count(pc, Diagram.class));
        assertEquals(count(both, TextLayout.class), count(pc, TextLayout.class));
    }
}
