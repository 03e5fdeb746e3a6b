package alromex.export.pdf;

import alromex.export.MediaConfiguration;

/**
 * Configuration of the export to PDF: a vector media whose diagrams are
 * drawn as PDF paths in the text flow. Creates the export context and the media
 * context drawing the diagrams.
 */
public class PdfDocConfiguration extends MediaConfiguration {

	/** Draw referenced stones as small graphics instead of text. */
	private boolean graphicReferences;

	/** Creates the configuration; referenced stones are drawn as graphics. */
	public PdfDocConfiguration() {
		super("PDF", false, true);
		graphicReferences = true;
	}

	/** True when referenced stones are drawn inline as graphics, not as text such as "B 12". */
	public boolean isGraphicReferences() {
		return graphicReferences;
	}

	/** Create the context collecting the content of the document. */
	public PdfDocContext createContext() {
		return new PdfDocContext(this);
	}

	/** Create the media context drawing the diagrams of the document. */
	public PdfMediaContext createMediaContext() {
		return new PdfMediaContext(this);
	}
}
