/*
 * Models a territory point in the territory family, whose color picks the SGF id it is written
 * with.
 */
package alromex.sgf.board;

import alromex.sgf.BoardObject;
import alromex.sgf.parser.GenericPropertyFamily;
import alromex.sgf.property.FamilyTerritory;

/** A territory point (TB/TW).
 */
public class BoardTerritory extends BoardObject {
	private static final long serialVersionUID = 1L;

	/** Color: 1 = black, 2 = white. */
	private int color;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public GenericPropertyFamily getFamily() {
		return FamilyTerritory.getFamilyTerritory();
	}

	public String getType() {
		return "Territory";
	}

	/**
	 * Only color 2 gives TW; every other value, including 0 or an out-of-range one, gives TB.
	 */
	public String getTypeCode() {
		return color == 2 ? "TW" : "TB";
	}
}
