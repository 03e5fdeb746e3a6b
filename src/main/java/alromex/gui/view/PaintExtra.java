package alromex.gui.view;

import alromex.sgf.BoardArea;
import alromex.sgf.BoardObject;
import alromex.sgf.BoardPosition;

import java.util.HashMap;
import java.util.Set;

/**
 * Interactive additions painted on a board: selected points and areas,
 * selected objects and variation labels.
 */
public class PaintExtra {

	/** Selected points, circled; may be null. */
	public BoardArea points;

	/** Selected areas, outlined; may be null. */
	public BoardArea areas;

	/** Selected board objects; may be null. */
	public Set<BoardObject> selected;

	/** Variation labels by position; may be null. */
	public HashMap<BoardPosition, String> varLabels;

	/** Create the additions. */
	public PaintExtra(BoardArea points, BoardArea areas, Set<BoardObject> selected,
			HashMap<BoardPosition, String> varLabels) {
		this.points = points;
		this.areas = areas;
		this.selected = selected;
		this.varLabels = varLabels;
	}
}
