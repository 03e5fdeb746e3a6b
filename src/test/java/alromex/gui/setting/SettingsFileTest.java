/*
 * Checks Typography.read on XML settings files: unknown groups and keys are skipped while the
 * known values around them are read and unread values keep their defaults, and a cut-off file
 * throws IOException and leaves the default name.
 */
package alromex.gui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.Font;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SettingsFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Unknown groups and keys are skipped; the known values around them are read. */
    @Test
    public void unknownGroupAndKeyKeepKnownValues() throws Exception {
        // The resource is copied to a real file because read takes a File.
        File f = tmp.newFile("style.cfgx");
        try (InputStream in = getClass().getResourceAsStream("unknown.cfgx")) {
            Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Typography t = new Typography();
        t.read(f);
        assertEquals("Old style", t.getName());
        assertEquals(0.9, t.getCommentSettings().getCommentIndent(), 1e-9);
        assertEquals(33.0, t.getPageSettings().getColumnMargin(), 1e-9);
        Font fnt = t.getCommentSettings().getCommentFont().getFont();
        assertEquals(12f, fnt.getSize2D(), 1e-6);
        // unread values keep their defaults
        assertEquals(0.7, t.getXCoordAreaSettings().getHeightMult(), 1e-9);
    }

    /** A broken file is reported and the defaults stay. */
    @Test
    public void brokenFileKeepsDefaults() throws Exception {
        File f = tmp.newFile("broken.cfgx");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The element is never closed, so parsing cannot finish.
            out.write("<settings><settingGroup".getBytes("UTF-8"));
        }
        Typography t = new Typography();
        try {
            t.read(f);
            fail("IOException expected");
        } catch (IOException e) {
            // expected
        }
        // The failed read did not change the name.
        assertEquals(Typography.DEFAULT_NAME, t.getName());
    }
}
