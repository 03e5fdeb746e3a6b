package alromex.gui.database;

import alromex.gui.FrameManager;
import alromex.gui.GameView;
import alromex.gui.GuiUtil;
import alromex.gui.Utilities;
import alromex.gui.database.wizard.DatabaseWizardState;
import alromex.gui.editor.BaseFrame;
import alromex.gui.editor.BaseWizardDialog;
import alromex.gui.util.MonitoredExecution;
import alromex.gui.util.PostExecution;
import alromex.sgf.BoardArea;
import alromex.sgf.Game;
import alromex.sgf.Node;
import alromex.sgf.board.BoardMove;
import alromex.sgf.board.BoardSetup;
import alromex.sgf.database.DbConnection;
import alromex.sgf.database.DbInstance;
import alromex.sgf.database.DbStatus;
import alromex.sgf.database.GameDatabaseError;
import alromex.sgf.database.Indexer;
import alromex.sgf.database.PartialBoard;
import alromex.sgf.database.SearchAll;
import alromex.sgf.database.SearchPattern;
import alromex.sgf.database.SearchResult;
import alromex.sgf.database.SubSearch;
import alromex.sgf.property.BoardObjectArray;
import alromex.sgf.property.FamilyMove;
import alromex.sgf.property.FamilySetup;
import alromex.sgf.property.ValueMove;
import alromex.sgf.property.ValueSetup;
import alromex.sgf.util.CancelStatus;
import alromex.sgf.view.AbstractBoard;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;

/** Database search control class.  Determines status of
 * database component (lock, active etc) and initiates searches.
 * implemented as Singleton.  Two phases: background load phase 
 * for database, and a search phase.
 */
public class SearchManager 
{
	/**
	 * Single shared instance, created lazily inside getSearchManager under the class lock.
	 */
	private static SearchManager manager;
	
	/**
	 * Opened lazily by getIndexDirect and cached. It is null until opened, while the database does
	 * not exist, or after unloadDatabase has disposed it.
	 */
	private Indexer index;
	/**
	 * Non-null exactly while an update thread is alive. It is set in startBackground and cleared
	 * in backgroundStopped, both under this object's lock.
	 */
	private BackroundUpdate background;
	/**
	 * Set by setUpdateNeeded and read-and-cleared by updateNeeded. The background loop polls it to
	 * cut its wait short.
	 */
	private boolean checkUpdates;
	/** Number of searches currently executing.  Used to
	 * decide whether to continue running background load. */
	private int searchCount=0;
	
	// Database update status control and synchronization
	// ---------------------------------------------------------------------
	
	/** Externally set condition allowing background update. */
	private boolean backgroundActive = true;
	/** Internal condition allowing background update. Cleared
	 * while root directories are updated or the database is rebuilt. */
	private boolean backgroundInternal=true;
	/** True if the background update thread is wanted to run. */
	private boolean targetExecute;
	
	//----------------------------------------------------------------------
	
    static final int DEFAULT_IGNORE_LIMIT=350;
    /**
     * Used for exact searches over a previous result, while fuzzy searches use
     * DEFAULT_IGNORE_LIMIT.
     */
    static final int IGNORE_LIMIT_NONE=1;
    
	private BaseFrame statusFrame;
	private DatabaseSetupPanel setupPanel;
	
	private BaseFrame searchResultFrame;
	private SearchResultPanel resultPanel;
    private DatabaseSettings settings;

	/**
	 * Synchronized because GUI code adds directories while the background thread drains the list.
	 */
	private List<File> updateQueue=Collections.synchronizedList(new LinkedList<File>());
    
    private PropertyChangeSupport     propertyChangeSupport   = new PropertyChangeSupport(this);

    /**
     * Updates the index for new root directories off the GUI thread. It first stops background
     * update, and reloadRoots has already cleared backgroundInternal before this runs.
     */
    class DatabaseCreation extends MonitoredExecution implements PostExecution
	    {
    	@SuppressWarnings("unchecked")
		List newRoots;
    	
