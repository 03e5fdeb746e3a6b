/*
 * Models a visible figure point, a board object in the figure family rather than the mark family,
 * written as VW.
 */
package alromex.sgf.board;

import alromex.sgf.BoardObject;
import alromex.sgf.parser.GenericPropertyFamily;
import alromex.sgf.property.FamilyFigure;

/** A visible point of a figure (property VW).
 */
public class BoardView extends BoardObject {
	private static final long serialVersionUID = 1L;

	public GenericPropertyFamily getFamily() {
		return FamilyFigure.getFamilyFigure();
	}

	public String getType() {
		return "View";
	}

	public String getTypeCode() {
		return "VW";
	}
}
