package alromex.gui.view;

import alromex.export.MediaContext;
import alromex.gui.setting.Typography;

import java.awt.geom.Rectangle2D;

/**
 * One rectangular part of a diagram layout (board, coordinates, title,
 * exceptions, whole diagram) that lays out and paints its content.
 */
public abstract class PaintArea {

	/** Ids of all areas of a printed page, as used by the typography. */
	public static final String[] areas = { "AREA_DIAGRAM", "AREA_BOARD", "AREA_XCOORD", "AREA_YCOORD",
			"AREA_TITLE", "AREA_EXCEPTION", "AREA_COMMENT", "AREA_PAGE" };

	private String id;

	private double x, y, width, height;

	/**
	 * Create an area.
	 * 
	 * @param id area id (one of areas).
	 */
	public PaintArea(String id) {
		this.id = id;
	}

	/** Return the area id. */
	public String getId() {
		return id;
	}

	/** Read the settings of the area from the typography. */
	public abstract void updateTypography(Typography typography);

	/** Scale the area to the size of one board point. */
	public abstract void setMoveSize(MediaContext mc, double x, double y);

	/** Paint the content; the origin is at the top left of the area. */
	protected abstract void drawContent(MediaContext mc, PaintExtra ext);

	/**
	 * Paint the area. The caller has moved the origin to the area.
	 * 
	 * @param mc media context.
	 * @param ext interactive additions.
	 */
	public void draw(MediaContext mc, PaintExtra ext) {
		drawContent(mc, ext);
	}

	/** Return the left edge in the diagram. */
	public double getX() {
		return x;
	}

	/** Set the left edge in the diagram. */
	public void setX(double x) {
		this.x = x;
	}

	/** Return the top edge in the diagram. */
	public double getY() {
		return y;
	}

	/** Set the top edge in the diagram. */
	public void setY(double y) {
		this.y = y;
	}

	/** Return the width. */
	public double getWidth() {
		return width;
	}

	/** Set the width. */
	public void setWidth(MediaContext mc, double width) {
		this.width = width;
	}

	/** Return the height. */
	public double getHeight() {
		return height;
	}

	/** Set the height. */
	public void setHeight(MediaContext mc, double height) {
		this.height = height;
	}

	/** Return the rectangle that selects this area when clicked. */
	public Rectangle2D getUserSelectionArea() {
		return new Rectangle2D.Double(x, y, width, height);
	}
}
