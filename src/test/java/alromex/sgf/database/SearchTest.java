/*
 * Indexes three SGF games into a temporary database once per class, then searches it with
 * positions rebuilt from game2's main line. position() replays moves into a 19x19 PartialBoard
 * with every point active. search() runs a DbSearch with a given filter and pattern and collects
 * every MatchPosition. hitIn() picks the single hit of one file. The tests cover an exact hit, a
 * hit with one stone shifted, a pattern that matches nothing, and an exact search narrowed to the
 * hits of a fuzzy one.
 */
package alromex.sgf.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import alromex.sgf.Game;
import alromex.sgf.Node;
import alromex.sgf.SGFFile;
import alromex.sgf.board.BoardMove;
import alromex.sgf.property.FamilyMove;
import alromex.sgf.property.ValueMove;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Fuzzy and exact position search in three indexed games. */
public class SearchTest {
	@ClassRule
	public static TemporaryFolder tmp=new TemporaryFolder();
	/**
	 * Shared by all tests: index() builds it and close() disposes of it, so no test may dispose of
	 * it itself.
	 */
	static Indexer inx;
	static File root;
	static Game game2;

	@BeforeClass
	public static void index() throws Exception {
		root=tmp.newFolder("games");
		for(int i=1;i<=3;i++)
			DatabaseTest.copy("game"+i+".sgf", new File(root, "game"+i+".sgf"));
		inx=DbInstance.createDatabase(new File(tmp.getRoot(), "db").getPath(),
			Arrays.asList(new SearchRoot(root.getPath(), false)), null);
		SGFFile f=new SGFFile();
		// game2 is read on its own so tests can replay its moves and check that a hit resolves to
		// the very same Node object.
		f.readFile(new File(root, "game2.sgf"), null, 1000);
		game2=f.getGame(0);
	}
	@AfterClass
	public static void close() {
		inx.dispose();
	}

	/** Board of game2 after the move, whole board active, edge weight 70 as the search manager does. */
	static PartialBoard position(int move) {
		PartialBoard b=new PartialBoard(19, 19);
		for(int x=0;x<19;x++)
			for(int y=0;y<19;y++)
				b.setActiveStatus(x, y, (x==0 || y==0 || x==18 || y==18) ? 70 : 100);
		List<Node> nodes=Game.getLinearSequence(game2.getRoot());
		// k<=move includes the node at index move; nodes without a move value, such as setup-only
		// ones, are skipped.
		for(int k=0;k<=move;k++) {
			ValueMove vm=(ValueMove)nodes.get(k).getFamilyValue(FamilyMove.getFamilyMove());
			if(vm!=null) {
				BoardMove m=vm.getMove();
				b.addMove(m.getColor(), m.getPosition().getX(), m.getPosition().getY());
			}
		}
		return b;
	}

	static ArrayList<MatchPosition> search(SearchGameFilter filter, SearchPattern p, int limit) throws Exception {
		// The limit goes to setIgnoreMatchLimit; the fuzzy tests pass 350 and the exact search
		// passes 1.
		p.setIgnoreMatchLimit(limit);
		// The empty braces create an anonymous subclass; the pattern field must be set before
		// searchDatabase runs.
		DbSearch s=new DbSearch(inx, filter) {};
		s.pattern=p;
		inx.searchDatabase(null, s);
		ArrayList<MatchPosition> all=new ArrayList<MatchPosition>();
		SearchResult.ResultIterator it=s.getResult().getIterator();
		while(it.hasNext())
			all.add(it.next());
		return all;
	}

	static MatchPosition hitIn(List<MatchPosition> hits, String file) {
		MatchPosition found=null;
		for(MatchPosition m: hits)
			if(m.getGame().getFileName().equals(file)) {
				// At most one hit may exist per file, so a null return means the file had no hit.
				assertEquals(null, found);
				found=m;
			}
		return found;
	}

	@Test
	public void sameAndMovedPosition() throws Exception {
		List<MatchPosition> hits=search(new SearchAll(null), new SearchPattern(position(20)), 350);
		MatchPosition m=hitIn(hits, "game2.sgf");
		// Pos 20 with diff 0 means the hit is the node the pattern was taken from, and getNode
		// maps it back to that same object.
		assertEquals(20, m.getPos());
		assertEquals(0, m.getDiff());
		assertSame(Game.getLinearSequence(game2.getRoot()).get(20), m.getNode(game2));
		assertEquals(null, hitIn(hits, "game1.sgf"));
		// game3 has the same 19 first moves
		assertEquals(19, hitIn(hits, "game3.sgf").getPos());

		// move the stone of move 5 to a free neighbour point
		PartialBoard b=position(20);
		BoardMove m5=((ValueMove)Game.getLinearSequence(game2.getRoot()).get(5).getFamilyValue(FamilyMove.getFamilyMove())).getMove();
		int x=m5.getPosition().getX(), y=m5.getPosition().getY();
		// The stone moves to the left neighbour when that point is on the board and empty,
		// otherwise to the right neighbour.
		int nx=(x>0 && b.getMoveColor(x-1, y)==0) ? x-1 : x+1;
		// Color 0 clears the original point before the same color is placed beside it, so the
		// pattern differs by one stone moved one point.
		b.addMove(0, x, y);
		b.addMove(m5.getColor(), nx, y);
		MatchPosition moved=hitIn(search(new SearchAll(null), new SearchPattern(b), 350), "game2.sgf");
		assertEquals(20, moved.getPos());
		// The shifted stone still matches at move 20, with a diff above 0 and at most 200.
		assertTrue(moved.getDiff()>0 && moved.getDiff()<=200);
	}

	@Test
	public void unknownPositionNoHit() throws Exception {
		// three stones in a corner where no game has played: the empty board must not match
		PartialBoard b=new PartialBoard(19, 19);
		for(int x=0;x<5;x++)
			for(int y=0;y<5;y++)
				b.setActiveStatus(x, y, 100);
		b.addMove(1, 2, 2);
		b.addMove(2, 2, 3);
		b.addMove(1, 3, 3);
		// The pattern is active only in the 5x5 corner, and no game has these three stones there.
		assertTrue(search(new SearchAll(null), new SearchPattern(b), 350).isEmpty());
	}

	@Test
	public void exactSubSearch() throws Exception {
		DbSearch fuzzy=new DbSearch(inx, new SearchAll(null)) {};
		fuzzy.pattern=new SearchPattern(position(20));
		fuzzy.pattern.setIgnoreMatchLimit(350);
		inx.searchDatabase(null, fuzzy);
		// Two games match move 20 fuzzily: game2 itself and game3, which shares the first 19
		// moves.
		assertEquals(2, fuzzy.getResult().getIterator().getSize());

		// SubSearch limits the second search to the fuzzy result. The cast picks the AbstractBoard
		// constructor of SearchPattern, and with limit 1 only game2 at diff 0 remains.
		List<MatchPosition> exact=search(new SubSearch(fuzzy.getResult().getIterator()),
			new SearchPattern((alromex.sgf.view.AbstractBoard)position(20)), 1);
		assertEquals(1, exact.size());
		assertEquals("game2.sgf", exact.get(0).getGame().getFileName());
		assertEquals(0, exact.get(0).getDiff());
	}
}
