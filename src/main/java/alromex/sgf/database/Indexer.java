package alromex.sgf.database;

import alromex.sgf.Game;
import alromex.sgf.Node;
import alromex.sgf.SGFFile;
import alromex.sgf.SGFUtil;
import alromex.sgf.parser.SGFReadError;
import alromex.sgf.util.CancelStatus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Class to read SGF files into the database, and process the active updates.
 */
public class Indexer {
	private DbInstance dbInstance;

	/**
	 * One board is shared by all indexing work; readGameFile locks it around each use.
	 */
	private final PackBoard createBoard;

	/** Constructor -- either create database or open existing from disk.
	 * @param dbInstance DbInstance to use.
	 */
    public Indexer(DbInstance dbInstance) throws GameDatabaseError {
    	this(dbInstance, false);
    }
	public Indexer(DbInstance dbInstance, boolean create) throws GameDatabaseError {
		this.createBoard=new PackBoard();

		this.dbInstance=dbInstance;
		// The create connection batches writes until commit. UI reads use a separate connection.
		dbCreate=dbInstance.createDbConnection(create);
		dbCreate.autoCommit(false);
		uiConnection=dbInstance.createDbConnection();
	}
	/**
	 * Pending writes are committed before the connections and instance are closed. Resetting
	 * currentTasks to 0 makes the next getSearchExecutionPool build a fresh pool.
	 */
	public void dispose() {
		if(dbCreate!=null) {
			dbCreate.commit();
			dbCreate.close();
			dbCreate=null;
			uiConnection.close();
			uiConnection=null;
			dbInstance.close();
		}
		synchronized(this) {
			if(currentExecutor!=null)
				currentExecutor.shutdown();
			currentTasks=0;
		}
	}

	private DbConnection uiConnection;
	public DbConnection getUiReadConnection() {
		return uiConnection;
	}

	public boolean databaseOk() {
		return uiConnection!=null;
	}
	/** Check if database needs rebuild.
	 * @return True if rebuild needed or there is no UI connection.
	 */
	public boolean rebuildNeeded() {
		return uiConnection==null || uiConnection.rebuildNeeded();
	}

	public DbInstance getDbInstance() {
    	return dbInstance;
	}

	/** Read a sgf file and update relevant record in the database.
	 * @param parent Parent Directory object.
	 * @param name Name of child (file name).
	 */
	private void storeFile(DbDirectory parent, String name) {
		try {
			DbFile dbFile=dbCreate.getFile(parent.file.getPath(), name);
			boolean update=parent.fileOk(dbFile, name);
			// fileId stays 0 when the file has no database record. update is true only when the
			// stored and current timestamps match.
			int fileId=(dbFile!=null) ? dbFile.fileId : 0;
			// Update file data.
			if(!update) {
				// If game need update, then read the game and update the database
				fileId=dbCreate.addFile(parent, name, parent.getLastModified(name));
				SGFFile sgfGames=parent.readSGFFile(name);
				PackedGame[] packedGames=readGameFile(sgfGames, fileId);
				if(packedGames!=null && fileId>=0) {
					int[] gameId=dbCreate.setGames(packedGames,fileId);
					for(int game=0;game<packedGames.length;game++) {
						// Old SGF info is deleted before new info is added, so reindexing never
						// duplicates it. Games that failed to pack still get the delete.
						dbCreate.deleteGameSgfInfo(gameId[game]);
						if(packedGames[game]!=null && packedGames[game].getInfo()!=null)
							dbCreate.addGameSgfInfo(gameId[game],packedGames[game].getInfo());
					}
				}
			}
			// Unchanged files are marked too, not only the ones that were read again.
			if(fileId!=0)
				dbCreate.markFileUpdate(fileId);
		} catch(SGFReadError e) {
			GameDatabaseError.storeToLog("SGF Error reading "+name,e);
		} catch(IOException e) {
			GameDatabaseError.storeToLog("IO Error reading "+name,e);
		} catch(Error e) {
			// Errors are logged and rethrown. SGF and IO errors are only logged, so one bad file
			// does not stop the directory.
			GameDatabaseError.storeToLog("Internal error in "+name,e);
			throw e;
		}
	}

