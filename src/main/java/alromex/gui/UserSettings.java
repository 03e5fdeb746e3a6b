package alromex.gui;

import alromex.gui.view.BoardOptions;
import alromex.gui.view.GraphicStyle;
import alromex.sgf.SGFUtil;
import alromex.sgf.SettingStorage;
import alromex.sgf.view.DiagramElements;
import alromex.sgf.view.DiagramGeneration;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * User preferences, kept as key/value pairs in a Java properties file
 * (<TT>alromex23.cfg</TT> in the configuration directory). The graphic
 * styles, diagram options and board options handed out are live objects;
 * their state is written to the file by {@link #saveSettings()}.
 */
public class UserSettings implements SettingStorage {

    /** Property fired when board options or diagram elements change. */
    public static final String PROPERTY_BOARD_OPTIONS = "boardOptions";

    /** Number of recently opened files kept. */
    private static final int RECENT_FILES = 8;

    private static UserSettings settings;

    private File file;
    private final Properties values = new Properties();
    private boolean restartNeeded;
    private final PropertyChangeSupport propertyChange = new PropertyChangeSupport(this);

    /** Styles: 0 screen, 1 print, 3 style preview. */
    private final GraphicStyle[] graphicStyles = new GraphicStyle[4];
    /** Generation: index is the DiagramGeneration kind (0 print, 1 interactive view). */
    private final DiagramGeneration[] generations = { new DiagramGeneration(0), new DiagramGeneration(1) };
    /** Elements of the game view. */
    private final DiagramElements[] elements = { new DiagramElements(0) };
    private final BoardOptions boardOptions = new BoardOptions();

    private UserSettings() {
        for (int ct = 0; ct < graphicStyles.length; ct++) {
            graphicStyles[ct] = new GraphicStyle();
        }
    }

    /**
     * Get the user settings; usable before they are loaded.
     * @return the singleton
     */
    public static synchronized UserSettings getSettings() {
        if (settings == null) {
            settings = new UserSettings();
        }
        return settings;
    }

    /**
     * Set the file used by load and save.
     * @param f the settings file
     */
    public void setFile(File f) {
        file = f;
    }

    /**
     * Read the settings file into the live objects. A missing file keeps
     * the current values.
     * @param logErrors whether a read error is logged
     */
    public void loadSettings(boolean logErrors) {
        if (file == null || !file.exists()) {
            return;
        }
        try (InputStream in = new FileInputStream(file)) {
            values.clear();
            values.load(in);
        } catch (IOException e) {
            if (logErrors) {
                SGFUtil.logWarning("Error reading settings " + file, e);
            }
        }
        for (int ct = 0; ct < graphicStyles.length; ct++) {
            GraphicStyle gs = graphicStyles[ct];
            String p = "style" + ct + ".";
            gs.setBw(isBoolean(p + "bw", gs.isBw()));
            gs.setUseMargins(isBoolean(p + "margins", gs.isUseMargins()));
            gs.setGridSize(getDouble(p + "gridSize", gs.getGridSize()));
        }
        for (int ct = 0; ct < generations.length; ct++) {
            DiagramGeneration g = generations[ct];
            g.setShowLastNumbers(getInteger("generation" + ct + ".showLastNumbers", g.getShowLastNumbers()));
        }
        for (int ct = 0; ct < elements.length; ct++) {
            elements[ct].loadElements("elements" + ct, this);
        }
        BoardOptions bo = boardOptions;
        bo.setCombineExceptionsStyle(getInteger("board.combineExceptions", bo.getCombineExceptionsStyle()));
        bo.setCombineKo(isBoolean("board.combineKo", bo.isCombineKo()));
        bo.setCoordinateJapanese(isBoolean("board.japaneseCoordinates", bo.isCoordinateJapanese()));
        bo.setHoshiRule(getInteger("board.hoshiRule", bo.getHoshiRule()));
        bo.setHoshi13Location(getInteger("board.hoshi13Location", bo.getHoshi13Location()));
        bo.setHoshi13Count(getInteger("board.hoshi13Count", bo.getHoshi13Count()));
        bo.setHoshi9Count(getInteger("board.hoshi9Count", bo.getHoshi9Count()));
        propertyChange.firePropertyChange(PROPERTY_BOARD_OPTIONS, null, null);
    }

    /**
     * Write the state of the live objects and all values to the file;
     * errors are logged.
     */
    public void saveSettings() {
        if (file == null) {
            return;
        }
        for (int ct = 0; ct < graphicStyles.length; ct++) {
            GraphicStyle gs = graphicStyles[ct];
            String p = "style" + ct + ".";
            setBoolean(p + "bw", gs.isBw());
            setBoolean(p + "margins", gs.isUseMargins());
            values.setProperty(p + "gridSize", Double.toString(gs.getGridSize()));
        }
        for (int ct = 0; ct < generations.length; ct++) {
            setInteger("generation" + ct + ".showLastNumbers", generations[ct].getShowLastNumbers());
        }
        for (int ct = 0; ct < elements.length; ct++) {
            elements[ct].saveElements("elements" + ct, this);
        }
        BoardOptions bo = boardOptions;
        setInteger("board.combineExceptions", bo.getCombineExceptionsStyle());
        setBoolean("board.combineKo", bo.isCombineKo());
        setBoolean("board.japaneseCoordinates", bo.isCoordinateJapanese());
        setInteger("board.hoshiRule", bo.getHoshiRule());
        setInteger("board.hoshi13Location", bo.getHoshi13Location());
        setInteger("board.hoshi13Count", bo.getHoshi13Count());
        setInteger("board.hoshi9Count", bo.getHoshi9Count());
        try (OutputStream out = new FileOutputStream(file)) {
            values.store(out, GuiUtil.name + " " + GuiUtil.getVersion());
        } catch (IOException e) {
            SGFUtil.logWarning("Error writing settings " + file, e);
        }
    }

    /**
     * Set whether the program must exit at once instead of waiting.
     * @param restart true for an immediate exit
     */
    public void setRestartNeeded(boolean restart) {
        restartNeeded = restart;
    }

    /**
     * Check whether the program must exit at once.
     * @return true for an immediate exit
     */
    public boolean isRestartNeeded() {
        return restartNeeded;
    }

    /**
     * Get a stored string by number; 1 is the look-and-feel class name.
     * @param inx the number
     * @return the string, or null
     */
    public String getCachedString(int inx) {
        return values.getProperty("cached." + inx);
    }

    /**
     * Get the HTTP proxy.
     * @return null for the system settings, <code>Proxy.NO_PROXY</code> for direct connections, or an HTTP proxy
     */
    public Proxy getHttpProxy() {
        String type = values.getProperty("proxy.type");
        if ("direct".equals(type)) {
            return Proxy.NO_PROXY;
        }
        if ("http".equals(type)) {
            SocketAddress addr = InetSocketAddress.createUnresolved(
                    values.getProperty("proxy.host", ""), getInteger("proxy.port", 80));
            return new Proxy(Proxy.Type.HTTP, addr);
        }
        return null;
    }

    /**
     * Set the HTTP proxy.
     * @param proxy null for the system settings, <code>Proxy.NO_PROXY</code>, or an HTTP proxy
     */
    public void setHttpProxy(Proxy proxy) {
        values.remove("proxy.host");
        values.remove("proxy.port");
        if (proxy == null) {
            values.remove("proxy.type");
        } else if (proxy.type() == Proxy.Type.DIRECT) {
            values.setProperty("proxy.type", "direct");
        } else {
            values.setProperty("proxy.type", "http");
            if (proxy.address() instanceof InetSocketAddress) {
                InetSocketAddress addr = (InetSocketAddress) proxy.address();
                values.setProperty("proxy.host", addr.getHostString());
                setInteger("proxy.port", addr.getPort());
            }
        }
    }

    /**
     * Get the recently opened files, most recent first.
     * @return the files
     */
    public List<File> getRecentFiles() {
        List<File> res = new ArrayList<File>();
        for (int ct = 0; values.getProperty("recent." + ct) != null; ct++) {
            res.add(new File(values.getProperty("recent." + ct)));
        }
        return res;
    }

    /**
     * Put a file first in the recently opened files and write the settings.
     * @param f the opened file
     */
    public void addRecentFile(File f) {
        List<File> recent = getRecentFiles();
        recent.remove(f.getAbsoluteFile());
        recent.add(0, f.getAbsoluteFile());
        removeAll("recent.");
        for (int ct = 0; ct < Math.min(RECENT_FILES, recent.size()); ct++) {
            values.setProperty("recent." + ct, recent.get(ct).getPath());
        }
        saveSettings();
    }

    /**
     * Get a live graphic style: 0 screen, 1 print, 3 style preview.
     * @param inx the style number
     * @return the style
     */
    public GraphicStyle getGraphicStyle(int inx) {
        return graphicStyles[inx];
    }

    /**
     * Get the live diagram generation options.
     * @param inx the generation kind: 0 print, 1 interactive view
     * @return the options
     */
    public DiagramGeneration getDiagramGeneration(int inx) {
        return generations[inx];
    }

    /**
     * Get a copy of the diagram elements.
     * @param inx 0 = game view
     * @return a copy
     */
    public DiagramElements getDiagramElements(int inx) {
        return (DiagramElements) elements[inx].clone();
    }

    /**
     * Store a copy of the diagram elements and notify the listeners.
     * @param inx 0 = game view
     * @param elem the new elements
     */
    public void setDiagramElements(int inx, DiagramElements elem) {
        elements[inx] = (DiagramElements) elem.clone();
        propertyChange.firePropertyChange(PROPERTY_BOARD_OPTIONS, null, null);
    }

    /**
     * Get the live board options.
     * @return the options
     */
    public BoardOptions getBoardOptions() {
        return boardOptions;
    }

    /**
     * Add a listener; it gets <code>"boardOptions"</code> events.
     * @param l the listener
     */
    public void addPropertyChangeListener(PropertyChangeListener l) {
        propertyChange.addPropertyChangeListener(l);
    }

    /**
     * Remove a listener.
     * @param l the listener
     */
    public void removePropertyChangeListener(PropertyChangeListener l) {
        propertyChange.removePropertyChangeListener(l);
    }

    private double getDouble(String key, double def) {
        try {
            return Double.parseDouble(values.getProperty(key, Double.toString(def)));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** {@inheritDoc} */
    public String getString(String key, String def) {
        return values.getProperty(key, def);
    }

    /** {@inheritDoc} */
    public boolean isBoolean(String key, boolean def) {
        String v = values.getProperty(key);
        return v == null ? def : Boolean.parseBoolean(v);
    }

    /** {@inheritDoc} */
    public Integer getInteger(String key, Integer def) {
        try {
            String v = values.getProperty(key);
            return v == null ? def : Integer.valueOf(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** {@inheritDoc} */
    public void setString(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.setProperty(key, value);
        }
    }

    /** {@inheritDoc} */
    public void setBoolean(String key, boolean value) {
        values.setProperty(key, Boolean.toString(value));
    }

    /** {@inheritDoc} */
    public void setInteger(String key, Integer value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.setProperty(key, value.toString());
        }
    }

    /** {@inheritDoc} */
    public void removeAll(String prefix) {
        for (String key : new ArrayList<String>(values.stringPropertyNames())) {
            if (key.startsWith(prefix)) {
                values.remove(key);
            }
        }
    }
}
