/*
 * Reads tree.sgf, or short inline SGF strings, into a Game and writes it back with SGFWriter.
 * Nodes are compared through a text dump of their board objects and property values. read()
 * requires exactly one game per source, and write() pairs the NodeDataContainer from writeGame
 * with its game. The tests cover round trips, navigation of moves and variations, single edits
 * with undo and redo, and a BatchEdit transaction. The edit tests compare the written text before
 * an edit and after its undo to show that the tree returns to its original state.
 */
package alromex.sgf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import alromex.sgf.board.BoardLabel;
import alromex.sgf.board.BoardMarkup;
import alromex.sgf.board.BoardMove;
import alromex.sgf.board.BoardSetup;
import alromex.sgf.parser.NodeDataContainer;
import alromex.sgf.parser.SGFWriter;
import alromex.sgf.property.ValueMove;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Read, navigate, edit with undo/redo and write back a game tree. */
public class GameTreeTest {

  private static Game read(InputStream in) throws Exception {
    SGFFile f = new SGFFile();
    f.readFile(in);
    // Every source used here must hold exactly one game, so a parse into several games fails right
    // away.
    assertEquals(1, f.getGameCount());
    return f.getGame(0);
  }

  private static Game readResource() throws Exception {
    InputStream in = GameTreeTest.class.getResourceAsStream("tree.sgf");
    try {
      return read(in);
    } finally {
      in.close();
    }
  }

  private static String write(Game g) throws Exception {
    StringWriter w = new StringWriter();
    // The two arrays run in parallel: container i is written for game i.
    new SGFWriter(new NodeDataContainer[] {g.writeGame()}, new Game[] {g}).writeFile(w);
    return w.toString();
  }

  private static String pos(BoardObject b) {
    BoardPosition p = b.getPosition();
    // Converts to SGF point letters, so x 4, y 4 becomes "ee".
    return "" + (char)('a' + p.getX()) + (char)('a' + p.getY());
  }

  /** Text image of the whole tree: depth, board objects and texts of each node. */
  private static String dump(Game g) {
    StringBuilder sb = new StringBuilder();
    for (Node n : g.getAllNodes()) {
      // The depth prefix tells apart nodes with equal content at different depths.
      sb.append(Game.getPathDepth(n)).append(':');
      ArrayList<BoardObject> objs = new ArrayList<BoardObject>();
      n.getBoardObjects(g, objs, null);
      ArrayList<String> items = new ArrayList<String>();
      for (BoardObject b : objs) {
        // An entry reads like "BoardMarkupees2": class name, point, then 's' and the symbol (or
        // 'c' and a colour, or 'l' and a label).
        String s = b.getClass().getSimpleName() + pos(b);
        if (b instanceof BoardSetup) {
          s += "c" + ((BoardSetup)b).getColor();
        } else if (b instanceof BoardMarkup) {
          s += "s" + ((BoardMarkup)b).getSymbol();
        } else if (b instanceof BoardLabel) {
          s += "l" + ((BoardLabel)b).getLabel();
        }
        items.add(s);
      }
      // Sorting makes the dump independent of the order in which getBoardObjects returns objects.
      Collections.sort(items);
      sb.append(items);
      // The first pass adds the game info values and the second adds the comment. v stays null,
      // and nothing is added, when the node has neither.
      for (int ct = 0; ct < 2; ct++) {
        FamilyValue v = ct == 0 ? n.getValueInfo() : null;
        if (ct == 1) {
          v = commentOf(n);
        }
        if (v != null) {
          sb.append(v.getTextValues()).append(v.getLongValues());
        }
      }
      sb.append('\n');
    }
    return sb.toString();
  }

  private static FamilyValue commentOf(Node n) {
    return n.getFamilyValue(alromex.sgf.property.FamilyComment.getFamilyComment());
  }

  private static String comment(Node n) {
    FamilyValue v = commentOf(n);
    if (v == null) {
      return null;
    }
    // The comment is read from the long values when they hold "C", otherwise from the text values.
    Map<String, String> m = v.getLongValues() != null && v.getLongValues().containsKey("C")
            ? v.getLongValues() : v.getTextValues();
    return m.get("C");
  }