	private void readDirectory(CancelStatus status, DbDirectory parent) {
		if(status!=null) {
			status.setProgress(status.getProgress()+1);
			status.checkCancel();
		}
		String [] children=parent.getChildFile();
		if(children==null)
			return;
		try {
			for(int child=0;child<children.length;child++) {
				// Cancel is checked on every third child.
				if(child%3==0 && status!=null)
					status.checkCancel();

				String childName=children[child];
				switch(parent.getType(childName)) {
				case DbDirectory.FILE_UNKNOWN:
					GameDatabaseError.storeToLog("Unknown file: "+childName);
					break;
				// Subdirectories and zips are only registered here with their canonical path, not
				// read. If the path cannot be resolved, the child is logged and skipped.
				case DbDirectory.FILE_DIR:
					try {
						File childFile=parent.getChild(childName);
						String path=childFile.getCanonicalPath();
						dbCreate.addDir(parent,childFile,path,DbDirectory.DIR_NORMAL);
					} catch (IOException e) {
						GameDatabaseError.storeToLog("IO Error reading directory "+childName,e);
					}
					break;
				case DbDirectory.FILE_SGF:
					storeFile(parent,childName);
					break;
				case DbDirectory.FILE_ZIP:
					try {
						File childFile=parent.getChild(childName);
						String path=childFile.getCanonicalPath();
						dbCreate.addDir(parent,childFile,path,DbDirectory.DIR_ZIP);
					} catch (IOException e) {
						GameDatabaseError.storeToLog("IO Error reading ZIP "+childName,e);
					}
					break;
				}
			}
		} catch (Error e) {
			GameDatabaseError.storeToLog("Error updating directory "+parent.getPath(), e);
			throw e;
		} catch (RuntimeException e) {
			GameDatabaseError.storeToLog("RuntimeException updating directory "+parent.getPath(), e);
			throw e;
		} finally {
			// Note in case of error, still get as far as possible in file reading
			// before commit, skip rest of directory
			dbCreate.commit();
		}
	}

	private void updateDatabaseDir(CancelStatus status, DbDirectory directory) throws InterruptedException {
		// A directory missing on disk has its database entries deleted instead of being rescanned.
		if(!directory.file.exists()) {
			GameDatabaseError.storeToLog("Deleting directory "+directory.getCanonicalPath());
			dbCreate.deleteDir(status, directory.file);
		} else {
			dbCreate.prepareDirUpdate(directory);
			readDirectory(status, directory);
			dbCreate.dirUpdateDone(status, directory);
		}
		dbCreate.commit();
	}

	/** Update the directory of the first entry in the update queue.
	 * Further queue entries for the same file are discarded. A file that is
	 * already up to date in the database causes no update.
	 *
	 * @return True if directory updated.
	 */
	private boolean updateDirCan(CancelStatus status, List updateQueue) throws InterruptedException {
		// The queue must not be empty; remove(0) throws on an empty list.
		File file=(File) updateQueue.remove(0);
		if(file==null)
			return false;
		File dir=null;
		if(file.isFile()) {
			dir=file.getParentFile();
		} else {
			dir=file;
			file=null;
		}
		while(updateQueue.remove(file));
		if(dir==null)
			return false;
		String s=dir.getPath();	// _not_ canonical name
		DbDirectory directory=dbCreate.getDirCanonical(s);
		if(directory==null) {
			// No database entry for this directory.
			return false;
		}
		if(file!=null) {
			DbFile dbFile=dbCreate.getFile(dir.getPath(), file.getName());
			// An up-to-date file needs no directory rescan.
			if(directory.fileOk(dbFile, file.getName())) {
				return false;
			}
		}

		updateDatabaseDir(status, directory);
		return true;
	}

	/** Update canonical diretory in the updateQueue.
	 * @param cancel class to check for cacnelation, or null.
	 * @param updateQueue List of File objects to scan.
	 * @return Always false.
	 */
	public boolean updateDirCanonical(CancelStatus cancel, List updateQueue) throws InterruptedException {
		try {
			updateDirCan(cancel, updateQueue);
			dbCreate.commit();
		} catch(Throwable e) {
			closeUpdate();
			if(e instanceof Error)
				throw (Error)e; // a cancel or an error: the caller logs it
			GameDatabaseError.storeToLog("Directory update failed", e);
			return false;
		}
		closeUpdate();
		return false;
	}

	/** Update database in background, continue until there are no more files to update (expires).
	 * @param status Progress bar, or null if no such.
	 * @param updateQueue List of files used for update queue, may be empty.
	 */
	public void updateBackground(CancelStatus status, List updateQueue) throws InterruptedException,GameDatabaseError {
		// The limit is taken once, from updateStart, on the first pass. Directories whose
		// updateDone is older than the limit are rescanned. The first one not older ends the loop
		// through updateComplete. A null directory returns without calling updateComplete. The
		// finally block commits after every pass, including continue.
		long limit=Long.MAX_VALUE;
		while(true) {
			try {
				if(status!=null)
					status.checkCancel();
				// Waits one second before each pass.
				Thread.sleep(1000);	// one sec wait for eventual updates to complete.
				if(status!=null)
					status.checkCancel();
				if(limit==Long.MAX_VALUE) {
					Date dbDate=dbCreate.updateStart();
					limit=dbDate.getTime();
				}
				if(updateQueue.size()!=0) {
					if(updateDirCan(status, updateQueue))
						continue;
				}
				DbDirectory directory=dbCreate.getNextUpdateDir();
				if(directory!=null) {
					if(directory.updateDone<limit) {
						updateDatabaseDir(status, directory);
						continue;
					}
				} else
					return;
				dbCreate.updateComplete(status);
				break;
			} finally {
				closeUpdate();
			}
		}
	}

