package alromex.export;

/**
 * A kind of output (graphics device, document format). Creates the
 * contexts that diagrams are rendered with.
 */
public abstract class Media {

	/**
	 * Create a rendering context for the configuration.
	 * 
	 * @param conf media configuration.
	 * @return new context.
	 */
	public abstract MediaContext createContext(MediaConfiguration conf);
}
