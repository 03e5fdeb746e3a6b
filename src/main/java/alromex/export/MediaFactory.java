package alromex.export;

import alromex.gui.view.Graphics2DMedia;

import java.util.HashMap;

/**
 * Singleton holding the named media configurations and the media used for
 * Graphics2D devices.
 */
public class MediaFactory {

	/** Name of the printer configuration. */
	public static final String PRINTING = "Printing";

	/** Name of the screen configuration. */
	public static final String SCREEN = "Screen";

	private static MediaFactory factory;

	private HashMap<String, MediaConfiguration> configurations = new HashMap<String, MediaConfiguration>();

	private MediaFactory() {
		addConfiguration(new MediaConfiguration(PRINTING, false, true));
		addConfiguration(new MediaConfiguration(SCREEN, true, true));
	}

	/** Return the factory. */
	public static synchronized MediaFactory getFactory() {
		if (factory == null) {
			factory = new MediaFactory();
		}
		return factory;
	}

	private void addConfiguration(MediaConfiguration conf) {
		configurations.put(conf.getName(), conf);
	}

	/**
	 * Return a configuration by name.
	 * 
	 * @param name configuration name.
	 * @return configuration, null if unknown.
	 */
	public MediaConfiguration getConfiguration(String name) {
		return configurations.get(name);
	}

	/** Return the configuration for printers (vector device). */
	public MediaConfiguration getPrintConfiguration() {
		return getConfiguration(PRINTING);
	}

	/** Return the configuration for the screen (pixel device). */
	public MediaConfiguration getScreenConfiguration() {
		return getConfiguration(SCREEN);
	}

	/** Return the media drawing onto Graphics2D devices. */
	public Media getGraphicsMedia() {
		return Graphics2DMedia.getGraphics2DMedia();
	}
}
