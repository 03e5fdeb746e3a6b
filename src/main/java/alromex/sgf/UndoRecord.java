package alromex.sgf;

/** One step of an edit action which can be undone and redone: locations
 *  added (type 1), locations deleted (type 2) or node data changed (type 3).
 */
public class UndoRecord {
  /** Type: locations were added. */
  static final int ADDED = 1;

  /** Type: locations were deleted. */
  static final int DELETED = 2;

  private final int type;

  private final Location parent;

  private final Location[] locs;

  private final int[] pos;

  /** Location selected before the edit. */
  private final Location current;

  /** Node data before the change (type 3). */
  private Node.NodeDataCopy before;

  /** Node data after the change (type 3), saved when undone. */
  private Node.NodeDataCopy after;

  /** Record the data of a node before it is changed (type 3).
   *  @param current ignored, the node is selected
   */
  public UndoRecord(Game game, int type, Node node, Location current) {
    this.type = type;
    this.parent = null;
    this.locs = new Location[] {node};
    this.pos = null;
    this.current = node;
    before = node.getDataClone();
  }

  /** Record a single location just added (type 1). */
  public UndoRecord(Game game, int type, Location newLoc, Location current) {
    this(game, type, newLoc.getParent(), new Location[] {newLoc}, current,
            new int[] {newLoc.getParent().getIndex(newLoc)});
  }

  /** Record locations added to or deleted from <tt>parent</tt> at the given positions. */
  public UndoRecord(Game game, int type, Location parent, Location[] locs,
          Location current, int[] pos) {
    this.type = type;
    this.parent = parent;
    this.locs = locs;
    this.current = current;
    this.pos = pos;
  }

  /** Record a single location about to be deleted at <tt>pos</tt> (type 2). */
  public UndoRecord(Game game, int type, Location loc, Location current, int pos) {
    this(game, type, loc.getParent(), new Location[] {loc}, current, new int[] {pos});
  }

  /** Reverse the change.
   *  @return the location to select
   */
  public Location undoIt(Game game) {
    switch (type) {
    case ADDED:
      game.performDeleteLocation(parent, locs, pos, current);
      return current;
    case DELETED:
      game.performAddLocation(parent, locs, pos);
      return locs[0];
    default:
      Node n = (Node)locs[0];
      after = n.getDataClone();
      game.performRestoreValue(locs, new Node.NodeDataCopy[] {before});
      return n;
    }
  }

  /** Perform the change again after it was undone.
   *  @return the location to select
   */
  public Location redoIt(Game game) {
    switch (type) {
    case ADDED:
      game.performAddLocation(parent, locs, pos);
      return locs[0];
    case DELETED:
      game.performDeleteLocation(parent, locs, pos, current);
      return current;
    default:
      game.performRestoreValue(locs, new Node.NodeDataCopy[] {after});
      return locs[0];
    }
  }
}
