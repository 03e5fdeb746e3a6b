package alromex.export.latex;

import alromex.export.MediaConfiguration;

/**
 * Configuration of the LaTeX (igo) media: a vector media without font
 * compression.
 */
public class LatexMediaConfiguration extends MediaConfiguration {

	/** Name of the configuration. */
	public static final String LATEX = "Latex";

	/** Create the configuration. */
	public LatexMediaConfiguration() {
		super(LATEX, false, false);
	}

	/** Create a context writing LaTeX text. */
	public LatexMediaContext createContext() {
		return new LatexMediaContext(this);
	}
}