    	@SuppressWarnings("unchecked")
		DatabaseCreation(Component c, List roots)
    	{
    		newRoots=roots;
    		createMonitor(c);
    	}
    	
		public void run() {
	        try
	        {
		    	// Passing this as the cancel status lets the progress monitor abort the wait.
		    	if (!waitBackgroundUpdateStop(this,null))
		    		return;
		    	Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		    	try
		    	{
		    		Indexer inx=getIndex();
		    		if (inx!=null)
		    			inx.updateRoots(newRoots,this);
		    	}
		    	catch (GameDatabaseError e)
		    	{
		    		e.store("Root directory update failed");
		    	}
	        }
	        finally
	        {
	        	// Restored on every exit, including the early return and failures. Otherwise
	        	// background update could never be enabled again.
	        	backgroundInternal=true;
	        }
		}
		public void runAfter() {
			// Re-evaluated only after backgroundInternal is true again, so the thread can restart.
			// The update flag then makes its wait loop break early.
			updateBackgroundState();
			setUpdateNeeded();
		}
		public void setPhase(String p) {
			ProgressMonitor mon=getMonitor();
			mon.setNote(p);
		}
	    }

    /** Background update thread.  Uses the presence of a non null 
     * instance of this class to tell if a background update is
     * in progress or not.
     *
     */
    class BackroundUpdate extends Thread implements CancelStatus
    {   long lastSleep=-1;

    	private boolean cancelBackground;
        public void run()
        {
            setPriority(MIN_PRIORITY); 
            try
            {
                while (true)
                {
                    try
                    {
                    	long age=getIndex().updateAge();
                    	final int period=settings.getBackgroundUpdate();
                    	// The period is in hours, and the final multiply by 1000l makes the
                    	// product a long; 24 gives 86,400,000 ms. An age of Long.MAX_VALUE forces
                    	// an update even when the period is 0.
                    	if (period>0 && age>period*60*60*1000l
                    		|| age==Long.MAX_VALUE )
                    	{
                    		getIndex().updateBackground(this,updateQueue);
                    		GameDatabaseError.storeToLog("Background update cycle completed.");
                    	}
                    	
                        // Waits up to 10 × 3 s = 30 s before rechecking the age. Queued
                        // directories are handled every 3 s, and an update request ends the wait.
                        for (int ct=0;ct<10;ct++)
                        {
                        	sleep(3000);
                        	if (updateQueue.size()>0)
                        		getIndex().updateDirCanonical(this,updateQueue);
                        	if (updateNeeded())
                        		break;
                        }
                    }
                    catch (InterruptedException e)
                    {
                        GameDatabaseError.storeToLog("Update interrupted");
                        // cancel() interrupts the sleep, which ends the thread. The finally block
                        // decides whether to restart it.
                        return;
                    }
                    catch (GameDatabaseError e)
                    {
                        e.store("Background update failed");
                    }
                }
            }
            catch (Error e)
            {
            	// ThreadDeath is the cancellation signal thrown by checkCancel, so it is not
            	// logged. All errors are rethrown so the thread ends.
            	if (!(e instanceof ThreadDeath))
            	{
            		GameDatabaseError.storeToLog("Update Error",e);
            	}
            	throw e;
            }
            finally
            {
                // Runs on every exit. It clears background and starts a fresh thread if execution
                // is still wanted.
                backgroundStopped();
            }
        }
        
        public boolean isCancelled()
        {
        	// interrupted() also clears the calling thread's interrupt flag.
        	return cancelBackground || interrupted();
        }
        
        public void setPhase(String p) {}

