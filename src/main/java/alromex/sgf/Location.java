package alromex.sgf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/** A place in the game tree: either a {@link Node} (whose children are
 *  the variations branching there) or a {@link Variation} (whose
 *  children are its nodes).
 */
public abstract class Location implements Serializable {
  private static final long serialVersionUID = 1L;

  private Location parent;

  private ArrayList<Location> childs = new ArrayList<Location>(0);

  /** Get the parent: the Variation of a Node, the Node of a Variation,
   *  <code>null</code> for the root variation or a detached location. */
  public Location getParent() {
    return parent;
  }

  /** Attach this location to a parent of the given game;
   *  <code>(null, null)</code> detaches it. */
  public void setParent(Game game, Location parent) {
    this.parent = parent;
  }

  /** Get the number of children. */
  public int getChildCount() {
    return childs.size();
  }

  /** Get a child by position. */
  public Location getChildAt(int inx) {
    return childs.get(inx);
  }

  /** Get the position of a child.
   *  @return -1 if the location is not a child of this location
   */
  public int getIndex(Location child) {
    for (int ct = 0; ct < childs.size(); ct++) {
      if (childs.get(ct) == child) {
        return ct;
      }
    }
    return -1;
  }

  /** Get the child following the given child, or <code>null</code>. */
  public Location getNextChild(Location child) {
    int inx = getIndex(child);
    if (inx < 0 || inx + 1 >= childs.size()) {
      return null;
    }
    return childs.get(inx + 1);
  }

  /** Get the child preceding the given child, or <code>null</code>. */
  public Location getPreviousChild(Location child) {
    int inx = getIndex(child);
    if (inx <= 0) {
      return null;
    }
    return childs.get(inx - 1);
  }

  /** Get the next location with the same parent, or <code>null</code>. */
  public Location getNext() {
    return parent == null ? null : parent.getNextChild(this);
  }

  /** Get the previous location with the same parent, or <code>null</code>. */
  public Location getPrevious() {
    return parent == null ? null : parent.getPreviousChild(this);
  }

  /** Insert a child; the caller sets its parent. */
  public void insertAt(int inx, Location child) {
    childs.add(inx, child);
  }

  /** Remove a child; the caller detaches it. */
  public void removeAt(int inx) {
    childs.remove(inx);
  }

  /** Replace all children; the caller sets their parent. */
  public void setChilds(Location[] newChilds) {
    childs = new ArrayList<Location>(Arrays.asList(newChilds));
  }

  /** Get a detached copy of this location without children. */
  public abstract Location getLocationCopy();
}
