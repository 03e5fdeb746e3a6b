package alromex.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Command line handling of Loader: the named files open in main windows.
 * Needs a display (run under Xvfb); skipped when headless.
 * The windows stay open: closing the last one ends the program.
 */
public class LoaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Loader loader = Loader.getLoader();

    @BeforeClass
    public static void display() throws Exception {
        // In a @BeforeClass this assumption skips every test of the class.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // what Loader.start does before the arguments are processed
        Field f = Loader.class.getDeclaredField("manager");
        f.setAccessible(true);
        f.set(Loader.getLoader(), FrameManager.getFrameManager());
        FrameManager.getFrameManager().setDelayOpen(false);
    }

    private File game(String name) throws Exception {
        File f = new File(tmp.getRoot(), name);
        // Every file gets the same game. Only the distinct names make them separate windows.
        try (InputStream in = getClass().getResourceAsStream("/alromex/gui/game.sgf")) {
            Files.copy(in, f.toPath());
        }
        return f;
    }

    /** Files of the open windows, after the queued frame creations ran. */
    private Set<File> openFiles() throws Exception {
        // An empty task on the event thread finishes only after the tasks queued before it.
        SwingUtilities.invokeAndWait(() -> { });
        Set<File> res = new HashSet<File>();
        // Iterates over a copy of the frame list.
        for (Window w : new ArrayList<Window>(FrameManager.getFrameManager().getTopLevelFrames())) {
            File f = ((TopFrame) w).getFileView().getFile().getFile();
            // A window without a file is recorded as new File(""), which noFileGivesEmptyGame
            // looks for.
            res.add(f == null ? new File("") : f.getAbsoluteFile());
        }
        return res;
    }

    @Test
    public void namedFilesOpenInFrames() throws Exception {
        File a = game("a.sgf");
        File b = game("b.sgf");
        CommandSource src = new CommandSource();
        // bare name without -open, then -workdir with a relative name
        for (String arg : new String[] { a.getPath(), "-workdir", tmp.getRoot().getPath(), "-open", "b.sgf", "-endOpen" }) {
            loader.processParam(src, arg);
        }
        // Only b.sgf counts, because a.sgf came before the -open.
        assertEquals(1, src.opened); // counted since the last -open
        Set<File> open = openFiles();
        assertTrue(open.contains(a.getAbsoluteFile()));
        assertTrue(open.contains(b.getAbsoluteFile()));
        // At least two, as windows of other tests stay open in the same JVM.
        assertTrue(open.size() >= 2);
        // the same file again raises its window instead of opening a second one
        int before = FrameManager.getFrameManager().getTopLevelFrames().size();
        loader.processParam(src, "-open");
        loader.processParam(src, a.getPath());
        openFiles();
        assertEquals(before, FrameManager.getFrameManager().getTopLevelFrames().size());
    }

    @Test
    public void noFileGivesEmptyGame() throws Exception {
        // Counts relative to the windows already open, which stay open.
        int before = FrameManager.getFrameManager().getTopLevelFrames().size();
        CommandSource src = new CommandSource();
        loader.processParam(src, "-nohistory");
        loader.processParam(src, "-endOpen");
        openFiles();
        assertEquals(before + 1, FrameManager.getFrameManager().getTopLevelFrames().size());
        // The new window holds an empty game with no file.
        assertTrue(openFiles().contains(new File("")));
    }
}