        public void setProgress(int p) {}
        public int getProgressMax() {
            return 0;
        }
        public int getProgress() {
            return 0;
        }
		public void clear() {
			cancelBackground=false;
		}
		/** Sleep briefly if more than 50 ms passed since the last
		 * sleep, so the background work yields time to others. */
		private void updateSleep(CancelStatus cancel)
		{
			try {
				long ctime=System.currentTimeMillis();
				// lastSleep takes the time before the 25 ms pause, so with frequent calls the
				// thread sleeps about 25 ms in every 50 ms.
				if (ctime-lastSleep>50)
				{
					Thread.sleep(25);
					lastSleep=ctime;
				}
			} catch (InterruptedException e) {
				// Interruption takes the same unwinding path as an explicit cancel.
				throw new ThreadDeath();
			}
		}
		/**
		 * Called by the indexer during long work. It both yields time and aborts by throwing
		 * ThreadDeath.
		 */
		public void checkCancel() {
			updateSleep(this);
			if (isCancelled())
				throw new ThreadDeath();
		}
		
		public void cancel() {
			cancelBackground=true;
			// The interrupt wakes the thread from sleep(3000) so cancellation takes effect at
			// once.
			interrupt();
		}
    }
    
    private SearchManager()
    {
        settings = DatabaseSettings.getDatabaseSettings();
    }
    
    public static synchronized SearchManager getSearchManager()
    {
        if (manager==null)
        {
            manager=new SearchManager();
        }
        return manager;
    }
    
    public void showStatusDialog()
    {
        if (statusFrame==null)
        {
            setupPanel=new DatabaseSetupPanel();
            statusFrame=new BaseFrame(setupPanel);
            GuiUtil.setSearchIcon(statusFrame);
            FrameManager.getFrameManager().addTopLevelFrame(statusFrame);
        }
        setupPanel.putNewValue("");
        GuiUtil.restoreFrame(statusFrame);
    }
    
    public void showConfigurationDialog(Component parent)
    {
        BaseWizardDialog modalWizardDialog = BaseWizardDialog.createDialog(parent, true);
        modalWizardDialog.setWizard(new DatabaseWizardState());
        try
        {
            modalWizardDialog.show();
        }
        finally
        {
        	// Background update is re-enabled when the modal wizard closes, even if showing it
        	// throws.
        	setBackgroundActive(true);
        }
    }
    
    /** Start the uninitialised search manager.
     * This causes the manager to connect to 
     * existing databases and start the background 
     * update thread if needed.
     */
    public void startSearchManager()
    {
        Indexer inx=getIndex();
        // A rebuild restores the background state itself, so only the other branch calls
        // updateBackgroundState.
        if (inx!=null && inx.rebuildNeeded())
            rebuildDatabase();
        else
            updateBackgroundState();
    }
    
    public void stopSearchManager()
    {
    	// The update thread is stopped before the index is disposed, so it never works on a
    	// disposed index.
    	stopBackgroundActiveWait(null, null);
    	unloadDatabase();
    }

    public void changeDatabase(Component comp)
    {
    	// The background target stays off after the switch until updateBackgroundState runs again.
    	if (!waitBackgroundUpdateStop(null,comp))
    		return;
    	unloadDatabase();
    	loadDatabase();
    }

    /** Obtain the indexer, opening it if needed.
     * @return the indexer, or null if the database does not exist.
     */
    public Indexer getIndexDirect() throws GameDatabaseError
    { 
    	if (index==null)
    	{
            String path=settings.getDatabasePath();
            DbInstance inst = DbInstance.getDbInstance(new File(path));
            // Nothing is cached here, so a later call retries once the database exists.
            if (!inst.exists())
            	return null;
            this.index=inst.getIndexer();
    	}
        return index; 
    }
    
