package alromex.gui.setting;

import alromex.gui.GuiUtil;
import alromex.gui.util.SettingChangeEvent;
import alromex.gui.util.SettingChangeListener;
import alromex.gui.util.SettingChangeNotifier;
import alromex.sgf.SGFUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * A set of {@link SettingsGroup}s stored together in one XML file
 * (see {@link XmlSettingStorage}). A change in any group is passed on to
 * the listeners of the file.
 */
public class SettingsFile extends SettingChangeNotifier {

    /** Registered groups by id, in save order. */
    private LinkedHashMap<String, SettingsGroup> groups = new LinkedHashMap<String, SettingsGroup>();
    /** Listener on the groups; bound to this file. */
    private SettingChangeListener groupListener = createGroupListener();
    /** Set while reading: group changes are reported once at the end. */
    private boolean reading;

    private SettingChangeListener createGroupListener() {
        return new SettingChangeListener() {
            public void settingChanged(SettingChangeEvent e) {
                // While a file is being read, the changes of single groups are not passed on; read
                // fires one change at the end.
                if (!reading) {
                    fireSettingChange();
                }
            }
        };
    }

    /**
     * Register a group for reading and saving, and listen to it.
     * @param group the group; its id must be unique in this file
     */
    public void addGroup(SettingsGroup group) {
        // A second group with the same id replaces the first in the map and keeps its place in the
        // save order, but the first group stays registered with the listener.
        groups.put(group.getId(), group);
        group.addSettingChangeListener(groupListener);
    }

    /**
     * Register several groups.
     * @param all the groups
     */
    public void addGroups(Collection<? extends SettingsGroup> all) {
        for (SettingsGroup g : all) {
            addGroup(g);
        }
    }

    /**
     * Read the values of the known groups and keys from a file;
     * others are ignored.
     * @param file the file
     * @throws IOException if the file cannot be read or parsed
     */
    public void read(File file) throws IOException {
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            // reading is set only after the file has opened, and finally clears it even when
            // loading fails.
            reading = true;
            XmlSettingStorage.load(groups, in);
        } finally {
            reading = false;
        }
        // This is reached only when loading succeeds, so listeners get one change for the whole
        // file.
        fireSettingChange();
    }

    /**
     * Write all groups to a file.
     * @param file the file
     * @throws IOException if the file cannot be written
     */
    public void save(File file) throws IOException {
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            // The program name and version are passed to the storage together with the groups.
            XmlSettingStorage.save(groups.values(), out, GuiUtil.name + " " + GuiUtil.getVersion());
        }
    }

    /**
     * Read a file of the configuration directory. A missing file keeps the
     * defaults; errors are logged.
     * @param name file name in the configuration directory
     */
    public void read(String name) {
        File f = new File(GuiUtil.getConfDir(), name);
        // A missing file is not an error: the groups keep their current values.
        if (!f.exists()) {
            return;
        }
        try {
            read(f);
        } catch (IOException e) {
            // Errors are logged instead of thrown, so callers get no exception.
            SGFUtil.logWarning("Error reading settings " + f, e);
        }
    }

    /**
     * Write a file of the configuration directory; errors are logged.
     * @param name file name in the configuration directory
     */
    public void save(String name) {
        File f = new File(GuiUtil.getConfDir(), name);
        try {
            save(f);
        } catch (IOException e) {
            SGFUtil.logWarning("Error writing settings " + f, e);
        }
    }

    /**
     * A copy starts without groups and listeners; the subclass registers
     * its copied groups.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        SettingsFile f = (SettingsFile) super.clone();
        // The copy gets its own map and its own listener. The listener is bound to the copy, so
        // changes in its groups fire on the copy and not on this file.
        f.groups = new LinkedHashMap<String, SettingsGroup>();
        f.groupListener = f.createGroupListener();
        // A copy made during a read would otherwise start with group changes suppressed.
        f.reading = false;
        return f;
    }
}
