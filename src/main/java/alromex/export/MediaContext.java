package alromex.export;

import alromex.gui.setting.FontInfo;
import alromex.gui.view.BoardMetrics;
import alromex.gui.view.GraphicsBase;
import alromex.sgf.BoardItem;
import alromex.sgf.view.Diagram;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;

/**
 * One rendering of diagrams onto a media. Text goes through this context
 * so that the media can handle it; shapes are drawn on the Graphics2D
 * returned by {@link #getGraphics2D()}.
 */
public abstract class MediaContext {

	/** Output option: the rendering is available through outputText. */
	public static final int OUTPUT_TEXT = 8;

	private MediaConfiguration configuration;

	private BoardMetrics boardMetrics;

	private FontInfo fontInfo;

	private int paintPhase;

	private OutputStream stream;

	private int outputIteration;

	private HashMap<String, Object> options = new HashMap<String, Object>();

	/**
	 * Create a context for a configuration.
	 * 
	 * @param conf media configuration.
	 */
	public MediaContext(MediaConfiguration conf) {
		configuration = conf;
	}

	/**
	 * Render a diagram, or one item of it.
	 * 
	 * @param d diagram.
	 * @param met metrics laying out the diagram.
	 * @param item item to render alone, null for the whole board.
	 * @return size of the rendering, null when the media has no size.
	 */
	public abstract Rectangle2D outputBoard(Diagram d, BoardMetrics met, BoardItem item);

	/** Return the graphics to draw shapes on, null for text-only media. */
	public abstract Graphics2D getGraphics2D();

	/** Release the current painting. */
	public abstract void deletePaint();

	/** Return the rendering as text (see OUTPUT_TEXT). */
	public abstract String outputText();

	/** Return the configuration of this context. */
	public MediaConfiguration getConfiguration() {
		return configuration;
	}

	/** True when the media is a pixel device. */
	public boolean isRaster() {
		return configuration.isRaster();
	}

	/** Return the metrics rendering with this context, may be null. */
	public BoardMetrics getBoardMetrics() {
		return boardMetrics;
	}

	/**
	 * Return the render context for measuring text. Works also without a
	 * Graphics2D.
	 */
	public FontRenderContext getFontRenderContext() {
		Graphics2D g = getGraphics2D();
		if (g != null) {
			return g.getFontRenderContext();
		}
		return GraphicsBase.neutralVectorFRC;
	}

	/** Set the font of the following text. */
	public void setFont(FontInfo fi) {
		fontInfo = fi;
		Graphics2D g = getGraphics2D();
		if (g != null) {
			g.setFont(fi.getFont());
		}
	}

	/** Return the font of the text. */
	public FontInfo getFont() {
		return fontInfo;
	}

	/**
	 * Draw a text aligned to a point.
	 * 
	 * @param x x of the point.
	 * @param y y of the point.
	 * @param ax fraction of the text width left of x.
	 * @param ay fraction of the text height above y; -1 means y is the
	 *            baseline.
	 * @param str text.
	 * @param incBold extra stroke width drawn around the glyphs.
	 */
	public void printAligned(double x, double y, double ax, double ay, String str, double incBold) {
		Graphics2D g = getGraphics2D();
		if (g == null || str == null || str.length() == 0 || fontInfo == null) {
			return;
		}
		Font font = fontInfo.getFont();
		TextLayout layout = new TextLayout(str, font, g.getFontRenderContext());
		double x0 = x - ax * layout.getAdvance();
		double y0 = y;
		if (ay != -1) {
			Rectangle2D b = layout.getBounds();
			y0 = y - ay * b.getHeight() - b.getY();
		}
		drawLayout(g, layout, x0, y0, incBold);
	}

	/**
	 * Draw wrapped text.
	 * 
	 * @param text text lines.
	 * @param x x of the alignment point.
	 * @param y top of the text.
	 * @param ax fraction of each line width left of x.
	 */
	public void printWrapped(WrappedText text, double x, double y, double ax) {
		Graphics2D g = getGraphics2D();
		if (g == null) {
			return;
		}
		List<TextLayout> lines = text.getLayouts();
		for (int ct = 0; ct < lines.size(); ct++) {
			TextLayout l = lines.get(ct);
			drawLayout(g, l, x - ax * l.getAdvance(), y + text.getBaseline(ct), 0);
		}
	}

	/** Draw a text layout with its baseline at x, y. */
	protected void drawLayout(Graphics2D g, TextLayout layout, double x, double y, double incBold) {
		if (incBold > 0) {
			Shape s = layout.getOutline(AffineTransform.getTranslateInstance(x, y));
			Stroke orig = g.getStroke();
			g.fill(s);
			g.setStroke(new BasicStroke((float) incBold, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			g.draw(s);
			g.setStroke(orig);
		} else {
			layout.draw(g, (float) x, (float) y);
		}
	}

	/**
	 * Report a box that is not painted (the board of a black and white
	 * diagram). Vector media may use its bounds.
	 */
	public void printInvisibleBox(Rectangle2D box) {
	}

	/**
	 * Set the layer of the following drawing: 16 background, 32 lines, 33
	 * hoshi, 48 stones, 49 stone text and marks, 64 coordinates, title and
	 * exceptions.
	 */
	public void setPaintPhase(int phase) {
		paintPhase = phase;
	}

	/**
	 * Return the output options: bit 4 the context writes to the stream set
	 * with setStream, OUTPUT_TEXT.
	 */
	public int getOutputOptions() {
		return 0;
	}

	/** Set the stream of a context writing to a stream. */
	public void setStream(OutputStream out) {
		stream = out;
	}

	/** Set a media specific option. */
	public void setOption(String key, Object value) {
		options.put(key, value);
	}

	/** Return the number of passes a rendering needs. */
	public int outputIterations() {
		return 1;
	}

	/** Set the current rendering pass. */
	public void setOutputIteration(int iteration) {
		outputIteration = iteration;
	}
}