    public Indexer getIndex() 
    {
    	try {
    		return getIndexDirect();
    	}
    	catch (GameDatabaseError e)
    	{
    		e.store("Cannot open database");
    		return null;
    	}
    }
    
    
    /** Create a search pattern from the game and area passed.  
     */
    private SearchPattern createSearchPattern(GameView view,Node node,BoardArea area)
    {
        Game game=view.getGame();
        PartialBoard board=new PartialBoard(game.getXSize(),game.getYSize());
        for (int cx=area.getLowX();cx<=area.getHighX();cx++)
        {
            for (int cy=area.getLowY();cy<=area.getHighY();cy++)
            {
                if (area.isIncluded(cx,cy))
                {
                    int act=100;
                    // Points on the bounding rectangle of the area get weight 70, inner points
                    // 100. For an area of 3..5 × 3..5, only (4,4) gets 100 and the other eight
                    // points get 70.
                    if (cx==area.getLowX()||cx==area.getHighX()||
                        cy==area.getLowY()||cy==area.getHighY())
                    {
                        act=70; // Set edge positions to slightly reduce weight but not ignore.
                    }
                    board.setActiveStatus(cx,cy,act); 
                }
            }
        }
        view.getGame();
        List<Node> nodes=Game.getLinearSequence(node,node);
        FamilyMove fm=FamilyMove.getFamilyMove();
        FamilySetup fs=FamilySetup.getFamilySetup();
        for (int ct=0;ct<nodes.size();ct++)
        {
            Node n=nodes.get(ct);
            ValueMove vm=(ValueMove)n.getFamilyValue(fm);
            // A node with a move contributes only that move, and its setup values are ignored.
            if (vm!=null)
            {
                BoardMove m=vm.getMove();
                // Passes and empty moves have no board point to add.
                if (m==null || m.getPosition().isPass())
                    continue;
                int x=m.getPosition().getX();
                int y=m.getPosition().getY();
                board.addMove(m.getColor(),x,y);
            }
            else
            {
                ValueSetup vs=(ValueSetup)n.getFamilyValue(fs);
                if (vs!=null)
                {
                    BoardObjectArray<BoardSetup> boa=vs.getMove();
                    for (int ca=0;ca<boa.size();ca++)
                    {
                        BoardSetup m=boa.get(ca);
                        int x=m.getPosition().getX();
                        int y=m.getPosition().getY();
                        board.addMove(m.getColor(),x,y);
                    }
                }
            }
        }
        return new SearchPattern(board);
    }
    
    public Search searchFuzzyPosition(GameView view,Node node,BoardArea area)
    {
        SearchPattern pat=createSearchPattern(view,node,area);
        pat.setIgnoreMatchLimit(DEFAULT_IGNORE_LIMIT);
        // The fuzzy search covers the whole database, while the exact search below only narrows an
        // existing result.
        Search s=new Search(getIndex(),new SearchAll(null));
        s.setPattern(pat);
        return s;
    }
    
    public Search searchExactPosition(SearchResult.ResultIterator res,AbstractBoard area)
    {
        SearchPattern pat=new SearchPattern(area);
        pat.setIgnoreMatchLimit(IGNORE_LIMIT_NONE);
        Search s=new Search(getIndex(),new SubSearch(res));
        s.setPattern(pat);
        return s;
    }
    
