/*
 * Implements Graphics2D for vector output by holding the whole graphics state in its own fields
 * and turning every drawing call into a shape passed to writeShape together with the current
 * transform. Integer primitives, strings and glyph vectors all end in draw or fill, so text
 * reaches the writer as filled glyph outlines measured with the neutral vector render context.
 * Image calls draw nothing. create copies the state into a graphics from newGraphics, so children
 * write to the same document but keep their own transform and hints. The clip is tracked in
 * document coordinates but never passed to writeShape.
 */
package alromex.export;

import alromex.gui.view.GraphicsBase;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.AlphaComposite;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.Map;

/**
 * A Graphics2D for vector documents: keeps the graphics state (transform,
 * colour, stroke, font, clip) and hands every filled or stroked shape to the
 * document writer of the subclass. Text is drawn as glyph outlines unless a
 * subclass writes it natively. Images are not drawn: vector media never ask
 * for them.
 */
public abstract class PathGraphics extends Graphics2D {

	/**
	 * Maps user to document coordinates; it starts as identity and translate, rotate, scale, shear
	 * and transform concatenate onto it in place.
	 */
	private AffineTransform transform = new AffineTransform();

	private Color color = Color.black;

	/**
	 * Kept in step with color by setColor; setPaint updates color only when the paint is a Color,
	 * so after a gradient getColor still returns the last solid colour.
	 */
	private Paint paint = Color.black;

	private Color background = Color.white;

	private Stroke stroke = new BasicStroke();

