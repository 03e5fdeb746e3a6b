package alromex.sgf.database;

import alromex.sgf.SGFUtil;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/** Error of the game database; also keeps the log of the database activity.
 */
public class GameDatabaseError extends Exception {
	/** H2 error code of a database file locked by another process. */
	static final int DB_LOCKED=90020;

	private static final SGFUtil.Log log=new SGFUtil.Log();

	public GameDatabaseError(String msg, Throwable cause) {
		super(msg, cause);
	}

	/** Get the log of database events.
	 * @return Log shared by all database users.
	 */
	public static SGFUtil.Log getLog() {
		return log;
	}

	/** Store a message to the database log. */
	public static void storeToLog(String msg) {
		storeToLog(msg, null);
	}

	/** Store a message and the throwable causing it to the database log. */
	public static void storeToLog(String msg, Throwable e) {
		LogRecord r=new LogRecord(e==null ? Level.INFO : Level.WARNING, msg);
		r.setThrown(e);
		log.publish(r);
	}

	/** Store this error to the database log.
	 * @param ctx Description of the failed operation.
	 */
	public void store(String ctx) {
		storeToLog(ctx+": "+getMessage(), getCause()!=null ? getCause() : this);
	}

	/** @return True if the database is locked by another process. */
	public boolean isDbLockedError() {
		return getCause() instanceof SQLException && ((SQLException)getCause()).getErrorCode()==DB_LOCKED;
	}
}
