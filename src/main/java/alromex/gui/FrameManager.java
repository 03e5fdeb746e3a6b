/*
 * Tracks every top-level window in a singleton, along with a window-menu action for each one and
 * two-way maps between open identifiers and TopFrames. Requests to open a file, URL, reader or
 * stream become createFrame runnables. These are queued while delayOpen is true and otherwise
 * posted to the Swing event thread. Each runnable reuses a frame already showing the same absolute
 * file, reuses the single-instance frame, or builds a new TopFrame. Window events keep the active
 * window and menu titles current and unregister closed windows; when the last window goes, a
 * delayed shutdown thread starts, and creating a new frame interrupts it. Changes to the window
 * list and active window are published as property change events.
 */
package alromex.gui;

import alromex.gui.database.SearchManager;
import alromex.gui.fileio.FileOpenInfo;
import alromex.platf.NativeFactory;
import alromex.sgf.Game;
import alromex.sgf.Node;
import alromex.sgf.SGFFile;
import alromex.sgf.SGFUtil;
import alromex.sgf.util.GamePosition;
import alromex.sgf.util.GameSource;
import alromex.tools.DevTest;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.DefaultButtonModel;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * All top frames are created and handled here.
 *
 */
public class FrameManager {

    /**
     * Property names passed to firePropertyChange; for the window list and the active window the
     * old value is always null and the new value is the live list or window.
     */
    public static final String PROPERTY_TOP_LEVEL_WINDOW = "topLevelWindows";
    public static final String PROPERTY_ACTIVE_WINDOW = "activeWindow";
    public static final String PROPERTY_WINDOW_ACTIONS = "windowActions";
    private static FrameManager manager = null;
    /**
     * Kept index-aligned with windowActions: addTopLevelFrame appends to both and
     * removeTopLevelWindow removes the same index from both, so entry ct of windowActions belongs
     * to window ct.
     */
    private ArrayList<Window> topLevelWindow = new ArrayList<Window>();
    private ArrayList<WindowAction> windowActions = new ArrayList<WindowAction>();
    private Window activeWindow;
    private TopFrame singleInstanceFrame;
    /**
     * While true, openFrame parks requests in openQueue instead of posting them;
     * setDelayOpen(false) flushes the queue.
     */
    private boolean delayOpen = true; // Never false at startup
    /**
     * Created lazily and only touched inside the synchronized openDelayedFrame.
     */
    private ArrayList<createFrame> openQueue;
    /**
     * Inverse maps: every id in a frame's list maps back to that frame. addTopLevelFrame puts an
     * empty list for each TopFrame, which addFrameOpenId and removeFrameId require.
     */
    HashMap<String, TopFrame> openId2Frame = new HashMap<String, TopFrame>();
    HashMap<TopFrame, ArrayList<String>> frame2OpenId = new HashMap<TopFrame, ArrayList<String>>();
    /**
     * Milliseconds, so 120 * 1000 = 120000 ms, two minutes; this is the longest of the shutdown
     * thread's sleeps.
     */
    private static final int EXIT_DELAY = 120 * 1000;
    /**
     * Set by disableWaiting; once true, the shutdown thread skips its sleeps and delayedClose
     * exits at once.
     */
    private boolean forcedImmediateExit = false;
    /**
     * Pending shutdown thread started by delayedClose, or null when none is pending;
     * interruptClose cancels it.
     */
    private Thread killThread;
    private FrameDisposeHandler frameDisposeHandler = new FrameDisposeHandler();
    private FileChangeListener fileChangeListener = new FileChangeListener();
    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    /**
     * Registered on every window in addTopLevelFrame and removed again in removeTopLevelWindow.
     */
    class FrameDisposeHandler extends WindowAdapter {

        @Override
        public void windowClosed(WindowEvent e) {
            // Runs after the window is disposed, so removal and a possible shutdown happen only
            // once the window is really gone.
            removeTopLevelWindow((Window) e.getSource());
        }

        @Override
        public void windowActivated(WindowEvent e) {
            // Titles are refreshed after the assignment so that each WindowAction's selected model
            // reflects the new active window.
            activeWindow = (Window) e.getSource();
            firePropertyChange(PROPERTY_ACTIVE_WINDOW, null, activeWindow);
            updateWindowTitles();
        }

