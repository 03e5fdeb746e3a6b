package alromex.sgf.board;

import alromex.sgf.BoardObject;
import alromex.sgf.parser.GenericPropertyFamily;
import alromex.sgf.property.FamilyMark;

/** A text label on a point. Without text (property L) the diagram gives
 * it an automatic label.
 */
public class BoardLabel extends BoardObject {
	private static final long serialVersionUID = 1L;

	private String label;

	/** @return label text, null for an automatic label */
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public GenericPropertyFamily getFamily() {
		return FamilyMark.getFamilyMark();
	}

	public String getType() {
		return "Label";
	}

	/** Return LB for a label with text, L for an automatic one.
	 */
	public String getTypeCode() {
		return label != null ? "LB" : "L";
	}
}
