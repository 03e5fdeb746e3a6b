package alromex.gui.view;

import alromex.gui.UserSettings;
import alromex.gui.setting.Typography;
import alromex.gui.util.SettingChangeEvent;
import alromex.gui.util.SettingChangeListener;

import java.awt.Color;
import java.awt.Dimension;

/**
 * Sizes, style and setting notification of a board rendering. The layout
 * and painting are done by BoardMetrics.
 */
public abstract class BoardGraphics extends GraphicsBase {

	/** Board colour when the typography has none. */
	public static final Color DEFAULT_BOARD_COLOR = new Color(0xE8, 0xBC, 0x62);

	/** Board columns and rows in use. */
	protected int bx = 19, by = 19;

	/** True when laid out for a pixel device. */
	protected boolean raster;

	/** Outer size of the diagram after the layout. */
	protected double totalX, totalY;

	/** Listener for the typography and style: updates and passes the change on. */
	protected SettingChangeListener settingListener = new SettingChangeListener() {
		public void settingChanged(SettingChangeEvent e) {
			updateSettings();
			fireSettingChange();
		}
	};

	private double moveXSize = GraphicStyle.DEFAULT_GRID_SIZE;

	private double moveYSize = GraphicStyle.DEFAULT_GRID_SIZE;

	private double moveDiameterMax;

	private Dimension printSize = new Dimension();

	private GraphicStyle style;

	private Color boardColor = DEFAULT_BOARD_COLOR;

	/** Return the typography the board is drawn with. */
	public abstract Typography getTypography();

	/** Read the settings of the typography. */
	void updateSettings() {
		Typography t = getTypography();
		Object c = t == null ? null : t.getBoardAreaSettings().getSettingValue(Typography.TYPO_BOARD_COLOR);
		boardColor = c instanceof Color ? (Color) c : DEFAULT_BOARD_COLOR;
	}

	/** Return the width of one board point. */
	public double getMoveXSize() {
		return moveXSize;
	}

	/** Set the width of one board point. */
	public void setMoveXSize(double size) {
		moveXSize = size;
	}

	/** Return the height of one board point. */
	public double getMoveYSize() {
		return moveYSize;
	}

	/** Set the height of one board point. */
	public void setMoveYSize(double size) {
		moveYSize = size;
	}

	/** Set the largest diameter of a drawn stone or point. */
	public void setMoveDiameterMax(double diameter) {
		moveDiameterMax = diameter;
	}

	/** Return the point size used when the diagram is not fitted to an area. */
	public double getGridSize() {
		return getStyle().getGridSize();
	}

	/** Return the size to fit into, or the laid out size. */
	public Dimension getPrintSize() {
		return printSize;
	}

	/** Set the size to fit into, or the laid out size. */
	public void setPrintSize(Dimension size) {
		printSize = size;
	}

	/** Return the outer width after the layout. */
	public double getTotalX() {
		return totalX;
	}

	/** Return the outer height after the layout. */
	public double getTotalY() {
		return totalY;
	}

	/** True when laid out for a pixel device. */
	public boolean isRaster() {
		return raster;
	}

	/** True for a black and white board. */
	public boolean isBWDiagram() {
		return getStyle().isBw();
	}

	/** Return the colour of the board background. */
	public Color getBoardColor() {
		return isBWDiagram() ? Color.white : boardColor;
	}

	/** Return the graphic style, by default the screen style of the user. */
	public GraphicStyle getStyle() {
		if (style == null) {
			setStyle(UserSettings.getSettings().getGraphicStyle(0));
		}
		return style;
	}

	/** Set the graphic style; its changes are passed on to the listeners. */
	public void setStyle(GraphicStyle s) {
		if (s == style) {
			return;
		}
		if (style != null) {
			style.removeSettingChangeListener(settingListener);
		}
		style = s;
		style.addSettingChangeListener(settingListener);
		fireSettingChange();
	}
}
