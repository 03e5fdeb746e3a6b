package alromex.sgf.database;

import java.io.File;

/** Root directory of the database, as configured by the user.
 */
public class SearchRoot extends AbstractDirectory {
	/** Create a root.
	 * @param path Path of the directory.
	 * @param indexZip True if ZIP files inside the directory are indexed.
	 */
	public SearchRoot(String path, boolean indexZip) {
		super(new File(path), indexZip);
	}
}
