/*
 * Opens copies of one bundled game through FileOperations.askOpenFile with the history flag on or
 * off and reads the recent file list from UserSettings. That list lives in the shared settings, so
 * the @After step removes the "recent." entries to keep other tests from seeing them.
 */
package alromex.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import alromex.gui.fileio.FileOpenInfo;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A file opened with history on is listed in the recent files; with it off it is not. */
public class RecentFilesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final FileOperations fo = new FileOperations(null, new FileView(new GameView()));

    /**
     * Copies the same resource under the given name, so the two files differ only by path.
     */
    private File game(String name) throws Exception {
        File f = new File(tmp.getRoot(), name);
        try (InputStream in = getClass().getResourceAsStream("/alromex/gui/game.sgf")) {
            Files.copy(in, f.toPath());
        }
        return f;
    }

    @After
    public void restore() {
        // Runs after each test, even a failed one, so the entries added by askOpenFile do not
        // remain.
        UserSettings.getSettings().removeAll("recent.");
    }

    @Test
    public void historyFlagDecidesListing() throws Exception {
        File a = game("a.sgf");
        File b = game("b.sgf");
        assertTrue(fo.askOpenFile(FileOpenInfo.create(a), true));
        assertTrue(fo.askOpenFile(FileOpenInfo.create(b), false));
        // Opened with history on, a is first; b, opened with it off, must be absent.
        assertEquals(a.getAbsoluteFile(), UserSettings.getSettings().getRecentFiles().get(0));
        assertFalse(UserSettings.getSettings().getRecentFiles().contains(b.getAbsoluteFile()));
        // opened again: first, listed once
        assertTrue(fo.askOpenFile(FileOpenInfo.create(b), true));
        assertTrue(fo.askOpenFile(FileOpenInfo.create(a), true));
        // After b and then a are opened again with history on, a is at index 0, and a size of 2
        // shows neither file was listed twice.
        assertEquals(2, UserSettings.getSettings().getRecentFiles().size());
        assertEquals(a.getAbsoluteFile(), UserSettings.getSettings().getRecentFiles().get(0));
    }
}
