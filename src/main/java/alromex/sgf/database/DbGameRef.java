package alromex.sgf.database;

/** Reference to a game of the database: file id and game number in the file.
 */
public class DbGameRef {
	/** Database id of the file holding the game. */
	protected int fileId;
	/** Number of the game in the file, from 0. */
	protected int gameNro;

	public DbGameRef(int fileId, int gameNro) {
		this.fileId=fileId;
		this.gameNro=gameNro;
	}
	/** @return Number of the game in its file. */
	public int getGameNro() {
		return gameNro;
	}
	/** @return Database id of the file of the game. */
	public int getFileId() {
		return fileId;
	}
	/** Order by file id then by game number. */
	public int compareTo(DbGameRef other) {
		if(fileId!=other.fileId)
			return fileId<other.fileId ? -1 : 1;
		return gameNro<other.gameNro ? -1 : (gameNro==other.gameNro ? 0 : 1);
	}
	@Override
	public boolean equals(Object o) {
		if(!(o instanceof DbGameRef))
			return false;
		DbGameRef other=(DbGameRef)o;
		return fileId==other.fileId && gameNro==other.gameNro;
	}
	@Override
	public int hashCode() {
		return fileId*31+gameNro;
	}
}
