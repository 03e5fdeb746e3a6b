package alromex.export.openDoc;

import alromex.export.MediaConfiguration;
import alromex.export.VectorMediaContext;

/**
 * Draws diagrams as OpenDocument drawings. A whole diagram becomes the
 * content.xml of a drawing to embed, read with {@link #outputText()}. After
 * {@link #startEmbed} the drawing goes instead into the current stream of the
 * document writer, as a group anchored in the text (a referenced stone).
 */
public class OOMediaContext extends VectorMediaContext<OOExportConvert, OOPathGraphics> {

	/**
	 * Creates the context.
	 * 
	 * @param conf media configuration
	 */
	public OOMediaContext(MediaConfiguration conf) {
		super(conf);
	}

	protected void newDrawing() {
		conv = new OOExportConvert(OOBase.OO_DRAW, OOBase.OO_XML, null);
		graphics = new OOPathGraphics(conv, this);
	}

	protected void startInline(double width, double height) {
		conv.drawStream.print("<draw:g text:anchor-type=\"as-char\">");
	}

	protected void endInline() {
		conv.drawStream.print("</draw:g> ");
	}

	/** The content.xml of a drawing document. */
	protected String finishDrawing(String shapes) {
		return conv.drawingContent(shapes);
	}
}
