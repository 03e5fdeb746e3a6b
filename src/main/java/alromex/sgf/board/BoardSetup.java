package alromex.sgf.board;

import alromex.sgf.BoardObject;
import alromex.sgf.parser.GenericPropertyFamily;
import alromex.sgf.property.FamilySetup;

/** Stone put on the board (AB/AW), or a point made empty (AE).
 */
public class BoardSetup extends BoardObject {
	private static final long serialVersionUID = 1L;

	/** Color: 0 = empty, 1 = black, 2 = white. */
	private byte color = 0;

	public Object clone() {
		return super.clone();
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = (byte) color;
	}

	/** Setup stones have no move number.
	 * @return 0
	 */
	public int getCachedNumber() {
		return 0;
	}

	public GenericPropertyFamily getFamily() {
		return FamilySetup.getFamilySetup();
	}

	public String getType() {
		return "Setup";
	}

	/** Return type code AB, AW or AE by color.
	 */
	public String getTypeCode() {
		switch (color) {
		case 1:
			return "AB";
		case 2:
			return "AW";
		default:
			return "AE";
		}
	}
}