    public void searchPosition(GameView view,Node node,BoardArea area)
    {
        boolean dbLoadOk=false;
        boolean dbTryCreate=true;
        if (manager.isDatabasePathAvailable())
        {
            try
            {
            	dbLoadOk=loadDatabaseDirect();
            }
            catch (GameDatabaseError e)
            {
            	// A locked database is reported as an error, and creating a new one is not
            	// offered.
            	if (e.isDbLockedError())
            		dbTryCreate=false;
            }
        }
        if (!dbLoadOk)
        {
            String title=Utilities.getString(
            		"alromex/text/EditText","DBSEARCH_PATTERN_SEARCH_CAP");
        	if (!dbTryCreate)
        	{
                JOptionPane.showMessageDialog(
	                    view.getParent(),
	                    "<html>"+Utilities.getString(
	                    		"alromex/text/EditText",
	                    		"DBSEARCH_DB_LOCKED"),title,JOptionPane.ERROR_MESSAGE);
        	}
        	else
        	{
	            int res=JOptionPane.showOptionDialog(
	                    view.getParent(),
	                    "<html>"+Utilities.getString(
	                    		"alromex/text/EditText",
	                    		"DBSEARCH_DB_NOTCREATED"),title,JOptionPane.YES_NO_OPTION,
	                    JOptionPane.WARNING_MESSAGE,null,null,null);
	            if (res!=JOptionPane.YES_OPTION)
	                return;
	            showConfigurationDialog(view.getParent());
        	}
            // The search does not run in either case. After configuring, the user must start it
            // again.
            return;
        }
        Search s=searchFuzzyPosition(view,node,area);
        // One result frame is created and reused for later searches.
        if (searchResultFrame==null)
        {
            resultPanel=new SearchResultPanel();
            searchResultFrame=new BaseFrame(resultPanel,1.25);
            GuiUtil.setSearchIcon(searchResultFrame);
            FrameManager.getFrameManager().addTopLevelFrame(searchResultFrame);
        }
        resultPanel.putNewValue(s);
        GuiUtil.restoreFrame(searchResultFrame);
    }
    
    private boolean isDatabasePathAvailable()
    {
        String path=settings.getDatabasePath();
        return path!=null && path.length()>0;
    }
    
    private boolean loadDatabaseDirect() throws GameDatabaseError
    {
    	Indexer inx=getIndexDirect();
    	// The database must both exist and report itself usable.
    	return inx!=null && inx.databaseOk();
    }
    
    private boolean loadDatabase()
    {
        try
        {
            return loadDatabaseDirect();
        }
        catch (GameDatabaseError e)
        {
            e.store("Cannot open database");
            return false;
        }
    }
    
    private void unloadDatabase()
    {
        if (index!=null)
        {
        	index.dispose();
        	index=null;
        }
    }
    
    /** @return true if a background update is currently 
     * executing in a thread.
     */
    public synchronized boolean isBackgroundActive()
    {   return background!=null;
    }
    
    /** @return true if background update is expected to
     * be executing in a thread or has been requested
     * to execute in one. If both this and isBackgroundActive()
     * are false, then background update has shut down.
     */
    public synchronized boolean isBackgroundTargetActive()
    {
    	return targetExecute;
    }

    /** Set, that a directory change was made, suggesting that 
     * an update of the database should be done.
     */
    public synchronized void setUpdateNeeded()
    {   checkUpdates=true;
    }
    
    /** Returns true if updates are said to be needed, and clears
     * the request.
     */
    public synchronized boolean updateNeeded()
    {   boolean needs=checkUpdates;
        checkUpdates=false;
        return needs;
    }
    
    /** Used by background engine to signal that a search is 
     * started or finished and so update should be put on hold
     * or re-enabled.
     * @param pause true if searching, false if finished.
     */
    public synchronized void searchStarted(boolean pause)
    {
    	// An unmatched finish never drives the count below zero.
    	if (pause)
    		searchCount++;
    	else
    		if (searchCount>0)
    			searchCount--;
    	updateBackgroundState();
    }
    
    /** Start a new background update thread.
     */
    private synchronized void startBackground()
    {   background=new BackroundUpdate();
        background.start();
    }
    
    /** Called by the background thread when it exits.  Restarts it
     * if background execution is still wanted.
     */
    private synchronized void backgroundStopped()
    {
    	background=null;
    	if (targetExecute)
    		startBackground();
    }
    
    /** Request the background update thread to run or to stop.
     */
    private synchronized void setBackgroundTargetActive(boolean target)
    {
    	// A repeated request is a no-op, so it never starts a second thread or cancels twice.
    	if (target==targetExecute)
    		return;
    	targetExecute=target;
    	if (targetExecute)
    	{
    		// If a cancelled thread is still exiting, no new one starts here. backgroundStopped
    		// restarts it because targetExecute is now true.
    		if (background==null)
               	startBackground();
    	}
    	else
    	{
    		if (background!=null)
    			background.cancel();
    	}
    }
    
