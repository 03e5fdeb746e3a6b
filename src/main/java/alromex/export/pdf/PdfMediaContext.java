package alromex.export.pdf;

import alromex.export.Media;
import alromex.export.MediaConfiguration;
import alromex.export.MediaContext;
import alromex.export.PathGraphics;
import alromex.gui.view.BoardMetrics;
import alromex.sgf.BoardItem;
import alromex.sgf.view.Diagram;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;

/**
 * Draws diagrams as PDF content operators. A whole diagram is read with
 * {@link #outputText()}. After {@link #startEmbed} the drawing goes instead
 * into the current stream of the document writer, marked as an inline
 * graphic of the text (a referenced stone).
 */
public class PdfMediaContext extends MediaContext {

	/** The media of PDF graphics. */
	private static final Media media = new Media() {
		public MediaContext createContext(MediaConfiguration conf) {
			return new PdfMediaContext(conf);
		}
	};

	/** Writer of the drawing. */
	private PdfExportConvert conv;

	/** Graphics drawing into the writer. */
	private PdfPathGraphics graphics;

	/** True when drawing inline into the stream of the document writer. */
	private boolean embedded;

	/** The finished operators. */
	private String text;

	/**
	 * Creates the context.
	 * 
	 * @param conf media configuration
	 */
	public PdfMediaContext(MediaConfiguration conf) {
		super(conf);
	}

	/**
	 * Draw into the current stream of a document writer.
	 * 
	 * @param conv document writer
	 * @param g graphics writing to it
	 */
	public void startEmbed(PdfExportConvert conv, PdfPathGraphics g) {
		this.conv = conv;
		this.graphics = g;
		embedded = true;
	}

	public Media getMedia() {
		return media;
	}

	/** The drawing is read with outputText. */
	public int getOutputOptions() {
		return OUTPUT_TEXT;
	}

	public Rectangle2D outputBoard(Diagram d, BoardMetrics met, BoardItem item) {
		met.setDiagram(d);
		met.updateDerived(this, item != null);
		double w = item == null ? met.getTotalX() : met.getMoveXSize();
		double h = item == null ? met.getTotalY() : met.getMoveYSize();
		if (!embedded) {
			conv = new PdfExportConvert(0, 0, null);
			graphics = new PdfPathGraphics(conv, this);
		}
		startPaint(w, h);
		if (item == null) {
			met.paintBoard(this, null, null, null, null);
		} else {
			met.paintItem(item, d.getNumberOffset(), null, this, w / 2, h / 2);
		}
		endPaint();
		return new Rectangle2D.Double(0, 0, w, h);
	}

	/**
	 * Write the text in Helvetica, aligned with the Helvetica width and the
	 * height of the diagram font.
	 */
	public void printAligned(double x, double y, double ax, double ay, String str, double incBold) {
		if (str == null || str.length() == 0 || getFont() == null) {
			return;
		}
		Font font = getFont().getFont();
		double x0 = x - ax * PdfExportConvert.textWidth(str) * font.getSize2D() / 1000 * font.getTransform().getScaleX();
		double y0 = y;
		if (ay != -1) {
			Rectangle2D b = new TextLayout(str, font, getFontRenderContext()).getBounds();
			y0 = y - ay * b.getHeight() - b.getY();
		}
		graphics.setTextStroke(incBold);
		graphics.drawString(str, (float) x0, (float) y0);
		graphics.setTextStroke(0);
	}

	public void startPaint(double width, double height) {
		if (embedded) {
			conv.getStream().append(PdfExportConvert.GRAPHIC_START).append(PathGraphics.num(width)).append(' ')
					.append(PathGraphics.num(height)).append(PdfExportConvert.GRAPHIC_OPS);
		} else {
			conv.pushStream();
		}
	}

	public Graphics2D getGraphics2D() {
		return graphics;
	}

	public void endPaint() {
		if (embedded) {
			conv.getStream().append(PdfExportConvert.GRAPHIC_END);
		} else {
			text = conv.popStream();
		}
	}

	public void deletePaint() {
		text = null;
	}

	public String outputText() {
		return text;
	}
}