    /** Configure a new set of database root nodes.
     */
    public void configureRoots(List roots, CancelStatus status) {
        GameDatabaseError.storeToLog("Configuring database roots ");
		dbCreate.configureRoots(status, roots);
    }
    /** Configure the database roots and update each root directory.
     */
    public void updateRoots(List roots, CancelStatus status) throws GameDatabaseError {
        GameDatabaseError.storeToLog("Updating roots");
        try {
			configureRoots(roots, status);
			if(status!=null) {
				status.setPhase("buildDb");
				status.setProgress(1);
			}
			try {
				// An interrupt stops the remaining roots without a log entry; the finally block
				// still commits.
				for(int p=0;p<roots.size();p++) {
					SearchRoot item=(SearchRoot)roots.get(p);
					String rootPath=item.getPath();
					DbDirectory directory=dbCreate.getDir(rootPath);
					updateDatabaseDir(status, directory);
				}
			} catch (InterruptedException e) {
	        }
        } finally {
			closeUpdate();
        }
    }
    public long updateAge() throws GameDatabaseError {
        try {
			return dbCreate.lastUpdateAge();
        } finally {
			closeUpdate();
        }
    }
	public void closeUpdate() {
		if(dbCreate!=null)
			dbCreate.commit();
	}

	/** Mark the database as needing an update.
	 */
	public void manualUpdate() throws GameDatabaseError {
		// Uses its own auto-committing connection, independent of dbCreate.
		DbConnection create=dbInstance.createDbConnection();
		try {
			create.autoCommit(true);
			create.setUpdateNeeded();
		} finally {
			create.commit();
			create.close();
		}
	}
	static final class PackedSGF {
		PackedGameInfo[] gameInfo;
	}

	/** Convert the games of an SGF file into PackedGame objects.
	 * @param gameFile File to convert.
	 * @param fileId Id of file from database.
	 */
	private PackedGame[] readGameFile(SGFFile gameFile, int fileId) {
		PackedGame[] packedGames=new PackedGame[gameFile.getGameCount()];

		for(int i=0;i<packedGames.length;i++) {
			Game game=gameFile.getGame(i);
			if(game==null)
				continue;
			// using global createBoard thread must be synchronized for the short time calculation needs it
			synchronized(createBoard) {
				packedGames[i]=PackedGame.getPackedGame(game, null, createBoard, fileId, i);
			}
		}
		return packedGames;
	}

	/** Replay game for searching.
	 */
	void searchGame(GameMirror search, PackedGame game) {
		search.initReplay(game.getSizeX(),game.getSizeY());
		FastBoard fb=search.getReplayBoard();
		fb.search(game);
		search.endReplay();
	}

    static HashMap<Integer, Node> getGameNodemap(Game sgfGame) {
    	HashMap<Integer, Node> nodeMap=new HashMap<Integer, Node>();
    	PackedGame.getPackedGame(sgfGame, nodeMap, null);
    	return nodeMap;
    }

	/** Search Game-Pos -- return the node in the game tree for a searchPos.
	 * @param sgfGame Game to look in.
	 * @param searchPos Position needed to find.
	 * @return Node in game tree or null if not found.
	 */
	static Node searchGame(Game sgfGame, SearchPosition searchPos) {
		HashMap<Integer, Node> nodeMap=getGameNodemap(sgfGame);
		// Returns null when the position is not in the map.
		return nodeMap.get(searchPos.getPos());
	}

	private int currentTasks;
	private ExecutorService currentExecutor;
	int getSearchTasks() {
		// Capped at 8, then a quarter is removed: 8 gives 6, 4 gives 3, 2 gives 2, 1 gives 1.
		int tasks=Runtime.getRuntime().availableProcessors();
		if(tasks>8)
			tasks=8;
		tasks-=(tasks/4);
		return tasks;
	}
	synchronized ExecutorService getSearchExecutionPool() {
		int tasks=getSearchTasks();
		if(currentTasks!=tasks) {
			if(currentExecutor!=null)
				currentExecutor.shutdown();
			// The pool is twice the task count. It is rebuilt only when the count changes;
			// shutdown lets already submitted tasks finish.
			currentExecutor=Executors.newFixedThreadPool(tasks*2);
			currentTasks=tasks;
		}
		return currentExecutor;
	}

