package alromex.sgf;

import alromex.sgf.parser.GenericPropertyFamily;
import alromex.sgf.parser.NodeDataContainer;
import alromex.sgf.property.FamilyRoot;
import alromex.sgf.property.ValueFigure;
import alromex.sgf.property.ValueInfo;
import alromex.sgf.property.ValueMark;
import alromex.sgf.property.ValueMove;
import alromex.sgf.property.ValueSetup;
import alromex.sgf.view.Diagram;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/** A node of the game tree. It holds one value for each property family
 *  present; its children are the variations branching after it.
 */
public class Node extends Location {
  private static final long serialVersionUID = 1L;

  /** Property values, at most one for each family. */
  private ArrayList<FamilyValue> values = new ArrayList<FamilyValue>(2);

  private Game game;

  /** Raw property data between reading and parsing, or the result of
   *  {@link #generateRawData}. */
  private transient NodeDataContainer rawData;

  /** Game version for which the cached values (move numbers, ko, next colour) are valid. */
  private transient int cacheVersion = -1;

  public Node() {
  }

  /** Create a node holding the given value. */
  public Node(FamilyValue value) {
    setFamilyValue(value.getFamily(), value);
  }

  /** Create a node holding a copy of the given data. */
  public Node(NodeDataCopy data) {
    setData(data);
  }

  /** Opaque copy of the property values of a node. */
  public static class NodeDataCopy implements Serializable {
    private static final long serialVersionUID = 1L;

    private final FamilyValue[] values;

    private NodeDataCopy(FamilyValue[] values) {
      this.values = values;
    }
  }

  @Override
  public void setParent(Game game, Location parent) {
    super.setParent(game, parent);
    this.game = game;
  }

  /** Get a deep copy of the property values. */
  public NodeDataCopy getDataClone() {
    FamilyValue[] copy = new FamilyValue[values.size()];
    for (int ct = 0; ct < copy.length; ct++) {
      copy[ct] = (FamilyValue)values.get(ct).clone();
    }
    return new NodeDataCopy(copy);
  }

  /** Replace the property values by a copy of the given data. */
  public void setData(NodeDataCopy data) {
    editClearFamilyValues();
    for (FamilyValue v : data.values) {
      FamilyValue c = (FamilyValue)v.clone();
      c.setNode(this);
      values.add(c);
    }
  }

  /** Get the value of a family, or <code>null</code> if it is not present. */
  public FamilyValue getFamilyValue(GenericPropertyFamily fam) {
    for (int ct = 0; ct < values.size(); ct++) {
      FamilyValue v = values.get(ct);
      if (v.getFamily() == fam) {
        return v;
      }
    }
    return null;
  }

  /** Set the value of a family; <code>null</code> removes the family from this node. */
  public void setFamilyValue(GenericPropertyFamily fam, FamilyValue val) {
    int inx = -1;
    for (int ct = 0; ct < values.size(); ct++) {
      if (values.get(ct).getFamily() == fam) {
        inx = ct;
        break;
      }
    }
    if (inx >= 0) {
      FamilyValue old = values.get(inx);
      if (old == val) {
        return;
      }
      if (old.getNode() == this) {
        old.setNode(null);
      }
      if (val == null) {
        values.remove(inx);
      } else {
        values.set(inx, val);
      }
    } else if (val != null) {
      values.add(val);
    }
    if (val != null) {
      val.setNode(this);
    }
  }

  private <T> T findValue(Class<T> type) {
    for (int ct = 0; ct < values.size(); ct++) {
      FamilyValue v = values.get(ct);
      if (type.isInstance(v)) {
        return type.cast(v);
      }
    }
    return null;
  }

  /** Get the figure (diagram) value, or <code>null</code>. */
  public ValueFigure getValueFigure() {
    return findValue(ValueFigure.class);
  }

  /** Get the move value, or <code>null</code>. */
  public ValueMove getValueMove() {
    return findValue(ValueMove.class);
  }

  /** Get the setup value, or <code>null</code>. */
  public ValueSetup getValueSetup() {
    return findValue(ValueSetup.class);
  }

  /** Get the markup value, or <code>null</code>. */
  public ValueMark getValueMark() {
    return findValue(ValueMark.class);
  }

  /** Get the game info value, or <code>null</code>. */
  public ValueInfo getValueInfo() {
    return findValue(ValueInfo.class);
  }

  /** Get the number of families present. */
  public int getValueCount() {
    return values.size();
  }

  /** Test whether the node has no content. */
  public boolean isEmpty() {
    for (int ct = 0; ct < values.size(); ct++) {
      if (!values.get(ct).isEmpty()) {
        return false;
      }
    }
    return true;
  }

  /** Remove all property values. */
  public void editClearFamilyValues() {
    for (int ct = 0; ct < values.size(); ct++) {
      FamilyValue v = values.get(ct);
      if (v.getNode() == this) {
        v.setNode(null);
      }
    }
    values.clear();
  }

  private boolean hasGroup(int bits) {
    for (int ct = 0; ct < values.size(); ct++) {
      if ((values.get(ct).getFamily().getGroup() & bits) != 0) {
        return true;
      }
    }
    return false;
  }

  /** Test whether objects of the family may be added to this node. A
   *  move is allowed only in a non-root node without a move or setup,
   *  setup only in a node without a move; other families aggregate.
   */
  public boolean isAddFamilyAllowed(GenericPropertyFamily fam) {
    int group = fam.getGroup();
    if ((group & 4) != 0) {
      if (getParent() != null && getParent().getParent() == null
              && getParent().getIndex(this) == 0) {
        return false;
      }
      return !hasGroup(4 | 2);
    }
    if ((group & 2) != 0) {
      return !hasGroup(4);
    }
    return true;
  }