  private static int[] move(Node n) {
    BoardMove m = n.getValueMove().getMove();
    return new int[] {m.getColor(), m.getPosition().getX(), m.getPosition().getY()};
  }

  @Test
  public void roundTripKeepsContent() throws Exception {
    Game g = readResource();
    String sgf = write(g);
    assertTrue(sgf, sgf.contains("PB[Black Player]"));
    assertTrue(sgf, sgf.contains("C[First move]"));
    Game g2 = read(new ByteArrayInputStream(sgf.getBytes("ISO-8859-1")));
    // Equal dumps show that content survives the round trip. Equal text shows that writing a game
    // read back gives the same output.
    assertEquals(dump(g), dump(g2));
    assertEquals(sgf, write(g2));

    Node root = g2.getRootNode();
    assertEquals("Black Player", g2.getFirstGameinfo().getBlackPlayer());
    assertEquals("White Player", g2.getFirstGameinfo().getWhitePlayer());
    assertEquals("Root comment", comment(root));
    assertEquals(3, root.getValueSetup().getMove().size());
    Node n1 = g2.getRoot().getNodeAt(1);
    // Colour 1 at (4,4) is black at ee; newMove(1, ...) below is written as B[...].
    assertEquals("[1, 4, 4]", java.util.Arrays.toString(move(n1)));
    assertEquals("First move", comment(n1));
    String d = dump(g2);
    assertTrue(d, d.contains("BoardLabeldd" + "lA"));
    assertTrue(d, d.contains("BoardLabelfdlB"));
    assertTrue(d, d.contains("BoardMarkupees2"));
    assertTrue(d, d.contains("BoardMarkupecs3"));
    assertTrue(d, d.contains("BoardMarkupdcs4"));
    assertTrue(d, d.contains("BoardMarkupfcs1"));
    Node n2 = g2.getRoot().getNodeAt(2);
    assertEquals(2, n2.getChildCount());
    assertEquals("variation", comment(n2.getVariationAt(0).getNodeAt(0)));
    // Eight nodes in all: five in the main line, plus two in the first variation and one in the
    // second.
    assertEquals(8, g2.getAllNodes().size());
  }

  @Test
  public void navigateMovesAndVariations() throws Exception {
    Game g = readResource();
    Variation main = g.getRoot();
    Node branch = main.getNodeAt(2);
    Variation v0 = branch.getVariationAt(0);
    Variation v1 = branch.getVariationAt(1);
    Node cont = main.getNodeAt(3);

    // Gives main nodes 0 to 2, then nodes 0 and 1 of v0: five entries, with the branch at index 2
    // and the target last.
    List<Node> lin = Game.getLinearSequence(v0.getNodeAt(1));
    assertEquals(5, lin.size());
    assertSame(branch, lin.get(2));
    assertSame(v0.getNodeAt(1), lin.get(4));
    assertEquals(3, Game.getLinearSequence(branch, branch).size());
    assertSame(cont, Game.getLinearSequence(main).get(3));

    // the variations are alternatives to the main continuation
    assertEquals(2, cont.getSiblingCount());
    assertSame(v1, cont.getChildAt(true, 1));
    assertEquals(0, branch.getSiblingCount());
    assertSame(branch, v0.getParentNode());
    // With true, the parent reported is the main continuation cont rather than the branch node.
    assertSame(cont, v0.getParentNode(true));
    assertSame(v1, v0.getNext());
    assertNull(v1.getNext());
    // v0 hangs under the branch node, not in main's own list, so its index there is -1.
    assertEquals(-1, main.getIndex(v0));

    // game tree order: variations before the continuation
    StringBuilder order = new StringBuilder();
    for (Iterator<Location> it = g.getReadingOrderIterator(); it.hasNext(); ) {
      Location l = it.next();
      if (l instanceof Node && ((Node)l).getValueMove() != null) {
        int[] m = move((Node)l);
        order.append((char)('a' + m[1])).append((char)('a' + m[2])).append(' ');
      }
    }
    // The move order is ee and ec on the main line, cf and df in the first variation, dg in the
    // second, and then the main moves gg and gf.
    assertEquals("ee ec cf df dg gg gf ", order.toString());
    assertSame(cont, g.stepBack(main.getNodeAt(4), true));
    assertSame(v0, g.stepNext(branch, true));

    // cached move numbers follow the variation
    assertEquals(3, v0.getNodeAt(0).getValueMove().getMove().getCachedNumber());
    assertEquals(4, main.getNodeAt(4).getValueMove().getMove().getCachedNumber());
  }

