package alromex.export.pdf;

import alromex.export.PathGraphics;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;

/**
 * A Graphics2D writing PDF path and text operators to the current stream of
 * a {@link PdfExportConvert}. Coordinates are points, y down from the top of
 * the graphic; the writer flips the block when placing it. Text drawn with
 * drawString is set in Helvetica (bold fonts in Helvetica-Bold).
 */
public class PdfPathGraphics extends PathGraphics {

	/** Writer receiving the operators. */
	private PdfExportConvert conv;

	/** Context drawing with this graphics. */
	private PdfMediaContext context;

	/** Extra width of the outline of text, 0 for plain text. */
	private double textStroke;

	/**
	 * Creates the graphics.
	 * 
	 * @param conv writer of the operators
	 * @param mc context drawing with it
	 */
	public PdfPathGraphics(PdfExportConvert conv, PdfMediaContext mc) {
		this.conv = conv;
		this.context = mc;
	}

	/**
	 * A copy writes to the same writer and context. Its text outline width starts at 0 and is not
	 * copied.
	 */
	protected PathGraphics newGraphics() {
		return new PdfPathGraphics(conv, context);
	}

	/** Write the colour when it changed in the current stream. */
	private StringBuilder start() {
		// The colour is sent before every operator, and setColor writes it only when it changed in
		// the current stream.
		conv.setColor(getColor());
		return conv.getStream();
	}

	protected void writeShape(Shape s, AffineTransform tx, boolean fill) {
		StringBuilder sb = start();
		if (!fill) {
			// Only a BasicStroke is accepted; any other stroke fails the cast. Its cap and join
			// constants have the same values as the PDF J and j codes.
			BasicStroke bs = (BasicStroke) getStroke();
			sb.append(num(getLineWidth())).append(" w ").append(bs.getEndCap()).append(" J ")
					.append(bs.getLineJoin()).append(" j\n");
		}
		PathIterator pi = s.getPathIterator(tx);
		double[] c = new double[6];
		double lx = 0;
		double ly = 0;
		while (!pi.isDone()) {
			int type = pi.currentSegment(c);
			switch (type) {
			case PathIterator.SEG_MOVETO:
				sb.append(num(c[0])).append(' ').append(num(c[1])).append(" m ");
				lx = c[0];
				ly = c[1];
				break;
			case PathIterator.SEG_LINETO:
				sb.append(num(c[0])).append(' ').append(num(c[1])).append(" l ");
				lx = c[0];
				ly = c[1];
				break;
			// The control points lie 2/3 of the way from each end point toward the quadratic
			// control point. Example: from 0,0 via 3,3 to 6,0 gives 2,2 and 4,2.
			case PathIterator.SEG_QUADTO:
				// As cubic curve
				sb.append(num(lx + 2 * (c[0] - lx) / 3)).append(' ').append(num(ly + 2 * (c[1] - ly) / 3))
						.append(' ').append(num(c[2] + 2 * (c[0] - c[2]) / 3)).append(' ')
						.append(num(c[3] + 2 * (c[1] - c[3]) / 3)).append(' ').append(num(c[2])).append(' ')
						.append(num(c[3])).append(" c ");
				lx = c[2];
				ly = c[3];
				break;
			case PathIterator.SEG_CUBICTO:
				for (int ct = 0; ct < 6; ct++) {
					sb.append(num(c[ct])).append(' ');
				}
				sb.append("c ");
				lx = c[4];
				ly = c[5];
				break;
			default:
				sb.append("h ");
			}
			pi.next();
		}
		if (fill) {
			sb.append(pi.getWindingRule() == PathIterator.WIND_EVEN_ODD ? "f*\n" : "f\n");
		} else {
			sb.append("S\n");
		}
	}

	/**
	 * Set the extra outline width of the following drawString texts.
	 * 
	 * @param w width, 0 for plain text
	 */
	void setTextStroke(double w) {
		textStroke = w;
	}

	/** Write the text with PDF text operators, baseline at x, y. */
	public void drawString(String str, float x, float y) {
		AffineTransform tx = getTransform();
		Font f = getFont();
		AffineTransform ft = f.getTransform();
		double[] p = { x, y };
		tx.transform(p, 0, p, 0, 1);
		// The lengths of the transformed unit vectors give the text scale. The negative y scale
		// keeps glyphs upright in the flipped block.
		double sx = Math.sqrt(tx.getScaleX() * tx.getScaleX() + tx.getShearY() * tx.getShearY());
		double sy = Math.sqrt(tx.getScaleY() * tx.getScaleY() + tx.getShearX() * tx.getShearX());
		StringBuilder sb = start();
		sb.append("BT /").append(f.isBold() ? "F2 " : "F1 ").append(num(f.getSize2D())).append(" Tf ");
		// Mode 2 fills and strokes the glyphs. The outline width is scaled like the text.
		if (textStroke > 0) {
			sb.append("2 Tr ").append(num(textStroke * sx)).append(" w ");
		} else {
			sb.append("0 Tr ");
		}
		sb.append(num(sx * ft.getScaleX())).append(" 0 0 ").append(num(-sy * ft.getScaleY())).append(' ')
				.append(num(p[0])).append(' ').append(num(p[1])).append(" Tm ")
				.append(PdfExportConvert.pdfString(str)).append(" Tj ET\n");
	}
}
