/*
 * Builds a database over a temporary folder of SGF copies with DbInstance.createDatabase, then
 * runs Indexer.updateBackground synchronously. Counts, duplicates and game info are queried
 * through the UI read connection. updateAge reads Long.MAX_VALUE before the first update and again
 * after manualUpdate, so a change on disk is picked up by manualUpdate followed by
 * updateBackground. The zip test only runs where /proc/self/fd exists, and uses it to check that
 * no descriptor still points at the zip.
 */
package alromex.sgf.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Index a folder tree, count it, find copies, follow changes on disk. */
public class DatabaseTest {
	@Rule
	public TemporaryFolder tmp=new TemporaryFolder();

	static void copy(String res, File to) throws Exception {
		InputStream in=DatabaseTest.class.getResourceAsStream(res);
		// REPLACE_EXISTING lets a later call overwrite b.sgf with different content.
		Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		in.close();
	}

	private static ArrayList<String> names(ArrayList<DbFile> files) {
		ArrayList<String> n=new ArrayList<String>();
		for(DbFile f: files)
			n.add(f.name);
		return n;
	}

	@Test
	public void indexCountDuplicatesAndUpdate() throws Exception {
		File root=tmp.newFolder("games");
		File sub=new File(root, "sub");
		sub.mkdir();
		copy("game1.sgf", new File(root, "a.sgf"));
		copy("game2.sgf", new File(root, "b.sgf"));
		copy("game1.sgf", new File(root, "c.sgf"));
		// Four files with three distinct games: a.sgf and c.sgf are copies of game1.
		copy("game3.sgf", new File(sub, "d.sgf"));
		File dbDir=new File(tmp.getRoot(), "db");

		Indexer inx=DbInstance.createDatabase(dbDir.getPath(), Arrays.asList(new SearchRoot(root.getPath(), false)), null);
		assertTrue(DbInstance.getDbInstance(dbDir).exists());
		assertEquals(Long.MAX_VALUE, inx.updateAge());
		inx.updateBackground(null, new ArrayList<File>());
		assertTrue(inx.updateAge()<Long.MAX_VALUE);
		DbConnection c=inx.getUiReadConnection();

		DbStatus st=c.dbStat();
		assertEquals("[2, 4, 4]", Arrays.toString(st.sizes));

		String rootPath=root.getCanonicalPath();
		DbDirectory rootDir=c.getDirCanonical(rootPath);
		HashMap<String,Object> data=c.readDirData(rootDir);
		// The root folder has three files with three games, of which only b.sgf has no copy, so
		// UNIQUE is 1.
		assertEquals(3, data.get("FILES"));
		assertEquals(3, data.get("GAMES"));
		assertEquals(1, data.get("UNIQUE"));
		DbFile a=c.getFile(rootPath, "a.sgf");
		// The duplicate list of a leaves a out, so only c remains, matching DUPS 1.
		assertEquals(Arrays.asList("c.sgf"), names(c.readDuplicates(a)));
		assertEquals(1, c.readFile(a).get("DUPS"));
		// No other folder shares a game with the root yet, because sub/d.sgf holds game3.
		assertTrue(c.readDuplicateDirs(rootDir).isEmpty());

		// b becomes a copy of sub/d, c is deleted
		File b=new File(root, "b.sgf");
		long old=b.lastModified();
		copy("game3.sgf", b);
		// The timestamp is moved 5000 ms past the old one, so b.sgf also differs from its indexed
		// state by modification time.
		b.setLastModified(old+5000);
		new File(root, "c.sgf").delete();
		// manualUpdate resets the age to Long.MAX_VALUE, and the following updateBackground
		// performs the rescan.
		inx.manualUpdate();
		assertEquals(Long.MAX_VALUE, inx.updateAge());
		inx.updateBackground(null, new ArrayList<File>());

		assertNull(c.getFile(rootPath, "c.sgf"));
		// The last two counts drop from 4 to 3 after c.sgf is deleted.
		assertEquals("[2, 3, 3]", Arrays.toString(c.dbStat().sizes));
		DbFile b2=c.getFile(rootPath, "b.sgf");
		assertEquals(Arrays.asList("d.sgf"), names(c.readDuplicates(b2)));
		HashMap<DbDirectory,Integer> dupDirs=c.readDuplicateDirs(rootDir);
		assertEquals(1, dupDirs.size());
		// b.sgf now matches sub/d.sgf, so sub is the only folder sharing a game with the root.
		assertEquals(sub.getCanonicalPath(), dupDirs.keySet().iterator().next().getPath());
		PackedGameInfo info=c.getGameInfo(b2.fileId, 0);
		assertNotNull(info);
		assertEquals("Black Three", info.getBlack());
		assertEquals("1k", info.getWhiteRank());
		inx.dispose();
	}

	/** Games in a zip are indexed, and the zip is not left open. */
	@Test
	public void zipIsIndexedAndClosed() throws Exception {
		// Lists open descriptors of this process as symbolic links; elsewhere Assume skips the
		// test instead of failing it.
		File fds=new File("/proc/self/fd");
		Assume.assumeTrue(fds.isDirectory());
		File root=tmp.newFolder("zipped");
		File zip=new File(root, "games.zip");
		ZipOutputStream out=new ZipOutputStream(Files.newOutputStream(zip.toPath()));
		for(int i=1;i<=2;i++) {
			out.putNextEntry(new ZipEntry("game"+i+".sgf"));
			Files.copy(new File(DatabaseTest.class.getResource("game"+i+".sgf").toURI()).toPath(), out);
		}
		out.close();
		// Here the SearchRoot flag is true, while the folder test passes false.
		Indexer inx=DbInstance.createDatabase(new File(tmp.getRoot(), "db").getPath(), Arrays.asList(new SearchRoot(root.getPath(), true)), null);
		inx.updateBackground(null, new ArrayList<File>());
		assertEquals("[2, 2, 2]", Arrays.toString(inx.getUiReadConnection().dbStat().sizes));
		inx.dispose();
		DbDirectory dir=new DbDirectory(zip, true);
		// Typing the directory as DIR_ZIP makes its children the two zip entries and lets it read
		// game2.sgf directly.
		dir.dirType=DbDirectory.DIR_ZIP;
		assertEquals(2, dir.getChildFile().length);
		assertEquals(1, dir.readSGFFile("game2.sgf").getGameCount());
		StringBuilder open=new StringBuilder();
		for(File fd: fds.listFiles()) {
			try {
				// Each link names the open file. A descriptor closed during the listing throws
				// IOException and is skipped.
				open.append(Files.readSymbolicLink(fd.toPath())).append('\n');
			} catch(IOException e) {
				// closed while listing
			}
		}
		// Neither the indexer, after dispose, nor the direct reads may leave the zip open.
		assertFalse(open.toString(), open.toString().contains(zip.getName()));
	}
}