  private static ValueMove newMove(int color, int x, int y) {
    BoardMove m = new BoardMove();
    m.setColor(color);
    m.setPosition(BoardPosition.getPosition(x, y));
    ValueMove vm = new ValueMove();
    vm.setMove(m);
    return vm;
  }

  @Test
  public void editUndoRedo() throws Exception {
    Game g = readResource();
    String original = write(g);
    Variation main = g.getRoot();
    Node last = main.getNodeAt(4);
    Variation v0 = main.getNodeAt(2).getVariationAt(0);
    // This list is kept in step with later edits: it empties when v0 is deleted and refills on
    // undo.
    List<Node> path = g.getDynamicSequence(v0);
    assertEquals(5, path.size());

    // add a move at the end of the main line
    Location added = g.editAddMove(last, newMove(1, 0, 0));
    // The main line grows from 5 to 6 nodes, and the new move is numbered 5, after move 4.
    assertEquals(6, main.getChildCount());
    assertSame(added, main.getNodeAt(5));
    assertEquals(5, ((Node)added).getValueMove().getMove().getCachedNumber());
    assertTrue(write(g).contains("B[aa]"));
    assertTrue(g.isModified());

    assertTrue(g.canUndo());
    // Undo returns the location to select, the node the move was appended to, and the written text
    // matches the original again.
    assertSame(last, g.editUndo());
    assertEquals(5, main.getChildCount());
    assertEquals(original, write(g));
    assertTrue(g.canRedo());
    assertSame(added, g.editRedo());
    assertEquals(6, main.getChildCount());
    assertEquals(5, ((Node)added).getValueMove().getMove().getCachedNumber());
    // Each section starts from the original tree, so that write(g) can be compared with original.
    g.editUndo();

    // add a marker to an existing node: a data change
    Node n1 = main.getNodeAt(1);
    BoardMarkup sq = new BoardMarkup();
    sq.setPosition(BoardPosition.getPosition(0, 1));
    sq.setSymbol(4);
    // A markup joins the existing node, so the returned location is n1 itself.
    assertSame(n1, g.editAddBoardObject(n1, Collections.singletonList(sq)));
    String marked = write(g);
    assertTrue(marked, marked.contains("SQ[ab]"));
    g.editUndo();
    assertEquals(original, write(g));
    g.editRedo();
    assertEquals(marked, write(g));
    g.editUndo();

    // setup stones cannot join a node with a move: they get a new node
    BoardSetup stone = new BoardSetup();
    stone.setColor(1);
    stone.setPosition(BoardPosition.getPosition(8, 8));
    // last already holds a move, so the setup stone goes into a new node appended as main node 5.
    Location nn = g.editAddBoardObject(last, Collections.singletonList(stone));
    assertNotEquals(last, nn);
    assertSame(nn, main.getNodeAt(5));
    assertEquals(1, ((Node)nn).getValueSetup().getMove().size());
    g.editUndo();

    // delete a variation with its nodes; the dynamic path reacts
    g.editDeleteLocation(v0);
    assertEquals(1, main.getNodeAt(2).getChildCount());
    // The dynamic path through v0 empties when v0 is removed and returns to 5 entries on undo.
    assertEquals(0, path.size());
    g.editUndo();
    assertEquals(2, main.getNodeAt(2).getChildCount());
    assertEquals(5, path.size());
    assertEquals(original, write(g));
  }

