package alromex.gui.print;

import alromex.export.ExportContext;
import alromex.export.MediaContext;
import alromex.gui.UserSettings;
import alromex.gui.setting.Margins;
import alromex.gui.setting.TypographyCollection;
import alromex.gui.view.BoardMetrics;
import alromex.sgf.Game;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.File;

/**
 * One export of game content into a document file: the context collecting
 * the content, the media context drawing the diagrams, the file and the page
 * (A4 with the margins of the default typography).
 */
public class ExportJob {

    /** A4 width in points. */
    private static final double A4_WIDTH = 595.276;
    /** A4 height in points. */
    private static final double A4_HEIGHT = 841.89;

    private File file;
    private ExportContext context;
    private MediaContext media;
    private PageFormat pageFormat;

    /**
     * Create the job.
     * @param file document file to write
     * @param ctx context writing the document
     * @param mc media context drawing the diagrams
     */
    public ExportJob(File file, ExportContext ctx, MediaContext mc) {
        this.file = file;
        this.context = ctx;
        this.media = mc;
        Paper paper = new Paper();
        paper.setSize(A4_WIDTH, A4_HEIGHT);
        Margins marg = TypographyCollection.getDefault().getPageSettings().getMargins();
        // The printable area starts at the left and top margins, and its size is the page minus
        // both margins: with margins of 50 the width is 595.276 - 100 = 495.276.
        paper.setImageableArea(marg.left, marg.top, marg.getWidth(A4_WIDTH), marg.getHeight(A4_HEIGHT));
        pageFormat = new PageFormat();
        pageFormat.setPaper(paper);
    }

    /** @return the document file */
    public File getFile() {
        return file;
    }

    /**
     * Add the diagrams, game info and comments of a game, drawn with the print
     * style and at most as wide and high as the printable area.
     * @param g game
     */
    public void addGame(Game g) {
        BoardMetrics met = new BoardMetrics();
        met.setStyle(UserSettings.getSettings().getGraphicStyle(1));
        // The limits keep every diagram within the printable area of one page.
        met.setLimitXSize(pageFormat.getImageableWidth());
        met.setLimitYSize(pageFormat.getImageableHeight());
        new ExportSelectionState().addSelected(met, context, g);
    }

    /**
     * Write the document.
     * @throws PrinterException when writing fails
     */
    public void run() throws PrinterException {
        // Pages are asked for from 0 upward until the context answers anything but PAGE_EXISTS;
        // printPage writes each page itself.
        for (int pnro = 0; context.printPage(this, media, pageFormat, pnro) == Printable.PAGE_EXISTS; pnro++) {
        }
    }
}
