/*
 * Checks that a stone or group with no liberties is removed from a 5x5 packing board, and that a
 * database folder with no data reports itself absent. Connecting to such a folder must fail with
 * an error that is not a lock error.
 */
package alromex.sgf.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Capture rules of the packing board, and opening a missing database. */
public class PackBoardTest {
	@Rule
	public TemporaryFolder tmp=new TemporaryFolder();

	@Test
	public void captureAndSuicide() {
		PackBoard b=new PackBoard();
		b.reset(5, 5);
		b.play(2, 0, 0);
		b.play(2, 1, 0);
		b.play(1, 2, 0);
		b.play(1, 0, 1);
		assertEquals(2, b.get(1, 0));
		// Black at (1,1) takes the last liberty of the white pair (0,0)-(1,0), which black at
		// (2,0) and (0,1) already border, so both points read 0.
		b.play(1, 1, 1);
		assertEquals(0, b.get(0, 0));
		assertEquals(0, b.get(1, 0));
		// white fills its own last liberty: the stone is removed
		b.play(1, 4, 3);
		b.play(1, 3, 4);
		b.play(2, 4, 4);
		assertEquals(0, b.get(4, 4));
	}

	@Test
	public void missingDatabase() throws Exception {
		assertFalse(DbInstance.getDbInstance(new File("")).exists());
		DbInstance inst=DbInstance.getDbInstance(tmp.getRoot());
		assertFalse(inst.exists());
		try {
			// Connecting must throw rather than create a database, and exists() is checked again
			// afterwards to prove the failed attempt left nothing behind.
			inst.createDbConnection();
			fail();
		} catch (GameDatabaseError e) {
			assertFalse(e.isDbLockedError());
		}
		assertFalse(inst.exists());
	}
}
