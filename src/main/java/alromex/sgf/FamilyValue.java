package alromex.sgf;

import alromex.sgf.property.BoardObjectArray;
import alromex.sgf.view.Diagram;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The value of one property family in a node. Values holding board objects
 * keep them in {@link BoardObjectArray}s that point back to the value.
 */
public abstract class FamilyValue implements Cloneable, Serializable {

    /** Order of the property ids in text value maps. */
    protected static Comparator<? super String> sorter = Comparator.<String>naturalOrder();

    private Node node;
    private byte warningType;

    protected FamilyValue() {
    }

    /** A copy; subclasses copy their contents deeply. */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }

    /** The family of this value. */
    public abstract FamilyDef getFamily();

    /** The node holding this value, or null. */
    public Node getNode() {
        return node;
    }

    /** Set by the node when the value is stored in it. */
    public void setNode(Node node) {
        this.node = node;
    }

    /** Whether the value holds nothing to keep. */
    public boolean isEmpty() {
        return false;
    }

    /** Long text values by property id, or null. */
    public SortedMap<String, String> getLongValues() {
        return null;
    }

    /** Short text values by property id, or null. */
    public SortedMap<String, String> getTextValues() {
        return null;
    }

    /** Adds the contents of another value of the same family. */
    public void merge(FamilyValue val) {
    }

    /** Shows the value on the diagram. */
    public void applyValue(Game game, Node node, Diagram view) {
    }

    /** Takes back what applyValue did, where needed. */
    public void clearValue(Game game, Node node, Diagram view) {
    }

    /** Records the warning found when the move numbers are cached: 0 = none,
     *  1 = same colour twice, 2 = occupied point. */
    protected void setWarningType(int type) {
        warningType = (byte) type;
    }

    /** Brings the cached data of the node up to date. */
    protected void checkCache() {
        if (node != null) {
            node.checkCache();
        }
    }

    /** A copy of the map, or null. */
    protected TreeMap<String, String> cloneMap(TreeMap<String, String> map) {
        return map == null ? null : new TreeMap<String, String>(map);
    }

    /** A copy of the array with copies of its objects, owned by this value. */
    protected <T extends BoardObject> BoardObjectArray<T> cloneArray(BoardObjectArray<T> arr) {
        if (arr == null) {
            return null;
        }
        BoardObjectArray<T> res = new BoardObjectArray<T>();
        for (T o : arr) {
            @SuppressWarnings("unchecked")
            T c = (T) o.clone();
            c.setFamilyValue(null);
            res.add(c);
        }
        return adopt(res);
    }

    /**
     * Releases the objects of <code>old</code> and makes this value the owner
     * of <code>neu</code>.
     * @return the array to store
     */
    protected <T extends BoardObject> BoardObjectArray<T> replaceBoardObjectArray(
            BoardObjectArray<T> old, BoardObjectArray<T> neu) {
        if (old != null && old != neu) {
            for (T o : old) {
                if (o.getFamilyValue() == this) {
                    o.setFamilyValue(null);
                }
            }
            old.setParent(null);
        }
        return adopt(neu);
    }

    private <T extends BoardObject> BoardObjectArray<T> adopt(BoardObjectArray<T> arr) {
        if (arr == null) {
            return null;
        }
        if (arr.getParent() != this) {
            for (T o : arr) {
                if (o.getFamilyValue() != null && o.getFamilyValue() != this) {
                    o.setFamilyValue(null);
                }
            }
            arr.setParent(this);
        }
        for (T o : arr) {
            o.setFamilyValue(this);
        }
        return arr;
    }

    /**
     * Adds copies of the objects of <code>add</code> to <code>target</code>.
     * @return target, or null if it is null
     */
    protected <T extends BoardObject> BoardObjectArray<T> mergeAdd(
            BoardObjectArray<T> target, BoardObjectArray<T> add) {
        if (target == null || add == null) {
            return target;
        }
        for (T o : add) {
            @SuppressWarnings("unchecked")
            T c = (T) o.clone();
            c.setFamilyValue(null);
            target.add(c);
            c.setFamilyValue(this);
        }
        return target;
    }

    /**
     * Keeps in <code>target</code> only the objects whose position is also
     * in <code>other</code>.
     * @return target
     */
    protected <T extends BoardObject> BoardObjectArray<T> mergeRetain(
            BoardObjectArray<T> target, BoardObjectArray<T> other) {
        if (target == null || other == null) {
            return target;
        }
        HashSet<BoardPosition> keep = new HashSet<BoardPosition>();
        for (T o : other) {
            keep.add(o.getPosition());
        }
        ArrayList<T> drop = new ArrayList<T>();
        for (T o : target) {
            if (!keep.contains(o.getPosition())) {
                drop.add(o);
            }
        }
        target.removeAll(drop);
        return target;
    }
}
