package alromex.sgf;

/** A sequence of nodes. The root variation holds the main line of the
 *  game; the other variations branch off a node.
 */
public class Variation extends Location {
  private static final long serialVersionUID = 1L;

  private Game game;

  public Variation(Game game) {
    this.game = game;
  }

  @Override
  public void setParent(Game game, Location parent) {
    super.setParent(game, parent);
    if (game != null) {
      this.game = game;
    }
  }

  /** Get a node of this variation by position. */
  public Node getNodeAt(int inx) {
    return (Node)getChildAt(inx);
  }

  /** Get the node this variation branches off, <code>null</code> for the root variation. */
  public Node getParentNode() {
    return (Node)getParent();
  }

  /** Get the parent node in the given display order.
   *  @param sib if true (sibling order), return the node this variation
   *  is an alternative to, i.e. the node following the branching node
   */
  public Node getParentNode(boolean sib) {
    Node p = getParentNode();
    if (!sib || p == null) {
      return p;
    }
    return (Node)p.getNext();
  }

  @Override
  public Location getLocationCopy() {
    return new Variation(game);
  }
}
