/*
 * Models an arrow mark in the mark family with SGF id AR; it starts at the inherited position and
 * ends at endPosition.
 */
package alromex.sgf.board;

import alromex.sgf.BoardObject;
import alromex.sgf.BoardPosition;
import alromex.sgf.PositionTransform;
import alromex.sgf.parser.GenericPropertyFamily;
import alromex.sgf.property.FamilyMark;

/** An arrow from its position to an end position (property AR).
 */
public class BoardArrow extends BoardObject {
	private static final long serialVersionUID = 1L;

	private BoardPosition endPosition;

	public BoardPosition getEndPosition() {
		return endPosition;
	}

	/**
	 * The arrow can move only if both the inherited check passes and the end position can take the
	 * same transform.
	 */
	public boolean canTransform(PositionTransform trans) {
		return super.canTransform(trans) && trans.canTransform(endPosition);
	}

	public void transform(PositionTransform trans) {
		super.transform(trans);
		// The end moves through the same transform as the start, so both ends stay in step.
		endPosition = trans.transform(endPosition);
	}

	public GenericPropertyFamily getFamily() {
		return FamilyMark.getFamilyMark();
	}

	public String getType() {
		return "Arrow";
	}

	public String getTypeCode() {
		return "AR";
	}
}
