package alromex.sgf.database;

import alromex.sgf.property.ValueInfo;

/** Game information stored in the database with a game.
 */
public class PackedGameInfo {
	private String white;
	private String black;
	private String whiteRank;
	private String blackRank;

	public PackedGameInfo(String white, String black, String whiteRank, String blackRank) {
		this.white=white;
		this.black=black;
		this.whiteRank=whiteRank;
		this.blackRank=blackRank;
	}
	/** Take the information of a game info property. */
	PackedGameInfo(ValueInfo info) {
		this(info.getTextValues().get("PW"), info.getTextValues().get("PB"),
				info.getTextValues().get("WR"), info.getTextValues().get("BR"));
	}
	public String getWhite() {
		return white;
	}
	public String getBlack() {
		return black;
	}
	public String getWhiteRank() {
		return whiteRank;
	}
	public String getBlackRank() {
		return blackRank;
	}
}