	private Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 12);

	/**
	 * Null means unclipped; a set clip is stored already transformed into document coordinates.
	 */
	private Shape clip;

	private Composite composite = AlphaComposite.SrcOver;

	/**
	 * Starts empty; hints are only stored and returned, and writeShape never receives them.
	 */
	private RenderingHints hints = new RenderingHints(null);

	/**
	 * Write one shape to the document.
	 * 
	 * @param s shape in user coordinates.
	 * @param tx transform from user to document coordinates.
	 * @param fill true to fill the shape, false to stroke it with the current
	 *            stroke.
	 */
	protected abstract void writeShape(Shape s, AffineTransform tx, boolean fill);

	/** Return a new graphics writing to the same document. */
	protected abstract PathGraphics newGraphics();

	/** Return the stroke width in document units. */
	protected float getLineWidth() {
		// A non-basic stroke has no width to read, so 1 is assumed.
		float w = stroke instanceof BasicStroke ? ((BasicStroke) stroke).getLineWidth() : 1f;
		// The square root of the absolute determinant is the mean scale of the transform: width 2
		// under scale(3, 3) gives determinant 9, root 3, so 6 document units; scale(2, 8) also
		// gives a factor of 4.
		return (float) (w * Math.sqrt(Math.abs(transform.getDeterminant())));
	}

	/** Format a number with at most three decimals, without locale. */
	public static String num(double v) {
		// Rounds to thousandths as a long, so 1.23456 becomes 1235.
		long l = Math.round(v * 1000);
		// Whole values print without a decimal point: 2.0004 rounds to 2000 and gives "2".
		if (l % 1000 == 0) {
			return Long.toString(l / 1000);
		}
		String s = Double.toString(l / 1000.0);
		// Double.toString switches to exponent notation from 10^7 up, e.g. "1.23456785E7"; the
		// fallback formats it as "12345678.500", and the null locale keeps the dot as separator.
		return s.indexOf('E') < 0 ? s : String.format((java.util.Locale) null, "%.3f", l / 1000.0);
	}

	public void draw(Shape s) {
		// Only a BasicStroke reaches writeShape as a stroke; any other Stroke is expanded into its
		// outline area and filled instead.
		if (stroke instanceof BasicStroke) {
			writeShape(s, transform, false);
		} else {
			writeShape(stroke.createStrokedShape(s), transform, true);
		}
	}

	public void fill(Shape s) {
		writeShape(s, transform, true);
	}

	public void drawString(String str, int x, int y) {
		drawString(str, (float) x, (float) y);
	}

	public void drawString(String str, float x, float y) {
		// Empty strings draw nothing; a null string throws here.
		if (str.length() > 0) {
			// Glyphs are shaped with the neutral vector render context, not a screen device.
			drawGlyphVector(font.createGlyphVector(getFontRenderContext(), str), x, y);
		}
	}

	public void drawString(AttributedCharacterIterator iterator, int x, int y) {
		drawString(iterator, (float) x, (float) y);
	}

	public void drawString(AttributedCharacterIterator iterator, float x, float y) {
		// The attributed text is laid out with the same render context and drawn back onto this
		// graphics.
		new TextLayout(iterator, getFontRenderContext()).draw(this, x, y);
	}

	public void drawGlyphVector(GlyphVector g, float x, float y) {
		// The outline at x, y is filled as one shape, so text becomes paths rather than font text.
		fill(g.getOutline(x, y));
	}

	public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) {
		// Nothing is drawn; true tells the caller the image is complete, so no observer callbacks
		// follow.
		return true;
	}

	public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
	}

	public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
	}

	public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
	}

	public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
		return true;
	}

	public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
		return true;
	}

	public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {
		return true;
	}

	public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer) {
		return true;
	}

	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
			ImageObserver observer) {
		return true;
	}

	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
			Color bgcolor, ImageObserver observer) {
		return true;
	}

	/**
	 * The shape is stroked first when onStroke is set, then transformed, so the test runs in
	 * document coordinates like the given rectangle.
	 */
	public boolean hit(Rectangle rect, Shape s, boolean onStroke) {
		if (onStroke) {
			s = stroke.createStrokedShape(s);
		}
		return transform.createTransformedShape(s).intersects(rect);
	}

	public GraphicsConfiguration getDeviceConfiguration() {
		// This graphics has no device; callers get null.
		return null;
	}

	public void setComposite(Composite comp) {
		composite = comp;
	}

	public Composite getComposite() {
		return composite;
	}

	public void setPaint(Paint p) {
		paint = p;
		if (p instanceof Color) {
			color = (Color) p;
		}
	}

	public Paint getPaint() {
		return paint;
	}

	public void setStroke(Stroke s) {
		stroke = s;
	}

	public Stroke getStroke() {
		return stroke;
	}

	public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) {
		hints.put(hintKey, hintValue);
	}

	public Object getRenderingHint(RenderingHints.Key hintKey) {
		return hints.get(hintKey);
	}

	public void setRenderingHints(Map<?, ?> h) {
		hints.clear();
		hints.putAll(h);
	}

	public void addRenderingHints(Map<?, ?> h) {
		hints.putAll(h);
	}

	/**
	 * A copy, so changes made by the caller do not alter this graphics.
	 */
	public RenderingHints getRenderingHints() {
		return (RenderingHints) hints.clone();
	}

	public void translate(int x, int y) {
		transform.translate(x, y);
	}

	public void translate(double tx, double ty) {
		transform.translate(tx, ty);
	}

	public void rotate(double theta) {
		transform.rotate(theta);
	}

	public void rotate(double theta, double x, double y) {
		transform.rotate(theta, x, y);
	}

	public void scale(double sx, double sy) {
		transform.scale(sx, sy);
	}

	public void shear(double shx, double shy) {
		transform.shear(shx, shy);
	}

	public void transform(AffineTransform tx) {
		transform.concatenate(tx);
	}

	public void setTransform(AffineTransform tx) {
		// The given transform is copied, so later changes the caller makes to it do not move this
		// graphics.
		transform = new AffineTransform(tx);
	}

	public AffineTransform getTransform() {
		return new AffineTransform(transform);
	}

	public void setBackground(Color c) {
		background = c;
	}

	public Color getBackground() {
		return background;
	}

	public FontRenderContext getFontRenderContext() {
		// The same context MediaContext uses without a graphics, so text measured either way
		// agrees.
		return GraphicsBase.neutralVectorFRC;
	}

	public Graphics create() {
		PathGraphics g = newGraphics();
		// The transform and hints are copied so a child's translations and hints stay local;
		// colours, paint, stroke, font and clip are shared by reference.
		g.transform = new AffineTransform(transform);
		g.color = color;
		g.paint = paint;
		g.background = background;
		g.stroke = stroke;
		g.font = font;
		g.clip = clip;
		g.composite = composite;
		g.hints = (RenderingHints) hints.clone();
		return g;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color c) {
		// A null colour is ignored and leaves colour and paint unchanged.
		if (c != null) {
			color = c;
			paint = c;
		}
	}

	public void setPaintMode() {
	}

	public void setXORMode(Color c1) {
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font f) {
		if (f != null) {
			font = f;
		}
	}

	public FontMetrics getFontMetrics(Font f) {
		// Metrics come from a temporary 1x1 raster graphics, since this class has no device of its
		// own.
		return new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics().getFontMetrics(f);
	}

	/* The clip is kept (in document coordinates) but not written: diagrams
	 * draw inside their own bounds. */

	public void clip(Shape s) {
		// The first clip is stored transformed; later clips are intersected with it as Areas,
		// always in document coordinates.
		Shape d = transform.createTransformedShape(s);
		if (clip == null) {
			clip = d;
		} else {
			java.awt.geom.Area a = new java.awt.geom.Area(clip);
			a.intersect(new java.awt.geom.Area(d));
			clip = a;
		}
	}

	public Rectangle getClipBounds() {
		Shape c = getClip();
		return c == null ? null : c.getBounds();
	}

	public void clipRect(int x, int y, int width, int height) {
		clip(new Rectangle(x, y, width, height));
	}

	public void setClip(int x, int y, int width, int height) {
		setClip(new Rectangle(x, y, width, height));
	}

	public Shape getClip() {
		if (clip == null) {
			return null;
		}
		try {
			// Returned in the current user space by inverting the transform; a singular transform
			// yields null.
			return transform.createInverse().createTransformedShape(clip);
		} catch (java.awt.geom.NoninvertibleTransformException e) {
			return null;
		}
	}

	public void setClip(Shape s) {
		// Replaces the clip instead of intersecting it.
		clip = s == null ? null : transform.createTransformedShape(s);
	}

	public void copyArea(int x, int y, int width, int height, int dx, int dy) {
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		draw(new Line2D.Float(x1, y1, x2, y2));
	}

	public void fillRect(int x, int y, int width, int height) {
		fill(new Rectangle(x, y, width, height));
	}

	public void clearRect(int x, int y, int width, int height) {
		Color c = color;
		// Fills with the background and then restores the colour; restoring through setColor also
		// replaces a non-Color paint with that colour.
		setColor(background);
		fillRect(x, y, width, height);
		setColor(c);
	}

	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		draw(new RoundRectangle2D.Float(x, y, width, height, arcWidth, arcHeight));
	}

	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		fill(new RoundRectangle2D.Float(x, y, width, height, arcWidth, arcHeight));
	}

	public void drawOval(int x, int y, int width, int height) {
		draw(new Ellipse2D.Float(x, y, width, height));
	}

	public void fillOval(int x, int y, int width, int height) {
		fill(new Ellipse2D.Float(x, y, width, height));
	}

	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		draw(new Arc2D.Float(x, y, width, height, startAngle, arcAngle, Arc2D.OPEN));
	}

	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		// PIE closure fills the wedge to the centre, while drawArc uses OPEN and strokes only the
		// curve.
		fill(new Arc2D.Float(x, y, width, height, startAngle, arcAngle, Arc2D.PIE));
	}

	/**
	 * nPoints must not exceed either array length; zero points yields an empty path.
	 */
	private Path2D poly(int[] xPoints, int[] yPoints, int nPoints, boolean close) {
		Path2D p = new Path2D.Float();
		for (int ct = 0; ct < nPoints; ct++) {
			if (ct == 0) {
				p.moveTo(xPoints[ct], yPoints[ct]);
			} else {
				p.lineTo(xPoints[ct], yPoints[ct]);
			}
		}
		if (close) {
			p.closePath();
		}
		return p;
	}

	public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
		draw(poly(xPoints, yPoints, nPoints, false));
	}

	public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		draw(poly(xPoints, yPoints, nPoints, true));
	}

	public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		fill(poly(xPoints, yPoints, nPoints, true));
	}

	/**
	 * Holds no resources, so there is nothing to release.
	 */
	public void dispose() {
	}

}
