package alromex.sgf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** Changes of a game planned for one transaction, performed by
 *  {@link Game#editBatch(BatchEdit)}.
 */
public class BatchEdit {
  private final Game game;

  /** Inserted locations in the order of insertion. */
  private final ArrayList<Location> addOrder = new ArrayList<Location>();

  /** For each inserted location the location it follows (previous node,
   *  or parent when it is the first child). */
  private final HashMap<Location, Location> previous = new HashMap<Location, Location>();

  /** For each location the inserted node directly following it. */
  private final HashMap<Location, Node> added = new HashMap<Location, Node>();

  private final LinkedHashSet<Location> deleteTrees = new LinkedHashSet<Location>();

  /**
   * Keeps the nodes in the order they were first edited.
   */
  private final LinkedHashMap<Node, Map<FamilyDef, FamilyValue>> edits =
          new LinkedHashMap<Node, Map<FamilyDef, FamilyValue>>();

  public BatchEdit(Game game) {
    this.game = game;
  }

  /** Get the game to edit. */
  public Game getGame() {
    return game;
  }

  /** Plan to set a property value in a node. */
  public void addEditNode(Node n, FamilyValue val) {
    addEditNode(n, val.getFamily(), val);
  }

  /** Plan to set a property value of a family in a node; <code>null</code> deletes it. */
  public void addEditNode(Node n, FamilyDef fam, FamilyValue val) {
    Map<FamilyDef, FamilyValue> m = edits.get(n);
    if (m == null) {
      m = new LinkedHashMap<FamilyDef, FamilyValue>();
      edits.put(n, m);
    }
    // A later value for the same family replaces the earlier one; null plans a deletion.
    m.put(fam, val);
  }

  /** Plan to delete a location with its sub-tree. */
  public void addDeleteLocationTree(Location loc) {
    // A location planned twice is kept once, in its first position.
    deleteTrees.add(loc);
  }

  /** Plan to insert a new node.
   *  @param prev the node it follows, or the variation it starts
   */
  public void insertNode(Location prev, Node n) {
    // A Node is stored as a Location, so nodes and variations share one order and one map.
    addOrder.add(n);
    previous.put(n, prev);
    // A node added after a location that already has an added follower is put between them.
    // Inserting A after P and then B after P gives P, B, A.
    Node follower = added.put(prev, n);
    if (follower != null) {
      added.put(n, follower);
    }
  }

  /** Plan to insert a new variation.
   *  @param prev the variation it follows, or the node it is the first variation of
   */
  public void insertVariation(Location prev, Variation v) {
    addOrder.add(v);
    // Variations are not entered in the follower map.
    previous.put(v, prev);
  }

  /** Get the inserted locations in the order of insertion. */
  public ArrayList<Location> getAddOrder() {
    // This is the live list; changes to it change the plan.
    return addOrder;
  }

  /** Get the location a new node follows: the previous node, or the parent variation. */
  public Location getPreviousToNode(Node n) {
    return previous.get(n);
  }

  /** Get the location a new variation follows: the previous variation, or the parent node. */
  public Location getPreviousToVariation(Variation v) {
    return previous.get(v);
  }

  /** Get the node inserted directly after the location (or first in it), or <code>null</code>. */
  public Node getAddedNode(Location loc) {
    return added.get(loc);
  }

  /** Get the locations to delete with their sub-trees. */
  public Set<Location> getDeleteLocationTrees() {
    return deleteTrees;
  }

  /** Get the nodes with planned property changes. */
  public Set<Node> getEditNodes() {
    return edits.keySet();
  }

  /** Get the planned property values of a node by family. */
  public Map<FamilyDef, FamilyValue> getEditNodeProperty(Node n) {
    return edits.get(n);
  }
}
