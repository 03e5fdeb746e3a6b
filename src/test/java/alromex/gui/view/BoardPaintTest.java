/*
 * Reads SGF test resources, builds a GuiDiagram for the last node of the returned sequence, wraps
 * it in BoardMetrics with a grid size of 30, and paints it into a BufferedImage. The checks then
 * read pixel colours at chosen points and the strings that reach printAligned. paint() calls
 * updateDerived twice. The first call, with a plain context, sizes the image. The second, with the
 * recording context drawing on that image, comes before paintBoard. rgb() turns a board point plus
 * a fraction of a stone size into a pixel.
 */
package alromex.gui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import alromex.export.MediaConfiguration;
import alromex.export.MediaFactory;
import alromex.sgf.BoardArea;
import alromex.sgf.Game;
import alromex.sgf.Node;
import alromex.sgf.SGFFile;
import alromex.sgf.view.DiagramElements;
import alromex.sgf.view.DiagramGeneration;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Paints the diagram of a small 9x9 game through BoardMetrics:
 * B 1 at cc, W 2 at gg, B 3 at cg, W 4 at gc with label X at ee and black
 * territory at hh.
 */
public class BoardPaintTest {

	/** Context recording the texts drawn. */
	static class RecordingContext extends Graphics2DMedia.Graphics2DContext {
		/**
		 * Every string drawn through printAligned, in drawing order. Tests either sort it into a
		 * set or count its entries.
		 */
		List<String> texts = new ArrayList<String>();

		RecordingContext(MediaConfiguration conf, Graphics2D g) {
			super(conf, g);
		}

		/**
		 * Records the text, then delegates so the image still receives it.
		 */
		public void printAligned(double x, double y, double ax, double ay, String str, double incBold) {
			texts.add(str);
			super.printAligned(x, y, ax, ay, str, incBold);
		}
	}

	private GuiDiagram diagram(String file, BoardArea area, boolean coordinates) throws Exception {
		SGFFile f = new SGFFile();
		InputStream in = getClass().getResourceAsStream(file);
		f.readFile(in);
		in.close();
		Game g = f.getGame(0);
		List<Node> main = Game.getLinearSequence(g.getRoot().getNodeAt(0));
		Node last = main.get(main.size() - 1);
		GuiDiagram d = new GuiDiagram();
		DiagramGeneration gen = new DiagramGeneration(0);
		// 100 keeps the numbers on the moves of these short games, which the text checks rely on:
		// [1, 2, 3, 4, X] for small.sgf.
		gen.setShowLastNumbers(100);
		d.setGeneration(gen);
		DiagramElements elem = new DiagramElements(0);
		elem.setCoordinates(coordinates);
		// With exceptions enabled, the pass and the replayed points get entries in the exception
		// area, which passIsPaintedAsException and replaysOnOnePointAreCombined inspect.
		elem.setExceptions(true);
		d.setElements(elem);
		// A null area gives the full board; boardAreaLimitsDrawing compares it with the area from
		// (0,0) to (4,4).
		d.generateDiagram(g, Game.getLinearSequence(last, last), false, false, area);
		return d;
	}

	private BoardMetrics metrics(GuiDiagram d) {
		BoardMetrics met = new BoardMetrics();
		GraphicStyle style = new GraphicStyle();
		style.setGridSize(30);
		met.setStyle(style);
		met.setDiagram(d);
		return met;
	}

	private RecordingContext paint(BoardMetrics met, BufferedImage[] out) {
		return paint(met, out, MediaFactory.getFactory().getScreenConfiguration());
	}

