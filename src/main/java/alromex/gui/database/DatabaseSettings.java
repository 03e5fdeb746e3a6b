package alromex.gui.database;

import alromex.gui.GuiUtil;
import alromex.gui.setting.SettingDescription;
import alromex.gui.setting.SettingsFile;
import alromex.gui.setting.SettingsGroup;
import alromex.gui.util.SettingChangeEvent;
import alromex.gui.util.SettingChangeListener;
import alromex.gui.util.SettingSet;
import alromex.sgf.database.SearchRoot;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Identifier for all the database related settings.
 */
public class DatabaseSettings extends SettingsFile
{
    // database update frequency constants.
/** Do not automatically update the database. */
    public static final int UPDATE_NONE = 0;

/** Update database daily. */
    public static final int UPDATE_DAILY = 24;

/** Update database weekly. */
    public static final int UPDATE_WEEKLY = 7*24;

    // database settings identifiers.
/** Database configuration identifier.  Contains all the database settings. */
    public static final String DATABASE_CONFIG = "DB_CONFIGURATION";

/** Database path identifier. */
    public static final String DATABASE_PATH = "DB_PATH";

/** Database update frequency identifier. */
    public static final String DATABASE_UPDATE_FREQ = "DB_UPDATE_FREQ";

/** Database search directories identifier. */
    public static final String DATABASE_SEARCH_DIR = "DB_SEARCH_DIR";

/** Database settings file. */
    public static final String DATABASE_SETTINGFILE="database.cfgx";

/** Change listener which makes sure changes to settings are immediately
 * recorded in the settings file.
 */
    private SettingChangeListener settingListener = new SettingChangeListener()
    {
        @Override
        public void settingChanged(SettingChangeEvent e)
        {
            save(DATABASE_SETTINGFILE);
        }
    };

/** Group of all the db settings. */
    protected static SettingSet settings = new SettingSet(
        new SettingDescription[]
        {
            new SettingDescription.StringNormal(DATABASE_PATH, ""),
            new SettingDescription.IntegerNormal(DATABASE_UPDATE_FREQ,
                2, UPDATE_NONE, null),
            new SettingDescription.ArrayHidden<>(DATABASE_SEARCH_DIR,
                String.class),
        });


    /**
     * Group of game database settings.
     */
    protected static class DBSettings extends SettingsGroup
    {
        /** Unique string id to use in the config file. */
        @Override
        public String getId()
        {
            return DatabaseSettings.DATABASE_CONFIG;
        }

        /** Setting set associated with the unique id. */
        @Override
        public SettingSet getSettings()
        {
            return DatabaseSettings.settings;
        }


        /** Current values for each setting in the setting set. */
        Object[] values = settings.getDefaultValues();


        /** Get the current values for the indexed setting. */
        @Override
        protected Object[] getSettingValues()
        {
            return values;
        }
    }

    protected DBSettings dbSettings = new DBSettings();


    private static DatabaseSettings dset = new DatabaseSettings();

    /**
     * Construct and load values.
     */
    private DatabaseSettings()
    {
        addGroup(dbSettings);
        read(DATABASE_SETTINGFILE);
        // any changes to the settings cause an automatic save operation.
        addSettingChangeListener(settingListener);
    }


    /**
     * Obtain the singular access point for the app-wide database settings.
     * @return the app-wide database settings.
     */
    public static synchronized DatabaseSettings getDatabaseSettings()
    {
        return dset;
    }


    /** Provide a default database path. */
    public File getDefaultDbPath()
    {
        return new File(GuiUtil.getConfDir(), "GameDb");
    }


    /** Obtain the path to the database.
     * @return the directory name under which the database is located.
     */
    public String getDatabasePath()
    {
        return (String)dbSettings.getSettingValue(DATABASE_PATH);
    }


    /** Set the path to the database.
     * @param path the new database path.
     */
    public void setDatabasePath(String path)
    {
        dbSettings.setSettingValue(DATABASE_PATH, path);
    }


    /**
     * Retrieve the periodic update flag.
     * @return an integer indicating how often updates to the database should
     *         be run, in hours.
     * 0,24,24*7 indicates the database is updated (in the background) never,
     * daily, weekly.
     */
    public int getBackgroundUpdate()
    {
        return (Integer)dbSettings.getSettingValue(DATABASE_UPDATE_FREQ);
    }


    /**
     * Set the database update frequency
     * @param update desired update frequency.  See documentation in
     *               {@link alromex.gui.database.DatabaseSettings#getBackgroundUpdate}.
     */
    public void setBackgroundUpdate(int update)
    {
        dbSettings.setSettingValue(DATABASE_UPDATE_FREQ, update);
    }


    /**
     * Retrieve those directories where games should be located.
     * @return a list of paths.
     */
    public List<SearchRoot> getSearchPath()
    {
        ArrayList<SearchRoot> path = new ArrayList<SearchRoot>();

        ArrayList val = (ArrayList)dbSettings.getSettingValue(
            DATABASE_SEARCH_DIR);

        for (int ct=0; ct < val.size(); ct++)
        {
            String v = val.get(ct).toString();
            int inx = v.indexOf('=');
            if (inx >= 0 && inx < v.length()-1)
            {
                String p = v.substring(inx+1);
                String opt = v.substring(0, inx);

                path.add(new SearchRoot(p, opt.startsWith("zip")));
            }
        }
        return path;
    }


    /**
     * Set the search path.
     * @param path an array of paths.
     */
    public void setSearchPath(List<SearchRoot> path)
    {
        ArrayList<String> val = new ArrayList<String>();

        for (int ct=0; ct < path.size(); ct++)
        {
            SearchRoot root = path.get(ct);
            val.add((root.isIndexZip() ? "zip" : "") + "=" + root.getPath());
        }

        dbSettings.setSettingValue(DATABASE_SEARCH_DIR, val);
    }
 
}