  @Test
  public void pasteWarningsCollectedAfterClearErrors() throws Exception {
    Game g = readResource();
    // The error list is cleared first, so that what is found after the paste comes from the paste
    // itself.
    g.clearErrors();
    Node last = g.getRoot().getNodeAt(4);
    // The pasted node repeats the C property, and the check at the end expects at least one error
    // after the paste.
    Location pasted = g.editPasteSGF(last, new StringReader("(;C[one]C[two])"));
    assertSame(pasted, g.getRoot().getNodeAt(5));
    assertTrue(g.getErrors().size() > 0);
  }

  @Test
  public void arrowsAndLinesKept() throws Exception {
    Game g = read(new ByteArrayInputStream(
        "(;GM[1]SZ[9];B[aa]AR[aa:cc]LN[bb:dd]SQ[ee])".getBytes("ISO-8859-1")));
    String sgf = write(g);
    assertTrue(sgf, sgf.contains("AR[aa:cc]") && sgf.contains("LN[bb:dd]"));
    Node n1 = g.getRoot().getNodeAt(1);
    // The markup is passed as a new list, separate from the node's own list, which the delete
    // changes. Only SQ goes; the arrow and the line remain.
    g.editDeleteBoardObject(new ArrayList<BoardMarkup>(n1.getValueMark().getMarkup()));
    sgf = write(g);
    assertTrue(sgf, !sgf.contains("SQ[") && sgf.contains("AR[aa:cc]") && sgf.contains("LN[bb:dd]"));
  }

  @Test
  public void cgobanCircleOnMoveDropped() throws Exception {
    String sgf = "(;GM[1]SZ[9]AP[%s];B[aa]CR[aa][bb])";
    Game cg = read(new ByteArrayInputStream(String.format(sgf, "CGoban:2").getBytes("ISO-8859-1")));
    // With the application name "CGoban:2", the circle on the move point aa is dropped and one
    // markup remains. Any other name keeps both.
    assertEquals(1, cg.getRoot().getNodeAt(1).getValueMark().getMarkup().size());
    Game other = read(new ByteArrayInputStream(String.format(sgf, "Other").getBytes("ISO-8859-1")));
    assertEquals(2, other.getRoot().getNodeAt(1).getValueMark().getMarkup().size());
  }

  @Test
  public void mainVariationAndBatchUndo() throws Exception {
    Game g = readResource();
    String original = write(g);
    Variation main = g.getRoot();
    Node branch = main.getNodeAt(2);

    // the second variation (B[dg]) becomes the main line
    g.editMainVariation(branch, 0, 1);
    assertEquals(3, move(main.getNodeAt(3))[1]);
    assertEquals(6, move(main.getNodeAt(3))[2]);
    assertEquals(2, branch.getChildCount());
    assertEquals(6, move(branch.getVariationAt(0).getNodeAt(0))[1]);
    g.editUndo();
    assertEquals(original, write(g));

    // one transaction: insert a node, delete a variation, drop a move
    BatchEdit be = new BatchEdit(g);
    // A fresh node built with the default figure setting, so it shows up in getDiagramNodes once
    // inserted.
    Node inserted = new Node(SGFSettings.getSGFSettings().getDefaultFigureCopy());
    Node cont = main.getNodeAt(3);
    Variation v1 = branch.getVariationAt(1);
    // Insertion after main node 1 puts the new node at index 2. The tree under v1's first node is
    // deleted, and the move family of cont is set to null, which removes its move.
    be.insertNode(main.getNodeAt(1), inserted);
    be.addDeleteLocationTree(v1.getNodeAt(0));
    be.addEditNode(cont, alromex.sgf.property.FamilyMove.getFamilyMove(), null);
    // All three changes form one undo step: a single editUndo restores the original text and
    // leaves one diagram node.
    g.editBatch(be);
    assertSame(inserted, main.getNodeAt(2));
    assertEquals(0, v1.getChildCount());
    assertNull(cont.getValueMove());
    assertTrue(g.getDiagramNodes().contains(inserted));
    g.editUndo();
    assertEquals(original, write(g));
    assertEquals(1, g.getDiagramNodes().size());
  }
}
