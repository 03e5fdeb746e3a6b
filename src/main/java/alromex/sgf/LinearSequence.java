package alromex.sgf;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.RandomAccess;

/** The nodes played in sequence along a path of the game tree: from the
 *  root along the variations of the path.
 */
public class LinearSequence extends AbstractList<Node> implements RandomAccess {
  private final ArrayList<Node> nodes = new ArrayList<Node>(64);

  /** @param path path as returned by {@link Game#getPath(Location)}
   *  (variation, node, variation, node, ...)
   *  @param term last node of the sequence; if <code>null</code> the
   *  sequence runs to the end of the last variation of the path
   */
  public LinearSequence(Location[] path, Node term) {
    for (int ct = 0; ct < path.length; ct += 2) {
      Variation par = (Variation)path[ct];
      for (int ce = 0; ce < par.getChildCount(); ce++) {
        Node ch = par.getNodeAt(ce);
        nodes.add(ch);
        if (ch == term) {
          return;
        }
        if (ct + 1 < path.length && ch == path[ct + 1] && ct < path.length - 2) {
          break;
        }
      }
    }
  }

  @Override
  public Node get(int inx) {
    return nodes.get(inx);
  }

  @Override
  public int size() {
    return nodes.size();
  }
}
