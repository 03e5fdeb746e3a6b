package alromex.gui.view;

import alromex.gui.util.SettingChangeNotifier;

import java.awt.font.FontRenderContext;

/**
 * Base of the board graphics: setting change notification and the render
 * context for measuring text without a device.
 */
public abstract class GraphicsBase extends SettingChangeNotifier {

	/** Identity transform, antialiased, fractional (vector) metrics. */
	public static final FontRenderContext neutralVectorFRC = new FontRenderContext(null, true, true);
}
