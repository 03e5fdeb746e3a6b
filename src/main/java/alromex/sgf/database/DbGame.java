/*
 * Wraps one game found by a database search and loads its data only when asked. The file record is
 * fetched once from the indexer's UI read connection. The parsed SGF file is held through a soft
 * reference, so memory pressure can drop it and the next request reads it again. The search order
 * sets sort position, and a lazily built map turns positions into game-tree nodes.
 */
package alromex.sgf.database;

import alromex.sgf.Game;
import alromex.sgf.Node;
import alromex.sgf.SGFFile;
import alromex.sgf.SGFUtil;
import alromex.sgf.parser.SGFReadError;
import alromex.sgf.util.GameSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class DbGame extends DbGameRef implements GameSource, Comparable {
	private int searchOrder;
	private DbSearch search;
	private DbFile data;
	private SoftReference<SGFFile> sgfReference;
	
	public DbGame(DbSearch search, int order, int id, int gameNro) {
		super(id, gameNro);
		this.search=search;
		this.searchOrder=order;
	}
	
	/**
	 * Every accessor calls this first, so the file record is read from the database once per
	 * object and is non-null afterwards.
	 */
	private void getDbData() {
		if(data==null) {
			data=new DbFile();
			search.getIndexer().getUiReadConnection().getFile(fileId,data);
		}
	}
	public DbSearch getSearch() {
		return search;
	}
	public File getFile() {
		getDbData();
		return data.getFile();
	}
	public InputStream getStream() throws IOException {
		getDbData();
		return data.getStream();
	}
	public String getFileName() {
		getDbData();
		return data.name;
	}
	public String getContainerName() {
		getDbData();
		return data.dirName;
	}
	
	private HashMap<Integer,Node> nodeMap;

	public SGFFile getSGFFile() {
		getDbData();
		SGFFile gameFile=null;
		if(sgfReference!=null)
			gameFile=sgfReference.get();
		// Reached on the first call or after the garbage collector clears the soft reference;
		// nodeMap is reset because it pointed into the old tree.
		if(gameFile==null) {
			try {
				gameFile=data.readSGFFile();
				setSGFFile(gameFile);
				nodeMap=null;
			} catch(SGFReadError e) {
				// On a read error the failure is only logged and null is returned.
				SGFUtil.printLog("Error reading "+e.getMessage());
			} catch(IOException e) {
				SGFUtil.printLog("Error reading "+e.getMessage());
            }
		}
		return gameFile;
	}
	
	public void setSGFFile(SGFFile sgfFile) {
		this.sgfReference=new SoftReference<SGFFile>(sgfFile);
	}

	public Game getSGFGame() {
		SGFFile file=getSGFFile();
		if(file==null)
			return null;
		int gameNumber=getGameNro();
		// A game number past the file's game count gives null, e.g. game 2 of a two-game file.
		if(gameNumber<file.getGameCount())
			return file.getGame(gameNumber);
		return null;
	}

	/** Compare by search order then database order. */
	public int compareTo(Object object) {
		DbGame other=(DbGame)object;
		if(equals(other))
			return 0;
		// A lower search order sorts first; equal orders fall back to the database ordering of the
		// parent class.
		if(searchOrder!=other.searchOrder)
			return searchOrder>other.searchOrder ? 1 : -1;
		return super.compareTo(other);
	}
	
    Node mapNode(int pos) {
    	// The map is built once and reused until getSGFFile rereads the file.
    	if(nodeMap==null) {
    		nodeMap=Indexer.getGameNodemap(getSGFGame());
    		if(nodeMap==null)
    			return null;
    	}
    	return nodeMap.get(pos);
    }
}