    /** Update the active status of background processing based on external
     * flags.
     */
    private void updateBackgroundState()
    {
    	// All three conditions must hold. If enabling fails because the database cannot load, the
    	// current target is left unchanged.
    	boolean enable=backgroundActive && backgroundInternal && searchCount==0;
    	if (enable  && !loadDatabase())
    		return;
    	
    	if (enable)
           	GameDatabaseError.storeToLog("Starting background update. ("+backgroundActive+","+backgroundInternal+","+searchCount+")");
    	else
    		GameDatabaseError.storeToLog("Stopping background update. ("+backgroundActive+","+backgroundInternal+","+searchCount+")");

    	setBackgroundTargetActive(enable);
    }
    
    /** Wait for background update to complete any activity.
     * @param cancel checked for cancellation while waiting.  Can be null.
     * @return false if interrupt occured before transaction could complete.
     */
    private boolean waitBackgroundUpdateStop(CancelStatus cancel,Component comp)
    {
    	while (true)
    	{
    		// The target is cleared on each pass in case it was re-enabled while waiting.
    		if (isBackgroundTargetActive())
    			setBackgroundTargetActive(false);
    		if (!isBackgroundActive())
    			return true;
        	if (cancel!=null)
        		cancel.checkCancel();
        	try {
        		// A local copy is taken because background can become null between the check and
        		// the join.
        		Thread bg=background;
                if (bg!=null)
     			    bg.join(1000);
            } catch (InterruptedException e) {
            	GameDatabaseError.storeToLog("Background stop interrupted.");
            	return false;
            }
    	}
    }

    /** Update the index for the configured root directories.
     */
    public void reloadRoots(Component comp)
    {
    	// Cleared before the creation task runs, which sets it back to true in its finally block.
    	backgroundInternal=false;
    	updateBackgroundState();
        List roots=settings.getSearchPath();
        DatabaseCreation creation=new DatabaseCreation(comp,roots);
        GuiUtil.executeBlocking(comp,creation);
    }

    public void rebuildDatabase()
    {
        String path=settings.getDatabasePath();
    	// The previous value is restored in the finally block, so a failed rebuild does not leave
    	// background update disabled.
    	boolean backgroundOrig=backgroundInternal;
    	List roots=settings.getSearchPath();
    	if (!waitBackgroundUpdateStop(null,null))
    		return;
    	unloadDatabase();
    	try
    	{
    		backgroundInternal=false;
    		updateBackgroundState();
    		unloadDatabase();
    		try {
    			index=DbInstance.createDatabase(path,roots,null);
    		} catch (GameDatabaseError e) {
    			// On failure index stays null, and the next getIndex reopens from the configured
    			// path.
    			e.store("Database rebuild failed");
    		}
    	}
    	finally { 
    		backgroundInternal=backgroundOrig;
    		updateBackgroundState();
    	}
    }
    
    /** Get database status.
     */
    public DbStatus getDbStat(File dbPath)
    {
        DbConnection conn=null;
        try
        {
            DbInstance inst=DbInstance.getDbInstance(dbPath);
            if (!inst.exists())
                return new DbStatus(Utilities.getString("alromex/text/EditText","DBSETUP_DB_NOT_PRESENT"));

            conn=inst.createDbConnection();
            // A null status is shown by databaseStatus as the no-database message.
            if (conn==null)
                return null;            
            return conn.dbStat();
        } 
        catch (GameDatabaseError e)
        {
            return new DbStatus("Database not usable:"+e.getMessage());
        }
        finally
        {
            // The connection is closed on every path, including errors.
            if (conn!=null)
                conn.close();
        }
    }
    
