package alromex.gui.view;

import alromex.gui.util.SettingChangeNotifier;

/**
 * Graphic options of one kind of output (screen, print, preview): black
 * and white board, diagram margins and the move size used when the
 * diagram is not fitted to an area.
 */
public class GraphicStyle extends SettingChangeNotifier {

	/** Default move size (points or pixels). */
	public static final double DEFAULT_GRID_SIZE = 14;

	private boolean bw;

	private boolean useMargins = true;

	private double gridSize = DEFAULT_GRID_SIZE;

	/** True for a black and white board (no board colour). */
	public boolean isBw() {
		return bw;
	}

	/** Set the black and white board. */
	public void setBw(boolean bw) {
		if (this.bw != bw) {
			this.bw = bw;
			fireSettingChange();
		}
	}

	/** True when the diagram margins of the typography are used. */
	public boolean isUseMargins() {
		return useMargins;
	}

	/** Set whether the diagram margins of the typography are used. */
	public void setUseMargins(boolean useMargins) {
		if (this.useMargins != useMargins) {
			this.useMargins = useMargins;
			fireSettingChange();
		}
	}

	/** Return the move size used when the diagram is not fitted to an area. */
	public double getGridSize() {
		return gridSize;
	}

	/** Set the move size used when the diagram is not fitted to an area. */
	public void setGridSize(double gridSize) {
		if (this.gridSize != gridSize) {
			this.gridSize = gridSize;
			fireSettingChange();
		}
	}
}
