package alromex.export;

/**
 * Rendering parameters of one kind of output media (screen, printer, file
 * formats). The configuration decides how the board metrics lay out the
 * diagram for the media.
 */
public class MediaConfiguration {

	/** Name of the configuration. */
	private String name;

	/** Quantize coordinates to whole pixels and draw stones as images. */
	private boolean raster;

	/** Use the horizontal font compression of the move number fonts. */
	private boolean compressFont = true;

	/**
	 * Creates a named configuration.
	 * 
	 * @param name configuration name.
	 * @param raster true for a pixel device.
	 * @param compressFont true to use the font compression of move numbers.
	 */
	public MediaConfiguration(String name, boolean raster, boolean compressFont) {
		this.name = name;
		this.raster = raster;
		this.compressFont = compressFont;
	}

	/** Return the name of the configuration. */
	public String getName() {
		return name;
	}

	/** True when the media is a pixel device. */
	public boolean isRaster() {
		return raster;
	}

	/** True when move numbers use the compression of their font. */
	public boolean isCompressFont() {
		return compressFont;
	}
}
