/*
 * Sets user.home to a new temporary directory before the configuration directory is read, then
 * checks that DatabaseSettings writes a change to its settings file at once and that an update at
 * an empty database path creates no database. DatabaseSettings and SearchManager are obtained as
 * shared instances, so their state carries over between the two tests.
 */
package alromex.gui.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import alromex.gui.GuiUtil;
import alromex.gui.setting.SettingsFile;
import alromex.sgf.database.DbInstance;
import alromex.sgf.database.SearchRoot;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

public class DatabaseSettingsTest {

    private static File confDir;

    /** Point the configuration directory to a temporary one; skip if another test fixed it already. */
    @BeforeClass
    public static void tempConfDir() throws Exception {
        File home = Files.createTempDirectory("alromexhome").toFile();
        System.setProperty("user.home", home.getPath());
        confDir = GuiUtil.getConfDir();
        // deleteOnExit deletes in reverse order of registration, so the settings file goes first,
        // then confDir, then home; a directory that is not empty would not be deleted.
        home.deleteOnExit();
        confDir.deleteOnExit();
        new File(confDir, DatabaseSettings.DATABASE_SETTINGFILE).deleteOnExit();
        // If getConfDir was computed before from the real home, it does not lie under the
        // temporary one, and the test is skipped instead of writing there.
        Assume.assumeTrue(confDir.getParentFile().equals(home));
    }

    /** A change is written to database.cfgx at once and read back from it. */
    @Test
    public void changeIsSavedToConfDir() throws Exception {
        DatabaseSettings ds = DatabaseSettings.getDatabaseSettings();
        ds.setDatabasePath("/data/games");
        ds.setSearchPath(Arrays.asList(new SearchRoot("/data/sgf", true)));

        // A separate SettingsFile with a fresh DBSettings group reads the file from disk, so the
        // assertions see what was written rather than the values held in memory.
        SettingsFile f = new SettingsFile();
        DatabaseSettings.DBSettings group = new DatabaseSettings.DBSettings();
        f.addGroup(group);
        f.read(new File(confDir, DatabaseSettings.DATABASE_SETTINGFILE));
        assertEquals("/data/games", group.getSettingValue(DatabaseSettings.DATABASE_PATH));
        // A search root with its flag set to true is stored as "zip=" followed by its path.
        assertEquals(Arrays.asList("zip=/data/sgf"), (List<?>) group.getSettingValue(DatabaseSettings.DATABASE_SEARCH_DIR));
    }

    /** With no database at the set path, a manual update and a root reload do nothing. */
    @Test
    public void noDatabaseAtPath() throws Exception {
        File empty = Files.createTempDirectory("alromexdb").toFile();
        empty.deleteOnExit();
        DatabaseSettings.getDatabaseSettings().setDatabasePath(empty.getPath());
        SearchManager sm = SearchManager.getSearchManager();
        // A manual update and a DatabaseCreation run with no roots must leave the empty directory
        // without a database.
        sm.startManualUpdate();
        sm.new DatabaseCreation(null, new ArrayList<SearchRoot>()).run();
        assertFalse(DbInstance.getDbInstance(empty).exists());
    }
}
