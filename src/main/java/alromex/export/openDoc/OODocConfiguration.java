package alromex.export.openDoc;

import alromex.export.MediaConfiguration;

/**
 * Configuration of the export to an OpenDocument text: a vector media whose
 * diagrams become embedded drawings. Creates the export context and the media
 * context drawing the diagrams.
 */
public class OODocConfiguration extends MediaConfiguration {

	/** Draw referenced stones as small graphics instead of text. */
	private boolean graphicReferences;

	/** Creates the configuration; referenced stones are drawn as graphics. */
	public OODocConfiguration() {
		super("OpenDocument", false, true);
		graphicReferences = true;
	}

	/** True when referenced stones are drawn inline as graphics, not as text such as "B 12". */
	public boolean isGraphicReferences() {
		return graphicReferences;
	}

	/** Create the context collecting the content of the document. */
	public OODocContext createContext() {
		return new OODocContext(this);
	}

	/** Create the media context drawing the diagrams of the document. */
	public OOMediaContext createMediaContext() {
		return new OOMediaContext(this);
	}
}
