/*
 * Presents the nodes of a variation as a read-only list that rebuilds lazily, recomputing from the
 * game whenever its version number changes.
 */
package alromex.sgf;

import java.util.AbstractList;
import java.util.Collections;
import java.util.List;

/** The nodes from the root to the end of a variation, recomputed
 *  whenever the game was modified.
 */
public class DynamicSequence extends AbstractList<Node> {
  private final Variation var;

  private final Game game;

  private List<Node> nodes;

  private int version;

  public DynamicSequence(Variation var, Game game) {
    this.var = var;
    this.game = game;
  }

  private List<Node> getNodes() {
    // Rebuilds on first use and whenever the cached version differs from the game's.
    if (nodes == null || version != game.getVersion()) {
      version = game.getVersion();
      Location top = var;
      while (top.getParent() != null) {
        top = top.getParent();
      }
      // A variation with no children, or one whose topmost parent is not the game's root, gives an
      // empty list.
      if (var.getChildCount() == 0 || top != game.getRoot()) {
        nodes = Collections.emptyList();
      } else {
        nodes = Game.getLinearSequence(var);
      }
    }
    return nodes;
  }

  @Override
  public Node get(int inx) {
    return getNodes().get(inx);
  }

  @Override
  public int size() {
    return getNodes().size();
  }
}