    /** Set the background activity status.  When
     * active the system attempts to perform housekeeping
     * operations.  This is only honored if a database is
     * otherwise loaded
     */
    public void setBackgroundActive(boolean act)
    { 
    	backgroundActive=act;
    	updateBackgroundState();
    }

    /** Disable background processing and wait for background
     * update of the database to temporarily complete.
     * 
     * @return false if the transaction was cancelled or errored.
     */
    public boolean stopBackgroundActiveWait(CancelStatus cancel,Component comp)
    { 
    	setBackgroundActive(false);
    	return waitBackgroundUpdateStop(cancel,comp);
    }
    
    public void startManualUpdate()
    {
    	try {
    		Indexer inx=getIndexDirect();
    		if (inx==null)
    			return;
    		inx.manualUpdate();
    		setUpdateNeeded();
    	}
    	catch (GameDatabaseError e)
    	{
    		e.store("Manual update start failed.");
    	}
    }
    
    /** Just queue a modified file or directory for update
     * treatment on the background.
     * @param f either directory or file. If file, places it's
     * parent on the queue.
     */
    public void queueFileUpdate(File f)
    {
    	if (f.isFile())
    		f=f.getParentFile();
        try {
			// The canonical form is queued because the background loop hands the queue to
			// updateDirCanonical. If resolution fails, the entry is dropped silently.
			File c=f.getCanonicalFile();
			GameDatabaseError.storeToLog("Modified directory: "+c);
	    	updateQueue.add(c);
		} catch (IOException e) {
		}
    }
    
    /** Queue the canonical form of the given file for background
     * update.
     */
    public void checkFileStatus(File f)
    {
        try {
			File c=f.getCanonicalFile();
			GameDatabaseError.storeToLog("Modified directory: "+c);
	    	updateQueue.add(c);
		} catch (IOException e) {
		}
    }
    
    public String databaseStatus(String path)
    {
        StringBuilder msg=new StringBuilder();
        DbStatus stat=getDbStat(new File(path));
        if (stat==null)
        	msg.append(Utilities.getString("alromex/text/EditText","DBSETUP_NO_DB")+"\n");
        else if (stat.msg!=null)
            msg.append(stat.msg);
        else
        {   
            msg.append(MessageFormat.format(
            			Utilities.getString("alromex/text/EditText","DBSETUP_CREATED"),
            			new Object[]{ stat.dates[0]})+"\n");
            // dates[2] is shown as update completed and dates[1] as update started. When no update
            // has started, bstat[0] decides between needed and not running.
            if (stat.dates[2]!=null)
                msg.append(MessageFormat.format(
                				Utilities.getString(
                						"alromex/text/EditText",
                						"DBSETUP_UPDATE_COMPLETE"),
                				new Object[]{stat.dates[2]})+"\n");
            else 
                msg.append(Utilities.getString("alromex/text/EditText","DBSETUP_UPDATE_NOT_COMPLETE")+"\n");
            if (stat.dates[1]!=null)
                msg.append(MessageFormat.format(Utilities.getString("alromex/text/EditText","DBSETUP_UPDATE_STARTED"),
                				new Object[]{stat.dates[1]})+"\n");
            else if (stat.bstat[0])
            	msg.append(Utilities.getString("alromex/text/EditText","DBSETUP_UPDATE_NEEDED")+"\n");                
            else
        		msg.append(Utilities.getString("alromex/text/EditText","DBSETUP_UPDATE_NOT_GOING")+"\n");
            msg.append(MessageFormat.format(Utilities.getString("alromex/text/EditText","DBSETUP_CONTENT"),
            			new Object[]{stat.sizes[0],stat.sizes[1],stat.sizes[2]})+"\n");
        }
        return msg.toString();
    }

	public void addPropertyChangeListener(PropertyChangeListener l)
    {   propertyChangeSupport.addPropertyChangeListener(l);
    }
    
	public void removePropertyChangeListener(PropertyChangeListener l)
    {   propertyChangeSupport.removePropertyChangeListener(l);
    }
}
