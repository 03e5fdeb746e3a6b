package alromex.export.pdf;

import alromex.export.MediaConfiguration;
import alromex.export.PathGraphics;
import alromex.export.VectorMediaContext;

import java.awt.Font;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;

/**
 * Draws diagrams as PDF content operators. A whole diagram is read with
 * {@link #outputText()}. After {@link #startEmbed} the drawing goes instead
 * into the current stream of the document writer, marked as an inline
 * graphic of the text (a referenced stone).
 */
public class PdfMediaContext extends VectorMediaContext<PdfExportConvert, PdfPathGraphics> {

	/**
	 * Creates the context.
	 * 
	 * @param conf media configuration
	 */
	public PdfMediaContext(MediaConfiguration conf) {
		super(conf);
	}

	protected void newDrawing() {
		conv = new PdfExportConvert(0, 0, null);
		graphics = new PdfPathGraphics(conv, this);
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

	protected void startInline(double width, double height) {
		conv.getStream().append(PdfExportConvert.GRAPHIC_START).append(PathGraphics.num(width)).append(' ')
				.append(PathGraphics.num(height)).append(PdfExportConvert.GRAPHIC_OPS);
	}

	protected void endInline() {
		conv.getStream().append(PdfExportConvert.GRAPHIC_END);
	}
}
