package alromex.sgf.board;

import alromex.sgf.BoardPosition;
import alromex.sgf.Node;
import alromex.sgf.parser.GenericPropertyFamily;
import alromex.sgf.property.FamilyMove;

/** Board Node that makes a move in the board.
 * Most of this class is to cache information about the move that is slow
 * to calculate such as the move number.
 */
public class BoardMove extends BoardSetup {
	/** Cached value for the move Number. */
	private short cachedNumber=0;
	
	/** Cached value for ko position that would generate an illegal move. */ 
	private BoardPosition koInPos=null;
	
	/** Return type code B for black (color 1), W for white (color 2).
	 * 
	 */
	public String getTypeCode() {
		// Color 1 gives "B" and 2 gives "W"; any other color value gives an empty string.
		switch(getColor()) {
		case 1:
			return "B";
		case 2:
			return "W";
		default: return "";
		}
	}
	
	public Object clone() {
		return super.clone();
	}
	
	private void checkCache() {
		Node n=getNode();
		if(n==null)
			return;
		n.checkCache();
	}
	/** Return the move Number.
	 * 
	 * @return Number of current move.
	 */
	public int getCachedNumber() {
		// Lets the owning node check its cache before the field is read. A move with no node
		// returns the stored value unchanged.
		checkCache();
		return cachedNumber;
	}
	public void setCachedNumber(int val) {
		// Stored as a short, so only values up to 32767 read back unchanged; 40000 would read back
		// as -25536.
		cachedNumber=(short)val;
	}
	/**
	 * One family instance is shared by every move.
	 */
	private static GenericPropertyFamily family=FamilyMove.getFamilyMove();
	public GenericPropertyFamily getFamily() {
		return family;
	}

	public String getType() {
		return "Move";
	}

	/** Return the cached ko position.
	 * @return Ko position, null if none.
	 */
	public BoardPosition getKoInPos() {
		checkCache();
		return koInPos;
	}
	public void setKoInPos(BoardPosition pos) {
		this.koInPos=pos;
	}
}
