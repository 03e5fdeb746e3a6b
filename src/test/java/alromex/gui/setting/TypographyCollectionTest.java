package alromex.gui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TypographyCollectionTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static List<Typography> list(TypographyCollection tc) {
        return new ArrayList<Typography>(tc.getTypographyCollection());
    }

    /** A style changed after loading is saved at once and read back by a new collection. */
    @Test
    public void changedStyleIsSavedAndReadBack() throws Exception {
        File dir = tmp.getRoot();
        TypographyCollection tc = new TypographyCollection();
        // Loading an empty folder writes the default style file into it.
        tc.loadFromDir(dir);
        assertTrue(new File(dir, Typography.DEFAULT_FILENAME).exists());

        Typography t = tc.getDefaultTypography();
        // 12.5 is read back through getMargins() as 12.5 * MM2PNT.
        t.getPageSettings().setSettingValue("MARGIN_LEFT", 12.5);
        t.getBoardAreaSettings().setSettingValue(Typography.TYPO_BOARD_COLOR, new Color(0x123456));
        t.getDiagramSettings().setSettingValue(Typography.TYPO_DIAGRAM_LAYOUT, new ArrayList<Integer>(Arrays.asList(2, 0, 1)));
        t.setName("Book");
        Typography second = new Typography();
        second.setName("Second");
        tc.addTypography(second);
        // No explicit save is made; the collection loaded below must already see every change made
        // after loadFromDir.
        tc.setDefaultTypography(second);

        TypographyCollection read = new TypographyCollection();
        read.loadFromDir(dir);
        List<Typography> all = list(read);
        assertEquals(2, all.size());
        // The first style is the original default, renamed to "Book".
        Typography r = all.get(0);
        assertEquals("Book", r.getName());
        // The GUID is kept across saving and reading.
        assertEquals(t.getGUID(), r.getGUID());
        assertEquals(12.5 * Typography.MM2PNT, r.getPageSettings().getMargins().left, 1e-9);
        assertEquals(new Color(0x123456), r.getBoardAreaSettings().getSettingValue(Typography.TYPO_BOARD_COLOR));
        assertEquals(Arrays.asList(2, 0, 1), r.getDiagramSettings().getLayoutOrder());
        assertEquals("Second", read.getDefaultTypography().getName());
        // The default flag has moved to "Second", so "Book" must no longer claim it.
        assertFalse(r.isDefault());

        read.deleteTypography(read.getDefaultTypography());
        // Deleting a style removes its file from the folder.
        assertFalse(new File(dir, "style_nro_1").exists());
    }

    /** A style folder whose default style file cannot be read still leaves a default style. */
    @Test
    public void unreadableDefaultFileLeavesDefault() throws Exception {
        File dir = tmp.getRoot();
        // The default style file holds text that cannot be parsed.
        Files.write(new File(dir, Typography.DEFAULT_FILENAME).toPath(), "not a style".getBytes("UTF-8"));
        TypographyCollection tc = new TypographyCollection();
        try {
            tc.loadFromDir(dir);
            fail();
        } catch (IOException e) {
            // reported to the caller
        }
        // The exception still leaves a usable default style in the collection.
        assertEquals(Typography.DEFAULT_NAME, tc.getDefaultTypography().getName());
        // The unreadable file is left as it was, not overwritten with defaults.
        assertEquals("not a style", new String(Files.readAllBytes(new File(dir, Typography.DEFAULT_FILENAME).toPath()), "UTF-8"));
    }

    /** A cloned style has its own values, GUID and groups, and saves its own values. */
    @Test
    public void cloneSavesOwnValues() throws Exception {
        Typography t = new Typography();
        Typography c = (Typography) t.clone();
        c.getExceptionAreaSettings().setSettingValue(Typography.TYPO_EXTRA_LINESPACING, 1.5);
        // The width is set through the X coordinate area and read through the Y coordinate area,
        // so the two areas share this value.
        c.getXCoordAreaSettings().setSettingValue(Typography.TYPO_COORD_WIDTH, 2.0);
        // The original keeps its default spacing of 0.2, so the clone does not share value storage
        // with it.
        assertEquals(0.2, t.getExceptionAreaSettings().getExtraLineSpacing(), 1e-9);
        assertNotEquals(t.getGUID(), c.getGUID());
        assertEquals(2.0, c.getYCoordAreaSettings().getWidthMult(), 1e-9);

        File f = tmp.newFile("clone.cfgx");
        c.save(f);
        Typography r = new Typography();
        r.read(f);
        assertEquals(1.5, r.getExceptionAreaSettings().getExtraLineSpacing(), 1e-9);
        // Saving and reading keep the clone's own GUID.
        assertEquals(c.getGUID(), r.getGUID());
    }
}
