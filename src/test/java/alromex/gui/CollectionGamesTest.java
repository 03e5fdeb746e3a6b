package alromex.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import alromex.gui.editor.EditTestUtil;
import alromex.gui.fileio.FileOpenInfo;
import alromex.gui.view.SgfText;
import alromex.sgf.SGFFile;
import alromex.sgf.SGFUtil;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JTextArea;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The edits of the collection dialog on the file of a window: the games are
 * reordered, deleted and inserted through SGFFile as the dialog does it, the
 * file is written and read back; "save separately" writes one file per game.
 */
public class CollectionGamesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The test's own FileOperations, used for opening, writing and reading back the files.
     */
    private FileOperations fo = new FileOperations(null, new FileView(new GameView()));

    /**
     * The short summary of each game in order, such as "[B, A, C]". Every game here has a GN, and
     * the assertions expect that name as its summary.
     */
    private static String names(SGFFile f) {
        String[] n = new String[f.getGameCount()];
        for (int ct = 0; ct < n.length; ct++) {
            n[ct] = SgfText.getGameSummaryShort(f.getGame(ct));
        }
        return Arrays.toString(n);
    }

    /**
     * Reads SGF text the way a paste does, and fails the test if the text does not parse.
     */
    private SGFFile paste(String sgf) {
        SGFFile f = fo.open(new StringReader(sgf));
        assertNotNull(f);
        return f;
    }

    @Test
    public void gamesReorderedDeletedInsertedAndReadBack() throws Exception {
        SGFFile f = paste("(;GN[A]SZ[9];B[aa])(;GN[B]SZ[9];B[bb])(;GN[C]SZ[9];B[cc])");
        // move down the first game: the dialog swaps two indices
        f.editReorderGames(new int[] { 1, 0, 2 });
        // The array holds the old index for each new position: {1, 0, 2} takes B, then A, then C.
        assertEquals("[B, A, C]", names(f));
        // Indices refer to the current order, so 2 is C, not the C of the pasted text.
        f.editDeleteGames(new int[] { 2 });
        // include a file after the selected first game
        File other = tmp.newFile("other.sgf");
        // The included games go through a real file, as an include from the dialog reads them from
        // disk.
        fo.writeFileUtil(paste("(;GN[D]SZ[13])(;GN[E]SZ[13])"), other);
        SGFFile inc = fo.open(FileOpenInfo.create(other));
        // Index 1 is after B. Both games of the included file arrive there in their file order.
        f.editInsertGames(1, inc.getGame());
        assertEquals("[B, D, E, A]", names(f));

        File out = tmp.newFile("all.sgf");
        fo.writeFileUtil(f, out);
        SGFFile back = fo.open(FileOpenInfo.create(out));
        assertEquals("[B, D, E, A]", names(back));
        // Index 1 is D. Its SZ[13] must survive the round trip among the 9x9 games.
        assertEquals(13, back.getGame(1).getXSize());
    }

    @Test
    public void saveSeparatelyWritesOneFilePerGame() throws Exception {
        SGFFile f = paste("(;GN[A]SZ[9])(;GN[B]SZ[9])(;GN[C]SZ[9])");
        // This file is never created; only its folder and base name are used.
        File chosen = new File(tmp.getRoot(), "part.sgf");
        // the names the dialog derives for the selected games 1 and 3
        for (int inx : new int[] { 0, 2 }) {
            String ext = SGFUtil.getExtension(chosen);
            File ff = new File(chosen.getParent(), SGFUtil.getBaseName(chosen) + "-" + (inx + 1) + "." + ext);
            fo.writeFileUtil(new SGFFile(f.getGame(inx)), ff);
        }
        // The folder holds only the written files because the chosen file was never created.
        String[] written = tmp.getRoot().list();
        Arrays.sort(written);
        assertEquals("[part-1.sgf, part-3.sgf]", Arrays.toString(written));
        assertEquals("[C]", names(fo.open(FileOpenInfo.create(new File(tmp.getRoot(), "part-3.sgf")))));
    }

    /** A comment still being typed and a game deleted in the dialog are unsaved changes that Save writes. */
    @Test
    public void pendingCommentAndDeletedGameReachSavedFile() throws Exception {
        File file = tmp.newFile("work.sgf");
        fo.writeFileUtil(paste("(;GN[A]SZ[9])(;GN[B]SZ[9])"), file);
        GameView gv = new GameView();
        FileOperations ops = new FileOperations(null, new FileView(gv));
        DetailPane dp = new DetailPane();
        dp.setGameView(gv);
        ops.setFile(ops.open(FileOpenInfo.create(file)));
        ops.getCurrentFile().editDeleteGames(new int[] { 1 });
        // The deletion alone marks the file modified.
        assertTrue(ops.isModified());
        // The text is only typed and no stop-edit event fires. Save itself must collect it.
        EditTestUtil.find(dp, JTextArea.class, 0).setText("Typed");
        assertTrue(ops.save());
        assertFalse(ops.isModified());
        // ISO-8859-1 maps every byte to one char, so the ASCII checks hold whatever encoding was
        // written.
        String s = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
        assertTrue(s, s.contains("C[Typed]") && !s.contains("GN[B]"));
    }
}