	private class searchThread implements Callable<Object> {
		private SearchGameSource games;
		private CancelStatus cancel;
		private SearchPattern target;
		private SearchResult result;
		searchThread(CancelStatus cancel, SearchGameSource games, SearchPattern target, SearchResult result) {
			this.games=games;
			this.cancel=cancel;
			this.target=target;
			this.result=result;
		}
		@Override
		public Object call() throws Exception {
			// Counting starts at 1, so the first cancel check is at game 100. Progress is on a
			// 0..999 scale, e.g. 500 of 1000 read gives 499.
			for(int game=1;;game++) {
				if(game%100==0 && cancel!=null) {
					if(cancel.isCancelled()) {
						// Stopping the shared source before checkCancel also ends the other tasks
						// reading from it.
						games.stop();
					}
					cancel.checkCancel();
					cancel.setProgress(999*games.getReadGameCount()/games.size());
				}
				PackedGame packed=games.getNextGame();
				if(packed==null)
					break;
				try {
					searchGame(target, packed);
				} catch(RuntimeException e) {
					SGFUtil.logInternal("Search match",e);
				}
				result.addGame(target, packed.getFileId(), packed.getGameNro());
			}
			return null;
		}
	}

	/** Search database for position or for knowledge.
	 * Each game from the filtered game source is replayed against the search pattern
	 * and added to the search results.
	 *
	 * @param cancel Progress and cancel control, or null.
	 * @param search Search holding pattern, filter and result set.
	 */
	public void searchDatabase(CancelStatus cancel, DbSearch search) throws GameDatabaseError {
		long startTime=System.currentTimeMillis();
		// Cloned because replaying changes the pattern; each parallel task gets its own clone for
		// the same reason.
		SearchPattern searchPattern=(SearchPattern)search.getPattern().clone();

		SearchResult result=search.getResult();
		SearchGameFilter filter=search.getFilter();

		if(cancel!=null)
			cancel.setProgress(0);
		DbConnection dbRead=dbInstance.createDbConnection();
		try {
			SearchGameSource games=filter.getSearchSource(dbRead);
			if(games==null)
				return;
			GameDatabaseError.storeToLog("Search start, size="+games.size());

			int tasks=getSearchTasks();
			// The single-thread path runs on the caller's thread.
			if(search.isSingleThread() || tasks==1) {
				try {
					new searchThread(cancel,games,searchPattern,result).call();
				} catch (Exception e) {
					GameDatabaseError.storeToLog("Internal search error", e);
				}

			} else {

				ExecutorService executor=getSearchExecutionPool();
				ArrayList<searchThread> tasklist=new ArrayList<searchThread>();
				for(int task=0;task<tasks;task++) {
					searchThread onerun=
						new searchThread(cancel,games,(SearchPattern)searchPattern.clone(),result);
					tasklist.add(onerun);
				}
				try {
					// invokeAll waits for all tasks. They share one game source and one result, so
					// both must allow concurrent access.
					executor.invokeAll(tasklist);
				} catch (InterruptedException e) {
					GameDatabaseError.storeToLog("Search interrupted.");
				}
			}
		} finally {
			dbRead.close();
			// searchDone is called even on an early return or an exception.
			result.searchDone();
		}

		GameDatabaseError.storeToLog("Search Time: "+(System.currentTimeMillis()-startTime)+
                " (limit="+searchPattern.getIgnoreMatchLimit()+")");
	}

	/** Compute all game statistics for a given gameMirror object.
	 * @param cancel Progress and cancel control path.
	 * @param gameMirror Class to put read statistics to.
	 */
	public void statisticsDatabase(CancelStatus cancel, GameMirror gameMirror) throws GameDatabaseError {
		DbConnection dbRead=dbInstance.createDbConnection();
		try {
			DbConnection.GameList allGames=dbRead.getAllGames(null);
			if(allGames==null)
				return;

			for(int game=1;;game++) {
				if(game%100==0 && cancel!=null) {
					cancel.checkCancel();
					// Progress uses the loop counter, e.g. game 300 of 1200 gives 249.
					cancel.setProgress(999*game/allGames.size());
				}
				PackedGame packed=allGames.getNextGame();
				if(packed==null)
					break;
				searchGame(gameMirror, packed);
			}
		} finally {
			dbRead.close();
		}
	}
	private DbConnection dbCreate;
}
