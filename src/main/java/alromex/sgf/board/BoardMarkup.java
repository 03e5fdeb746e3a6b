package alromex.sgf.board;

import alromex.sgf.BoardObject;
import alromex.sgf.parser.GenericPropertyFamily;
import alromex.sgf.property.FamilyMark;

/** A symbol drawn on a point.
 */
public class BoardMarkup extends BoardObject {
	private static final long serialVersionUID = 1L;

	/** SGF ids of the symbols 1 to 6. */
	private static final String[] codes = { "", "MA", "CR", "TR", "SQ", "SL", "M" };

	/** Symbol: 1 = cross, 2 = circle, 3 = triangle, 4 = square, 5 = selected, 6 = mark. */
	private int symbol;

	public int getSymbol() {
		return symbol;
	}

	public void setSymbol(int symbol) {
		this.symbol = symbol;
	}

	public GenericPropertyFamily getFamily() {
		return FamilyMark.getFamilyMark();
	}

	public String getType() {
		return "Markup";
	}

	public String getTypeCode() {
		return symbol > 0 && symbol < codes.length ? codes[symbol] : "";
	}
}