  /** Set the raw data read for this node, to be parsed by {@link #parseRawData}. */
  public void setRawData(NodeDataContainer data) {
    rawData = data;
  }

  /** Get the raw data, after {@link #generateRawData} the generated one. */
  public NodeDataContainer getRawData() {
    return rawData;
  }

  /** Convert the raw data into property values: first every family
   *  present parses its properties, then each value is post-processed.
   *  @param root true for the root node of the game (its root properties
   *  make the game itself and give no value)
   */
  public void parseRawData(Game g, boolean root) {
    if (rawData == null) {
      return;
    }
    ArrayList<FamilyDef> fams = new ArrayList<FamilyDef>();
    for (Iterator iter = rawData.getPropertyIterator(); iter.hasNext(); ) {
      FamilyDef fam = ((GenericProperty)iter.next()).getPropertyFamily();
      if (!fams.contains(fam)) {
        fams.add(fam);
      }
    }
    ArrayList<FamilyValue> parsed = new ArrayList<FamilyValue>();
    for (FamilyDef fam : fams) {
      FamilyValue v = fam.parseSGF2Node(g, this, rawData);
      if (v != null) {
        setFamilyValue(fam, v);
        parsed.add(v);
      }
    }
    for (FamilyValue v : parsed) {
      v.getFamily().postReadProcess(g, v);
    }
    rawData = null;
  }

  /** Generate the raw data of this node into {@link #getRawData()}.
   *  @param isRoot add the game-level properties
   */
  public void generateRawData(Game g, boolean isRoot) {
    NodeDataContainer data = new NodeDataContainer(0);
    if (isRoot) {
      generateRootRawData(g, data);
    }
    for (int ct = 0; ct < values.size(); ct++) {
      values.get(ct).getFamily().parseNode2SGF(g, this, data);
    }
    rawData = data;
  }

  /** Add the game-level (root) properties of the game to the container. */
  public void generateRootRawData(Game g, NodeDataContainer data) {
    FamilyRoot.getFamilyRoot().parseNode2SGF(g, this, data);
  }

  /** Apply the values to the diagram: setup before the other families.
   *  @param reassign if not null, values replacing those of this node by family
   */
  public void applyNode(Game g, Diagram d, Map<GenericPropertyFamily, FamilyValue> reassign) {
    if (d.getState().isCacheUpdate() && g == game) {
      cacheVersion = g.getVersion();
    }
    for (int pass = 0; pass < 2; pass++) {
      for (int ct = 0; ct < values.size(); ct++) {
        FamilyValue v = values.get(ct);
        FamilyDef fam = v.getFamily();
        if (((fam.getGroup() & 2) != 0) != (pass == 0)) {
          continue;
        }
        if (reassign != null && reassign.containsKey(fam)) {
          v = reassign.get(fam);
        }
        if (v != null) {
          v.applyValue(g, this, d);
        }
      }
    }
  }

  /** Remove the node specific (transient) content from the diagram before the next node. */
  public void clearNode(Game g, Diagram d) {
    for (int ct = 0; ct < values.size(); ct++) {
      values.get(ct).clearValue(g, this, d);
    }
  }

  /** Recompute the cached values (move numbers, ko, next colour) if the game changed since. */
  public void checkCache() {
    if (game != null && cacheVersion != game.getVersion() && getParent() != null) {
      game.updateCachedVariation(getParentVariation());
    }
  }

  /** Collect the board objects of this node.
   *  @param target receives all objects
   *  @param invisible if not null, receives the objects not shown on the board
   */
  public void getBoardObjects(Game g, Collection<BoardObject> target,
          Collection<BoardObject> invisible) {
    for (int ct = 0; ct < values.size(); ct++) {
      FamilyDef fam = values.get(ct).getFamily();
      if (fam instanceof BoardObjectSource) {
        ((BoardObjectSource)fam).getBoardObjects(g, this, target, invisible);
      }
    }
  }

  /** Collect all board objects of this node. */
  public void getAllBoardObjects(Game g, Collection<BoardObject> target) {
    getBoardObjects(g, target, null);
  }

  /** Get the variation containing this node. */
  public Variation getParentVariation() {
    return (Variation)getParent();
  }

  /** Get a variation branching after this node. */
  public Variation getVariationAt(int inx) {
    return (Variation)getChildAt(inx);
  }

  /** Get the number of variations which are alternatives to this node,
   *  i.e. the variations of the previous node. */
  public int getSiblingCount() {
    Location prev = getPrevious();
    return prev == null ? 0 : prev.getChildCount();
  }

  /** Get a variation which is an alternative to this node. */
  public Variation getSiblingAt(int inx) {
    return (Variation)getPrevious().getChildAt(inx);
  }

  /** Get the number of variations in the given order.
   *  @param sib true for sibling order (alternatives to this node),
   *  false for the variations branching after this node
   */
  public int getChildCount(boolean sib) {
    return sib ? getSiblingCount() : getChildCount();
  }

  /** Get a variation in the given order (see {@link #getChildCount(boolean)}). */
  public Location getChildAt(boolean sib, int inx) {
    return sib ? getSiblingAt(inx) : getChildAt(inx);
  }

  @Override
  public Location getLocationCopy() {
    return new Node(getDataClone());
  }
}
