package alromex.gui.view;

/**
 * User options on how boards are drawn: coordinates, hoshi points and how
 * diagram exceptions are combined.
 */
public class BoardOptions {

	private int combineExceptionsStyle = 1;

	private boolean combineKo = true;

	private boolean coordinateJapanese;

	private int hoshiRule;

	private int hoshi13Location = 4;

	private int hoshi13Count = 5;

	private int hoshi9Count = 5;

	/**
	 * Return how exceptions are combined: 0 none, 1 with the previous entry,
	 * 2 with any earlier entry of the line, 3 the entry absorbs the following
	 * entries.
	 */
	public int getCombineExceptionsStyle() {
		return combineExceptionsStyle;
	}

	/** Set how exceptions are combined (see getter). */
	public void setCombineExceptionsStyle(int style) {
		combineExceptionsStyle = style;
	}

	/** True when ko captures are combined into one exception. */
	public boolean isCombineKo() {
		return combineKo;
	}

	/** Set whether ko captures are combined into one exception. */
	public void setCombineKo(boolean combineKo) {
		this.combineKo = combineKo;
	}

	/** True for Japanese coordinates (numbers and kanji). */
	public boolean isCoordinateJapanese() {
		return coordinateJapanese;
	}

	/** Set Japanese coordinates. */
	public void setCoordinateJapanese(boolean japanese) {
		coordinateJapanese = japanese;
	}

	/** Return the hoshi rule: 0 all boards, 1 square 9, 13 and 19 only, 2 none. */
	public int getHoshiRule() {
		return hoshiRule;
	}

	/** Set the hoshi rule (see getter). */
	public void setHoshiRule(int rule) {
		hoshiRule = rule;
	}

	/** Return the line (1-based) of the corner hoshi on 13 line boards. */
	public int getHoshi13Location() {
		return hoshi13Location;
	}

	/** Set the line (1-based) of the corner hoshi on 13 line boards. */
	public void setHoshi13Location(int line) {
		hoshi13Location = line;
	}

	/**
	 * Return the hoshi count on 13 line boards: below 5 corners only, 5 to 8
	 * corners and centre, 9 all.
	 */
	public int getHoshi13Count() {
		return hoshi13Count;
	}

	/** Set the hoshi count on 13 line boards. */
	public void setHoshi13Count(int count) {
		hoshi13Count = count;
	}

	/** Return the hoshi count on 9 line boards (as for 13 line boards). */
	public int getHoshi9Count() {
		return hoshi9Count;
	}

	/** Set the hoshi count on 9 line boards. */
	public void setHoshi9Count(int count) {
		hoshi9Count = count;
	}
}
