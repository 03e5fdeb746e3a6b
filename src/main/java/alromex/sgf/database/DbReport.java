package alromex.sgf.database;

import java.io.IOException;
import java.util.LinkedHashMap;

/** Receiver of a report of the database contents.
 */
public abstract class DbReport {
	/** Attributes of a directory or a game, by name. */
	public static class DbAttributes extends LinkedHashMap<String,String> {
	}
	/** Keys of the game attributes. */
	protected final String[] gameFields={"DIR", "FILE", "GAME_NRO"};
	/** Keys of the game information attributes. */
	protected final String[] infoFields={"PW", "PB", "WR", "BR"};

	/** Add one directory to the report. */
	public abstract void addDirectory(DbAttributes attrib) throws IOException;
	/** Add one game to the report.
	 * @param game Game attributes (gameFields).
	 * @param info Game information (infoFields), or null if the game has none.
	 */
	public abstract void addGameinfo(DbAttributes game, DbAttributes info) throws IOException;
}
