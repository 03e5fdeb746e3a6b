package alromex.export.openDoc;

import alromex.export.Media;
import alromex.export.MediaConfiguration;
import alromex.export.MediaContext;
import alromex.gui.view.BoardMetrics;
import alromex.sgf.BoardItem;
import alromex.sgf.view.Diagram;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * Draws diagrams as OpenDocument drawings. A whole diagram becomes the
 * content.xml of a drawing to embed, read with {@link #outputText()}. After
 * {@link #startEmbed} the drawing goes instead into the current stream of the
 * document writer, as a group anchored in the text (a referenced stone).
 */
public class OOMediaContext extends MediaContext {

	/** The media of OpenDocument drawings. */
	private static final Media media = new Media() {
		public MediaContext createContext(MediaConfiguration conf) {
			return new OOMediaContext(conf);
		}
	};

	/** Writer of the drawing. */
	private OOExportConvert conv;

	/** Graphics drawing into the writer. */
	private OOPathGraphics graphics;

	/** True when drawing inline into the stream of the document writer. */
	private boolean embedded;

	/** The finished drawing document. */
	private String text;

	/**
	 * Creates the context.
	 * 
	 * @param conf media configuration
	 */
	public OOMediaContext(MediaConfiguration conf) {
		super(conf);
	}

	/**
	 * Draw into the current stream of a document writer.
	 * 
	 * @param conv document writer
	 * @param g graphics writing to it
	 */
	public void startEmbed(OOExportConvert conv, OOPathGraphics g) {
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
			conv = new OOExportConvert(OOBase.OO_DRAW, OOBase.OO_XML, null);
			graphics = new OOPathGraphics(conv, this);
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
			conv.drawStream.print("<draw:g text:anchor-type=\"as-char\">");
		} else {
			conv.pushStream();
		}
	}

	public Graphics2D getGraphics2D() {
		return graphics;
	}

	public void endPaint() {
		if (embedded) {
			conv.drawStream.print("</draw:g> ");
		} else {
			text = conv.drawingContent(conv.popStream());
		}
	}

	public void deletePaint() {
		text = null;
	}

	public String outputText() {
		return text;
	}
}