	private RecordingContext paint(BoardMetrics met, BufferedImage[] out, MediaConfiguration conf) {
		// This first pass only makes getTotalX and getTotalY known, so that the image can be
		// allocated at the right size.
		met.updateDerived(Graphics2DMedia.getGraphics2DMedia().createContext(conf));
		// Rounding up keeps a fractional total size from cutting off the last pixel row or column.
		BufferedImage im = new BufferedImage((int) Math.ceil(met.getTotalX()), (int) Math.ceil(met.getTotalY()),
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g = im.createGraphics();
		// Magenta matches neither the board, the black and white stones nor the lines, so any
		// pixel left unpainted fails the colour checks.
		g.setColor(Color.magenta);
		g.fillRect(0, 0, im.getWidth(), im.getHeight());
		RecordingContext mc = new RecordingContext(conf, g);
		// The layout is recomputed against the context that actually paints on the image.
		met.updateDerived(mc);
		met.paintBoard(mc, null, null, null, null);
		g.dispose();
		out[0] = im;
		return mc;
	}

	private int[] rgb(BufferedImage im, BoardMetrics met, int x, int y, double dx, double dy) {
		// The pixel is the paint area origin, plus the translated column, plus dx stone widths.
		// With dx 0.36 the sample lies inside the stone but right of its centre, away from the
		// move number.
		double px = met.boardPaintArea.getX() + met.boardPaintArea.transX(x) + dx * met.getMoveXSize();
		double py = met.boardPaintArea.getY() + met.boardPaintArea.transY(y) + dy * met.getMoveYSize();
		int c = im.getRGB((int) px, (int) py);
		// Unpacks the packed RGB int into red, green and blue, ignoring the top byte.
		return new int[] { (c >> 16) & 255, (c >> 8) & 255, c & 255 };
	}

	/**
	 * The per-channel tolerance absorbs antialiasing and shading differences.
	 */
	private static boolean near(int[] c, Color e, int tol) {
		return Math.abs(c[0] - e.getRed()) <= tol && Math.abs(c[1] - e.getGreen()) <= tol
				&& Math.abs(c[2] - e.getBlue()) <= tol;
	}

	@Test
	public void paintsStonesNumbersAndLabel() throws Exception {
		BoardMetrics met = metrics(diagram("small.sgf", null, false));
		BufferedImage[] im = new BufferedImage[1];
		// Vector (printer) drawing
		paint(met, im, MediaFactory.getFactory().getPrintConfiguration());
		// The print configuration draws with vectors. The same point is checked again below after
		// a screen (raster) paint.
		assertTrue("vector black stone", near(rgb(im[0], met, 2, 2, 0.36, 0), Color.black, 60));
		// Raster (screen) drawing
		RecordingContext mc = paint(met, im);
		// Beside the move number, inside the stone
		assertTrue("black stone", near(rgb(im[0], met, 2, 2, 0.36, 0), Color.black, 60));
		assertTrue("white stone", near(rgb(im[0], met, 6, 6, 0.36, 0), Color.white, 40));
		// Empty point: board between the lines, line through the point
		assertTrue("empty board", near(rgb(im[0], met, 1, 1, 0.3, 0.3), met.getBoardColor(), 30));
		// An x offset of 0 stays on the vertical grid line through the point, 0.3 of a stone below
		// it.
		assertTrue("line", near(rgb(im[0], met, 1, 1, 0, 0.3), Color.black, 90));
		// Territory dot centred on its point
		assertTrue("territory", near(rgb(im[0], met, 7, 7, 0.08, 0.08), Color.black, 60));
		// Sampling on both sides of the centre shows that the territory dot is centred on the
		// point rather than offset.
		assertTrue("territory", near(rgb(im[0], met, 7, 7, -0.08, -0.08), Color.black, 60));
		// The TreeSet sorts the texts and drops repeats, so drawing order and repeated labels do
		// not matter.
		assertEquals("[1, 2, 3, 4, X]", new java.util.TreeSet<String>(mc.texts).toString());
	}

	@Test
	public void boardAreaLimitsDrawing() throws Exception {
		BoardMetrics full = metrics(diagram("small.sgf", null, false));
		BufferedImage[] im = new BufferedImage[1];
		paint(full, im);
		BoardMetrics part = metrics(diagram("small.sgf", BoardArea.getArea(0, 0, 4, 4), true));
		RecordingContext mc = paint(part, im);
		// Five of nine columns plus the coordinate margin still stays well under three quarters of
		// the full width.
		assertTrue(part.getTotalX() < full.getTotalX() * 0.75);
		// Move 1 at cc is inside, 2 (gg), 3 (cg) and 4 (gc) are outside
		// and the coordinates are those of the part: A-E, 9-5
		assertEquals("[1, 5, 6, 7, 8, 9, A, B, C, D, E, X]", new java.util.TreeSet<String>(mc.texts).toString());
		// The part starts at (0,0), so point (2,2) is still cc, where black 1 stands.
		assertTrue(near(rgb(im[0], part, 2, 2, 0.36, 0), Color.black, 60));
	}

	@Test
	public void passIsPaintedAsException() throws Exception {
		BoardMetrics met = metrics(diagram("pass.sgf", null, false));
		ArrayList<Object> msg = ExceptionView.getExceptionView(met, met.getDiagram()).get(0).getMessage(met);
		// The first exception's message starts with the board item of move 2, the pass.
		assertEquals(2, ((alromex.sgf.BoardItem) msg.get(0)).getStone().getCachedNumber());
		BufferedImage[] im = new BufferedImage[1];
		RecordingContext mc = paint(met, im);
		// A positive height shows that space was laid out for the exception.
		assertTrue(met.exceptionArea.getHeight() > 0);
		assertTrue(mc.texts.toString(), mc.texts.containsAll(java.util.Arrays.asList("1", "2", "3", "pass")));
	}

	@Test
	public void dimmedStoneDoesNotDimOthers() throws Exception {
		// pass.sgf: black 1 at cc is dimmed, black 3 at dd is not
		BoardMetrics met = metrics(diagram("pass.sgf", null, false));
		BufferedImage[] im = new BufferedImage[1];
		paint(met, im);
		// The dimmed stone is drawn close to dark gray. The tight tolerance of 20 separates it
		// from the full black of stone 3.
		assertTrue(near(rgb(im[0], met, 2, 2, 0.36, 0), Color.darkGray, 20));
		assertTrue(near(rgb(im[0], met, 3, 3, 0.36, 0), Color.black, 20));
	}

	@Test
	public void replaysOnOnePointAreCombined() throws Exception {
		// replay.sgf: a figure keeping captured stones; black 3 and 5 are
		// played where 1 stands, white 6 passes
		BoardMetrics met = metrics(diagram("replay.sgf", null, false));
		ArrayList<ExceptionView> views = ExceptionView.getExceptionView(met, met.getDiagram());
		assertEquals(3, views.size());
		// Views 1 and 2 do not combine, so merge returns null.
		assertEquals(null, views.get(1).merge(met, views.get(2), true));
		// Views 0 and 1 combine into one message: element 1 is move 5, then "at", then move 1,
		// five elements in all.
		ArrayList<Object> msg = views.get(0).merge(met, views.get(1), true).getMessage(met);
		assertEquals(5, msg.size());
		assertEquals(5, ((alromex.sgf.BoardItem) msg.get(1)).getStone().getCachedNumber());
		assertEquals("at", msg.get(2));
		assertEquals(1, ((alromex.sgf.BoardItem) msg.get(3)).getStone().getCachedNumber());
		BufferedImage[] im = new BufferedImage[1];
		RecordingContext mc = paint(met, im);
		// The merged entry prints "at" only once, and the pass is printed once too.
		assertEquals(1, java.util.Collections.frequency(mc.texts, "at"));
		assertEquals(1, java.util.Collections.frequency(mc.texts, "pass"));
	}
}
