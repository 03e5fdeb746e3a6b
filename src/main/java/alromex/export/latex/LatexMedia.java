package alromex.export.latex;

import alromex.export.Media;
import alromex.export.MediaConfiguration;
import alromex.export.MediaContext;

/**
 * Media writing diagrams as LaTeX text for the igo package.
 */
public class LatexMedia extends Media {

	private static final LatexMedia media = new LatexMedia();

	private LatexMedia() {
	}

	/** Return the media. */
	public static LatexMedia getLatexMedia() {
		return media;
	}

	/**
	 * Create a context for a LaTeX configuration.
	 * 
	 * @param conf a LatexMediaConfiguration.
	 */
	public MediaContext createContext(MediaConfiguration conf) {
		return new LatexMediaContext((LatexMediaConfiguration) conf);
	}
}
