package alromex.sgf.database;

import java.util.Date;

/** Status of the database as shown to the user.
 */
public class DbStatus {
	/** If not null, the only thing to show. */
	public String msg;
	/** Created, update pass started (null if none), last update completed (null if none). */
	public Date[] dates;
	/** [0]: update needed. */
	public boolean[] bstat;
	/** Count of directories, files and games. */
	public int[] sizes;

	public DbStatus(String msg) {
		this.msg=msg;
	}
	public DbStatus(Date[] dates, boolean[] bstat, int[] sizes) {
		this.dates=dates;
		this.bstat=bstat;
		this.sizes=sizes;
	}
}
