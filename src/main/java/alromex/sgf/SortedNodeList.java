package alromex.sgf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.SortedSet;
import java.util.TreeSet;

/** A sorted set of nodes having some property (e.g. game info or
 *  diagram start). Subclasses are notified of additions and removals.
 */
public class SortedNodeList implements Serializable {
  private static final long serialVersionUID = 1L;

  private TreeSet<Node> nodes;

  private SortedSet<Node> view;

  private final HashSet<Node> present = new HashSet<Node>();

  public SortedNodeList(Comparator<Location> cmp) {
    nodes = new TreeSet<Node>(cmp);
    view = Collections.unmodifiableSortedSet(nodes);
  }

  /** Get an unmodifiable view of the sorted nodes. */
  public SortedSet<Node> getView() {
    return view;
  }

  /** Remove a node if present. */
  public void removeNode(Node n) {
    if (present.remove(n)) {
      removeIdentity(n);
      fireRemoved(n);
    }
  }

  /** Add or remove a node depending on whether it has the property. */
  public void updatePresent(Node n, boolean isPresent) {
    if (isPresent) {
      if (present.contains(n)) {
        fireUpdate(n);
      } else {
        present.add(n);
        nodes.add(n);
        fireAdded(n);
      }
    } else {
      removeNode(n);
    }
  }

  /** Remove by identity: the tree order may not hold for a changed tree. */
  private void removeIdentity(Node n) {
    nodes.removeIf(x -> x == n);
  }

  /** Sort again after the order of the comparator changed. */
  void resort() {
    ArrayList<Node> all = new ArrayList<Node>(nodes);
    nodes.clear();
    nodes.addAll(all);
  }

  /** Called after a node was added. */
  void fireAdded(Node n) {
  }

  /** Called after a node was removed. */
  void fireRemoved(Node n) {
  }

  /** Called when a present node was updated. */
  void fireUpdate(Node n) {
  }
}
