package alromex.export.openDoc;

import alromex.export.PathGraphics;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;

/**
 * A Graphics2D writing ODF drawing elements (draw:ellipse, draw:line,
 * draw:path) to the current stream of an {@link OOExportConvert}. Each
 * element gets an automatic graphic style with the current colour and line
 * width. Coordinates are points.
 */
public class OOPathGraphics extends PathGraphics {

	/** Writer receiving the elements and styles. */
	private OOExportConvert conv;

	/** Context drawing with this graphics. */
	private OOMediaContext context;

	/**
	 * Creates the graphics.
	 * 
	 * @param conv writer of the drawing
	 * @param mc context drawing with it
	 */
	public OOPathGraphics(OOExportConvert conv, OOMediaContext mc) {
		this.conv = conv;
		this.context = mc;
	}

	protected PathGraphics newGraphics() {
		return new OOPathGraphics(conv, context);
	}

	private static String pt(double v) {
		return OOExportConvert.pt(v);
	}

	protected void writeShape(Shape s, AffineTransform tx, boolean fill) {
		boolean plain = (tx.getType() & (AffineTransform.TYPE_GENERAL_ROTATION | AffineTransform.TYPE_QUADRANT_ROTATION
				| AffineTransform.TYPE_GENERAL_TRANSFORM)) == 0;
		conv.setColor(getColor());
		conv.mLastLineWidth = getLineWidth();
		if (s instanceof Line2D && plain) {
			if (fill) {
				return;
			}
			Line2D line = (Line2D) s;
			double[] p = { line.getX1(), line.getY1(), line.getX2(), line.getY2() };
			tx.transform(p, 0, p, 0, 2);
			conv.drawStream.print("<draw:line " + conv.styleRefGraphic("draw", false, true, false) + "svg:x1=\""
					+ pt(p[0]) + "\" svg:y1=\"" + pt(p[1]) + "\" svg:x2=\"" + pt(p[2]) + "\" svg:y2=\"" + pt(p[3])
					+ "\"/>\n");
			return;
		}
		Shape d = tx.createTransformedShape(s);
		Rectangle2D b = d.getBounds2D();
		if (s instanceof Ellipse2D && plain) {
			conv.drawStream.print("<draw:ellipse " + conv.styleRefGraphic("draw", fill, !fill, false) + "svg:x=\""
					+ pt(b.getX()) + "\" svg:y=\"" + pt(b.getY()) + "\" svg:width=\"" + pt(b.getWidth())
					+ "\" svg:height=\"" + pt(b.getHeight()) + "\"/>\n");
			return;
		}
		// General path, in a view box of 1/100 points
		StringBuilder path = new StringBuilder();
		PathIterator pi = d.getPathIterator(null);
		conv.mLastWinding = pi.getWindingRule() == PathIterator.WIND_EVEN_ODD ? OOBase.FILL_EVEN_ODD : OOBase.FILL_NONZERO;
		double[] c = new double[6];
		while (!pi.isDone()) {
			int type = pi.currentSegment(c);
			int n = 0;
			switch (type) {
			case PathIterator.SEG_MOVETO:
				path.append('M');
				n = 1;
				break;
			case PathIterator.SEG_LINETO:
				path.append('L');
				n = 1;
				break;
			case PathIterator.SEG_QUADTO:
				path.append('Q');
				n = 2;
				break;
			case PathIterator.SEG_CUBICTO:
				path.append('C');
				n = 3;
				break;
			default:
				path.append('Z');
			}
			for (int ct = 0; ct < n; ct++) {
				path.append(Math.round((c[2 * ct] - b.getX()) * 100)).append(' ')
						.append(Math.round((c[2 * ct + 1] - b.getY()) * 100)).append(' ');
			}
			pi.next();
		}
		long w = Math.max(1, Math.round(b.getWidth() * 100));
		long h = Math.max(1, Math.round(b.getHeight() * 100));
		conv.drawStream.print("<draw:path " + conv.styleRefGraphic("draw", fill, !fill, false) + "svg:x=\""
				+ pt(b.getX()) + "\" svg:y=\"" + pt(b.getY()) + "\" svg:width=\"" + pt(w / 100.0) + "\" svg:height=\""
				+ pt(h / 100.0) + "\" svg:viewBox=\"0 0 " + w + " " + h + "\" svg:d=\"" + path.toString().trim()
				+ "\"/>\n");
		conv.mLastWinding = OOBase.FILL_NONZERO;
	}
}
