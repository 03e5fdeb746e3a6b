/*
 * Models a dimmed board point, a plain board object in the mark family written with SGF id DD.
 */
package alromex.sgf.board;

import alromex.sgf.BoardObject;
import alromex.sgf.parser.GenericPropertyFamily;
import alromex.sgf.property.FamilyMark;

/** A dimmed point (property DD).
 */
public class BoardDimming extends BoardObject {
	private static final long serialVersionUID = 1L;

	public GenericPropertyFamily getFamily() {
		return FamilyMark.getFamilyMark();
	}

	public String getType() {
		return "Dimming";
	}

	public String getTypeCode() {
		return "DD";
	}
}
