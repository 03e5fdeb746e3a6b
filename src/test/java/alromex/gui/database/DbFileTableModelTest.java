/*
 * Builds a real database from two bundled games in a temporary folder, looks up that folder's
 * directory record and gives it to DbFileTableModel twice, with a clear on the event thread in
 * between.
 */
package alromex.gui.database;

import static org.junit.Assert.assertEquals;

import alromex.sgf.database.DbDirectory;
import alromex.sgf.database.DbInstance;
import alromex.sgf.database.Indexer;
import alromex.sgf.database.SearchRoot;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The file table of a database folder. */
public class DbFileTableModelTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A folder shown, cleared and shown again lists its files again. */
    @Test
    public void sameFolderAfterClear() throws Exception {
        File root = tmp.newFolder("games");
        // Copies game1.sgf and game2.sgf from DbInstance's package resources, so the folder holds
        // exactly two games to index.
        for (int i = 1; i <= 2; i++) {
            InputStream in = DbInstance.class.getResourceAsStream("game" + i + ".sgf");
            Files.copy(in, new File(root, "game" + i + ".sgf").toPath());
            in.close();
        }
        Indexer inx = DbInstance.createDatabase(new File(tmp.getRoot(), "db").getPath(),
            Arrays.asList(new SearchRoot(root.getPath(), false)), null);
        // The folder is looked up by its canonical path, the form this lookup takes.
        DbDirectory dir = inx.getUiReadConnection().getDirCanonical(root.getCanonicalPath());
        DbFileTableModel model = new DbFileTableModel();
        model.setIndexer(inx);
        model.setDbDirectory(dir);
        // clear runs on the event thread and ends before the second setDbDirectory starts.
        SwingUtilities.invokeAndWait(model::clear);
        model.setDbDirectory(dir);
        // The empty task waits for work the model queued on the event thread, so the row count is
        // read only after it ran.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(2, model.getRowCount());
        inx.dispose();
    }
}
