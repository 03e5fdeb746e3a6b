package alromex.sgf.database;

import alromex.sgf.util.CancelStatus;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;

/** One game database: the embedded H2 database in a directory.
 */
public class DbInstance {
	/** Base name of the database files. */
	static final String DB_NAME="gamedb";

	private final File dir;

	private DbInstance(File dir) {
		this.dir=dir;
	}

	/** Get the database of a directory; the database need not exist.
	 * @param dir Database directory.
	 */
	public static DbInstance getDbInstance(File dir) {
		return new DbInstance(dir);
	}

	/** @return True if the database file exists. */
	public boolean exists() {
		return dir.getPath().length()>0 && new File(dir, DB_NAME+".mv.db").isFile();
	}

	/** @return New indexer of this database. */
	public Indexer getIndexer() throws GameDatabaseError {
		return new Indexer(this);
	}

	/** Create a new database, then read the roots into it.
	 * @param path Database directory.
	 * @param roots List of SearchRoot.
	 * @param st Progress and cancel, or null.
	 * @return Indexer of the new database.
	 */
	public static Indexer createDatabase(String path, List roots, CancelStatus st) throws GameDatabaseError {
		Indexer inx=new Indexer(getDbInstance(new File(path)), true);
		inx.updateRoots(roots, st);
		return inx;
	}

	/** Open a connection to the existing database. */
	public DbConnection createDbConnection() throws GameDatabaseError {
		return createDbConnection(false);
	}

	/** Open a connection.
	 * @param create True to create the database, replacing any old content.
	 */
	public DbConnection createDbConnection(boolean create) throws GameDatabaseError {
		if(dir.getPath().length()==0)
			throw new GameDatabaseError("No database directory", null);
		String url="jdbc:h2:file:"+new File(dir, DB_NAME).getAbsolutePath();
		try {
			if(create)
				dir.mkdirs();
			Connection c=DriverManager.getConnection(create ? url : url+";IFEXISTS=TRUE", "sa", "");
			DbConnection conn=new DbConnection(c);
			if(create)
				conn.createSchema();
			return conn;
		} catch (SQLException e) {
			throw new GameDatabaseError("Cannot open database "+dir, e);
		}
	}

	/** Release the database; the connections are closed by their users. */
	public void close() {
	}
}
