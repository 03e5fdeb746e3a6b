package alromex.export;

import alromex.gui.view.BoardMetrics;
import alromex.sgf.BoardItem;
import alromex.sgf.view.Diagram;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * A context drawing diagrams with a {@link PathGraphics} into a document
 * writer. A whole diagram becomes a drawing of its own, read with
 * {@link #outputText()}. After {@link #startEmbed} the drawing goes instead
 * into the current stream of the document writer, inline in the text (a
 * referenced stone).
 * 
 * @param <C> document writer
 * @param <G> graphics writing to it
 */
public abstract class VectorMediaContext<C extends ExportConvert, G extends PathGraphics> extends MediaContext {

	/** Writer of the drawing. */
	protected C conv;

	/** Graphics drawing into the writer. */
	protected G graphics;

	/** True when drawing inline into the stream of the document writer. */
	private boolean embedded;

	/** The finished drawing. */
	private String text;

	/**
	 * Creates the context.
	 * 
	 * @param conf media configuration
	 */
	protected VectorMediaContext(MediaConfiguration conf) {
		super(conf);
	}

	/**
	 * Draw into the current stream of a document writer.
	 * 
	 * @param conv document writer
	 * @param g graphics writing to it
	 */
	public void startEmbed(C conv, G g) {
		this.conv = conv;
		this.graphics = g;
		embedded = true;
	}

	/** Set up the writer and the graphics of a drawing of its own. */
	protected abstract void newDrawing();

	/** Write the start of an inline drawing of the given size. */
	protected abstract void startInline(double width, double height);

	/** Write the end of an inline drawing. */
	protected abstract void endInline();

	/** Return the drawing made of the shapes written; the shapes themselves here. */
	protected String finishDrawing(String shapes) {
		return shapes;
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
			newDrawing();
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

	public void startPaint(double width, double height) {
		if (embedded) {
			startInline(width, height);
		} else {
			conv.pushStream();
		}
	}

	public Graphics2D getGraphics2D() {
		return graphics;
	}

	public void endPaint() {
		if (embedded) {
			endInline();
		} else {
			text = finishDrawing(conv.popStream());
		}
	}

	public void deletePaint() {
		text = null;
	}

	public String outputText() {
		return text;
	}
}