        @Override
        public void windowDeactivated(WindowEvent e) {
            // A deactivation that arrives after another window has already become active must not
            // clear that newer active window.
            if (activeWindow == e.getSource()) {
                activeWindow = null;
                firePropertyChange(PROPERTY_ACTIVE_WINDOW, null, activeWindow);
                updateWindowTitles();
            }
        }
    }

    class FileChangeListener implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent evt) {
            // When a frame switches to another disk file, the ids bound to its old file no longer
            // apply, so they are dropped and the native frame data is refreshed.
            if (evt.getPropertyName().equals("currentDiskFile")) {
                FileOperations fo = (FileOperations) evt.getSource();
                Frame f = fo.getParent();
                if (f instanceof TopFrame) {
                    removeFrameId((TopFrame) f);
                    updateFrameId();
                }
            }
        }
    }

    /**
     * Linear scan returning the first frame's SGFFile whose absolute file equals newFile, or null.
     * File.equals compares paths, so newFile must already be absolute to match.
     */
    public SGFFile findOpenFile(File newFile) {
        Iterator iter = topLevelWindow.iterator();
        while (iter.hasNext()) {
            Window frame = (Window) iter.next();
            if (frame instanceof TopFrame) {
                TopFrame fr = (TopFrame) frame;
                SGFFile sgf = fr.getFileOperations().getCurrentFile();
                if (sgf != null) {
                    File cf = sgf.getFile();
                    if (cf != null && cf.getAbsoluteFile().equals(newFile)) {
                        return sgf;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same match rule as findOpenFile, but returns the frame itself.
     */
    public TopFrame findFrame(File newFile) {
        Iterator iter = topLevelWindow.iterator();
        while (iter.hasNext()) {
            Window frame = (Window) iter.next();
            if (frame instanceof TopFrame) {
                TopFrame fr = (TopFrame) frame;
                SGFFile sgf = fr.getFileOperations().getCurrentFile();
                if (sgf != null) {
                    File cf = sgf.getFile();
                    if (cf != null && cf.getAbsoluteFile().equals(newFile)) {
                        return fr;
                    }
                }
            }
        }
        return null;
    }

    public void updateFrameId() {
        // Pushes the current window list and id map to NativeFactory; called after every change to
        // the ids or windows.
        NativeFactory.updateMainFrames(topLevelWindow, openId2Frame);
    }

    /**
     * Request record run on the Swing event thread. Each public open method sets at most one
     * source; a request with none loads the default content.
     */
    class createFrame implements Runnable {

        File file;
        String urlName;
        String openId;
        Reader sgfReader;
        InputStream sgfStream;
        CommandSource src;
        boolean history;

        @Override
        public void run() {
            try {
                try {
                    File absFile = null;
                    if (file != null) {
                        absFile = file.getAbsoluteFile();
                    }
                    // A file already open in some frame is not loaded again. That frame is shown,
                    // gets the new id, and runs the source's postLoadAction. Only the ICONIFIED
                    // bit is cleared, so other state survives: state 7 (ICONIFIED 1 plus
                    // MAXIMIZED_BOTH 6) becomes 6.
                    if (absFile != null) {
                        TopFrame f = findFrame(absFile);
                        if (f != null) {
                            f.setVisible(true);
                            int state = f.getExtendedState();
                            if ((state & Frame.ICONIFIED) != 0) {
                                f.setExtendedState(state & ~Frame.ICONIFIED);
                            }
                            addFrameOpenId(f, openId);
                            updateFrameId();
                            if (src != null) {
                                src.postLoadAction(f);
                            }
                            return;
                        }
                    }
                    TopFrame aTopFrame = null;
                    // if we need a single instance, check if the main frame is open
                    boolean isSingle = false;
                    // Single-instance reuse needs both the request's source to ask for it and the
                    // user setting to allow it.
                    if (src != null && src.useSingleInstance
                            && GuiSettings.getGuiSettings().isUseSingleInstance()) {
                        isSingle = true;
                    }
                    // Only file requests reuse the single-instance frame.
                    if (isSingle && file != null) {
                        aTopFrame = getSingleInstanceFrame();
                        if (aTopFrame != null) {
                            // If the frame accepts the file, its old ids are replaced by the new
                            // id; otherwise aTopFrame becomes null and a new frame is built below.
                            if (aTopFrame.getFileOperations().askOpenFile(
                                    FileOpenInfo.create(file), history)) {
                                removeFrameId(aTopFrame);
                                addFrameOpenId(aTopFrame, openId);
                                updateFrameId();
                            } else {
                                aTopFrame = null;
                            }
                        }
                    }
                    if (aTopFrame == null) {
                        // The id is registered before loading so that the native frame data
                        // already names this frame. The sources are tried in the order file, URL,
                        // reader, stream.
                        aTopFrame = createTopFrame();
                        addFrameOpenId(aTopFrame, openId);
                        updateFrameId();
                        boolean loadOK = false;
                        if (file != null) {
                            aTopFrame.loadInitialFile(file, history);
                            loadOK = true;
                        } else if (urlName != null) {
                            aTopFrame.loadInitialURL(urlName, history);
                            loadOK = true;
                        } else if (sgfReader != null) {
                            aTopFrame.loadInitialReader(sgfReader);
                            loadOK = true;
                        } else if (sgfStream != null) {
                            aTopFrame.loadInitialStream(sgfStream);
                            loadOK = true;
                        }
                        // Reached for createEmptyFrame, which sets no source.
                        if (!loadOK) { // empty file
                            aTopFrame.loadDefault();
                        }
                    }
                    if (isSingle) {
                        // The frame that served this request, reused or new, becomes the
                        // single-instance target for later requests.
                        setSingleInstanceFrame(aTopFrame);
                    }
                    // With a source, showing the frame is left to postLoadAction; without one it
                    // is shown here.
                    if (src != null) {
                        src.postLoadAction(aTopFrame);
                    } else {
                        aTopFrame.setVisible(true);
                    }
                } finally {
                    // Runs on every path, including the early return for an already-open file and
                    // a thrown exception, so the splash never stays up.
                    Loader.getLoader().closeSplash();
                }
            } catch (RuntimeException e) {
                SGFUtil.logInternal("Starting", e);
                // A new Frame is used as the dialog parent because no usable frame may exist when
                // creation fails.
                JOptionPane.showMessageDialog(new Frame(), "Internal error in AlroMex2", "Error", JOptionPane.ERROR_MESSAGE);
                DevTest.showErrorLog(new Frame());
            }
        }

    }

    /**
     * Window-menu entry for one window; its name and selected state are refreshed by updateTitle
     * from the window's list position.
     */
    class WindowAction extends AbstractAction {

        private Window win;
        private ButtonModel model = new DefaultButtonModel();

        WindowAction(int nro, Window f) {
            win = f;
            updateTitle(nro);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (win instanceof Frame) {
                GuiUtil.restoreFrame((Frame) win);
            } else {
                win.setVisible(true);
            }
        }

        /**
         * nro is the zero-based list index and is shown one-based, so index 2 gives "3 - title"
         * with the digit 3 as mnemonic. From index 9 on ("10 - ...") there is no mnemonic. Windows
         * that are neither JFrame nor JDialog give "n - null".
         */
        void updateTitle(int nro) {
            int showNum = nro + 1;
            String txt = null;
            if (win instanceof JFrame) {
                txt = ((JFrame) win).getTitle();
            } else if (win instanceof JDialog) {
                txt = ((JDialog) win).getTitle();
            }
            String newName = showNum + " - " + txt;
            // The name and mnemonic are only rewritten when the text differs; the selected state
            // is updated on every call.
            if (getValue(Action.NAME) == null || !getValue(Action.NAME).equals(newName)) {
                putValue(Action.NAME, newName);
                if (showNum < 10) {
                    // '0' + showNum is an int, so the mnemonic is the digit's character code:
                    // showNum 3 gives 51, the key code for 3.
                    putValue(Action.MNEMONIC_KEY, '0' + showNum);
                } else {
                    putValue(Action.MNEMONIC_KEY, null);
                }
            }
            model.setSelected(win == activeWindow);
        }

        ButtonModel getModel() {
            return model;
        }
    }

    /**
     * Private so that getFrameManager is the only way to obtain an instance.
     */
    private FrameManager() {
    }

    /**
     * Synchronized so that concurrent first calls cannot create two managers.
     */
    public static synchronized FrameManager getFrameManager() {
        if (manager == null) {
            manager = new FrameManager();
        }
        return manager;
    }

    public TopFrame createTopFrame() {
        // Cancels any pending shutdown first, so the new frame is not closed by a timer started
        // when the last window went away.
        interruptClose();
        TopFrame aTopFrame = new TopFrame();
        addTopLevelFrame(aTopFrame);
        return aTopFrame;
    }

    void updateWindowTitles() {
        for (int ct = 0; ct < windowActions.size(); ct++) {
            WindowAction act = windowActions.get(ct);
            act.updateTitle(ct);
        }
    }

    /**
     * A null id is ignored. tf must already be registered through addTopLevelFrame, otherwise
     * frame2OpenId has no list for it and add fails.
     */
    void addFrameOpenId(TopFrame tf, String openId) {
        if (openId == null) {
            return;
        }
        ArrayList<String> idList = frame2OpenId.get(tf);
        idList.add(openId);
        openId2Frame.put(openId, tf);
    }

    /**
     * Unmaps every id of the frame and empties its list, keeping the list itself for later ids; tf
     * must be registered.
     */
    void removeFrameId(TopFrame tf) {
        ArrayList<String> idList = frame2OpenId.get(tf);
        for (int ct = 0; ct < idList.size(); ct++) {
            openId2Frame.remove(idList.get(ct));
        }
        idList.clear();
    }

    public void addTopLevelFrame(Window f) {
        topLevelWindow.add(f);
        // The number given to the constructor is replaced immediately by updateWindowTitles, which
        // numbers actions by list index.
        windowActions.add(new WindowAction(topLevelWindow.size(), f));
        if (f instanceof TopFrame) {
            TopFrame tf = (TopFrame) f;
            tf.getFileOperations().addPropertyChangeListener(fileChangeListener);
            if (!frame2OpenId.containsKey(tf)) {
                frame2OpenId.put(tf, new ArrayList<String>());
            }
        }
        f.addWindowListener(frameDisposeHandler);
        // Listeners and native data are updated only after both lists and the id map hold the new
        // window.
        NativeFactory.updateMainFrames(topLevelWindow, openId2Frame);
        firePropertyChange(PROPERTY_TOP_LEVEL_WINDOW, null, topLevelWindow);
        updateWindowTitles();
    }

    /**
     * A window not in the list is ignored, so a repeated close event does nothing. Removing the
     * last window starts the delayed shutdown.
     */
    public void removeTopLevelWindow(Window f) {
        int inx = topLevelWindow.indexOf(f);
        if (inx < 0) {
            return;
        }
        topLevelWindow.remove(inx);
        windowActions.remove(inx);
        f.removeWindowListener(frameDisposeHandler);
        // Clearing the single-instance frame keeps later requests from reusing a closed frame.
        if (getSingleInstanceFrame() == f) {
            setSingleInstanceFrame(null);
        }
        if (f instanceof TopFrame) {
            TopFrame tf = (TopFrame) f;
            tf.getFileOperations().removePropertyChangeListener(fileChangeListener);
            removeFrameId(tf);
            frame2OpenId.remove(tf);
        }
        NativeFactory.updateMainFrames(topLevelWindow, openId2Frame);
        firePropertyChange(PROPERTY_TOP_LEVEL_WINDOW, null, topLevelWindow);
        updateWindowTitles();
        if (topLevelWindow.size() == 0) {
            delayedClose();
        }
    }

    public ArrayList<Window> getTopLevelFrames() {
        // Returns the live list, so callers see later additions and removals.
        return topLevelWindow;
    }

    public Window getActiveWindow() {
        return activeWindow;
    }

    public Action[] getWindowActions() {
        // Returns a snapshot array; later list changes do not affect it.
        return windowActions.toArray(
                new Action[windowActions.size()]);
    }

    /**
     * pos is the window's index in the top-level list.
     */
    public ButtonModel getWindowActionModel(int pos) {
        return windowActions.get(pos).getModel();
    }

    /**
     * This method handles any deferred frames that must be opened after
     * loading. The given frame is added to the queue. If the delay is
     * changed to false, all queued frames are created and normal creation
     * is in use.
     */
    private synchronized void openDelayedFrame(createFrame f, Boolean delay) {
        // A null delay leaves the mode unchanged. While not delayed, queued requests are posted in
        // arrival order and the queue is emptied; for example, two files requested at startup are
        // both posted when setDelayOpen(false) is called.
        if (delay != null) {
            delayOpen = delay;
        }
        if (f != null) {
            if (openQueue == null) {
                openQueue = new ArrayList<createFrame>();
            }
            openQueue.add(f);
        }
        // Create the queued frames
        if (!delayOpen && openQueue != null) {
            for (int ct = 0; ct < openQueue.size(); ct++) {
                SwingUtilities.invokeLater(openQueue.get(ct));
            }
            openQueue.clear();
        }
    }

    private void openFrame(createFrame f) {
        // If not ready for full load, open delayed.
        if (delayOpen) {
            openDelayedFrame(f, null);
        } else {
            SwingUtilities.invokeLater(f);
        }
        // The source counts every request, whether queued or posted.
        if (f.src != null) {
            f.src.opened++;
        }
    }

    public void createEmptyFrame(CommandSource src) {
        createFrame cf = new createFrame();
        cf.src = src;
        openFrame(cf);
    }

    public void openStringInFrame(CommandSource src, Reader sgfReader) {
        createFrame cf = new createFrame();
        cf.sgfReader = sgfReader;
        cf.src = src;
        cf.history = false; // Just to be sure
        openFrame(cf);
    }

    public void openStreamInFrame(CommandSource src, InputStream sgfStream) {
        createFrame cf = new createFrame();
        cf.sgfStream = sgfStream;
        cf.src = src;
        cf.history = false; // Have no name, so do not add to history
        openFrame(cf);
    }

    public void openFileInFrame(CommandSource src, String fileName, String openId) {
        openFileInFrame(src, new File(fileName), openId);
    }

    public void openFileInFrame(CommandSource src, File file, String openId) {
        createFrame cf = new createFrame();
        cf.file = file;
        cf.src = src;
        if (src != null) {
            // Without a source, history stays false.
            cf.history = src.history;
        }
        cf.openId = openId;
        openFrame(cf);
    }

    public void openUrlInFrame(CommandSource src, String urlName, String openId) {
        createFrame cf = new createFrame();
        cf.urlName = urlName;
        cf.src = src;
        cf.history = false;
        cf.openId = openId;
        openFrame(cf);
    }

    /**
     * The position's file is opened, and the anonymous source then selects the game by number, if
     * the file has that many games, and the position's node within it. A file is preferred over a
     * stream; if there is no file and the stream is null or fails with IOException, nothing is
     * opened.
     */
    public void openGamePositionFrame(final GamePosition m) {
        final GameSource gs = m.getGameSource();
        CommandSource src = new CommandSource() {

            @Override
            public void postLoadAction(TopFrame frame) {
                // select the game and node of the position
                int gnro = gs.getGameNro();
                FileView fview = frame.getFileView();
                SGFFile file = fview.getFile();
                if (file.getGameCount() > gnro) {
                    Game g = file.getGame(gnro);
                    fview.setCurrentGame(g);
                    Node n = m.getNode(g);
                    if (n != null) {
                        frame.getGameView().setCurrentNode(n);
                    }
                }
                super.postLoadAction(frame);
            }

        };
        File f = gs.getFile();
        if (f != null) {
            openFileInFrame(src, f, null);
        } else {
            try {
                InputStream is = gs.getStream();
                if (is != null) {
                    openStreamInFrame(src, is);
                }
            } catch (IOException ex) {
                // ignored
            }
        }
    }

    boolean canCloseNow() {
        // Closing is allowed only when no top-level window remains.
        if (topLevelWindow.size() != 0) {
            return false;
        }
        return true;
    }

    /**
     * Closes windows one at a time and returns false at the first TopFrame that refuses, leaving
     * the frames closed before it closed. Other windows are only hidden.
     */
    public boolean closeAll() {
        HashSet<Window> closed = new HashSet<Window>();
        while (true) {
            // The list is copied on each pass because closing a frame can remove it from
            // topLevelWindow. The closed set skips windows that stay listed, such as hidden ones.
            ArrayList<Window> all = new ArrayList<Window>(topLevelWindow);
            all.removeAll(closed);
            if (all.size() == 0) {
                break; // we are done closing. There are no more open windows
            }
            Window win = all.get(0);
            if (win instanceof TopFrame) {
                TopFrame fr = (TopFrame) win;
                boolean closeOK = fr.getFileOperations().closeExit();
                if (!closeOK) {
                    return false;
                }
                closed.add(fr);
                continue;
            }
            win.setVisible(false);
            closed.add(win);
        }
        return true;
    }

    void interruptClose() {
        // Interrupting makes the shutdown thread return without exiting, unless the exit has been
        // forced.
        if (killThread != null) {
            killThread.interrupt();
            killThread = null;
        }
    }

    private void closeCleanup() {
        // System.exit does not return, so the search manager must be stopped before it.
        SearchManager.getSearchManager().stopSearchManager();
        System.exit(0);
    }

    public void immediateClose() {
        // Settings are saved before the JVM exits.
        UserSettings.getSettings().saveSettings();
        closeCleanup();
    }

    void delayedClose() {
        // The JVM exits at once unless the loader is still waiting for files, and the exit is
        // neither forced nor needed for a restart; only in that case does the code below run.
        if (!Loader.getLoader().isWaitingFiles() || forcedImmediateExit || UserSettings.getSettings().isRestartNeeded()) {
            immediateClose();
        }
        System.gc();
        System.runFinalization();

        // Waits before exiting; interrupted if a new frame is opened meanwhile.
        killThread = new Thread() {

            @Override
            public void run() {
                try {
                    if (!forcedImmediateExit && !UserSettings.getSettings().isRestartNeeded()) {
                        Thread.sleep(2000L);
                        if (Thread.currentThread().isInterrupted()) {
                            throw new InterruptedException();
                        }
                        System.gc();
                        System.runFinalization();
                        System.gc();
                        System.gc();

                        Thread.sleep(4000L);
                        if (Thread.currentThread().isInterrupted()) {
                            throw new InterruptedException();
                        }
                        System.gc();
                        System.runFinalization();
                        Thread.sleep(EXIT_DELAY);
                        if (Thread.currentThread().isInterrupted()) {
                            throw new InterruptedException();
                        }
                        SearchManager.getSearchManager().setBackgroundActive(false);
                        Thread.sleep(5000);
                    }
                } catch (InterruptedException e) {
                    // An interrupt normally cancels the shutdown; with a forced exit it falls
                    // through and exits at once.
                    if (!forcedImmediateExit) {
                        // canceled
                        return;
                    }
                }
                // forced or timed out
                if (forcedImmediateExit || !Thread.currentThread().isInterrupted()) {
                    // The JVM exits only if no window was opened in the meantime.
                    if (canCloseNow()) {
                        closeCleanup();
                    }
                }
            }
        };
        killThread.start();
    }

    // Disables the delay in closing
    void disableWaiting() {
        // With the flag set first, the interrupted shutdown thread exits instead of cancelling.
        forcedImmediateExit = true;
        Thread kt = killThread;
        if (kt != null) {
            kt.interrupt();
        }
    }

    public TopFrame getSingleInstanceFrame() {
        return singleInstanceFrame;
    }

    public void setSingleInstanceFrame(TopFrame frame) {
        this.singleInstanceFrame = frame;
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        propertyChangeSupport.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        propertyChangeSupport.removePropertyChangeListener(l);
    }

    void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }

    /**
     * @return the delayOpen
     */
    public boolean isDelayOpen() {
        return delayOpen;
    }

    /**
     * Set the frame create mode: true, if frames are to be delayed
     */
    public void setDelayOpen(boolean delay) {
        // Only a real change of mode is passed on; switching to false posts every queued request.
        if (delayOpen != delay) {
            openDelayedFrame(null, Boolean.valueOf(delay));
        }
    }
}
