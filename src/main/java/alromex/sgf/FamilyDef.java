package alromex.sgf;

import alromex.sgf.parser.ElementaryValue;
import alromex.sgf.parser.GenericPropertyFamily;
import alromex.sgf.parser.NodeDataContainer;
import alromex.sgf.parser.PropertyParser;
import alromex.sgf.parser.PropertyValue;
import alromex.sgf.parser.type.BoardValue;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * A family of SGF properties. Each family is a singleton that reads its
 * properties of a node into one {@link FamilyValue} and writes them back.
 */
public abstract class FamilyDef implements GenericPropertyFamily, Serializable {

    private final transient ArrayList<GenericProperty> props = new ArrayList<GenericProperty>();

    protected FamilyDef() {
    }

    /** Copies of a game keep using the singleton. */
    protected Object readResolve() throws ObjectStreamException {
        return PropertyFactory.getFamily(getClass());
    }

    /** Group bits: 2 = setup, 4 = move, 8 = root only, 0x10 = game info. */
    public int getGroup() {
        return 0;
    }

    /** Move and setup values are shown in the game tree. */
    public boolean treeDataChanges() {
        return (getGroup() & 6) != 0;
    }

    /** The text or object shown for the value in the game tree, or null. */
    public Object getTreeMessage(FamilyValue val) {
        return null;
    }

    /** Adds the properties of the node's value of this family to data. */
    public abstract void parseNode2SGF(Game game, Node node, NodeDataContainer data);

    /** Reads the family's properties of data; null if there are none. */
    public abstract FamilyValue parseSGF2Node(Game game, Node node, NodeDataContainer data);

    /** Called after all values of the node are read. */
    public void postReadProcess(Game game, FamilyValue val) {
    }

    /** Defines a property of the family. */
    protected void addProp(GenericProperty prop) {
        props.add(prop);
        PropertyFactory.register(this, prop);
    }

    /** The property of this family with the bare id, or null. */
    public GenericProperty getProperty(String id) {
        for (GenericProperty p : props) {
            if (p.getSGFId().equals(id)) {
                return p;
            }
        }
        return null;
    }

    /**
     * One point value for each object of the list that belongs to the
     * property <code>id</code>.
     * @param list objects, may be null
     */
    public PropertyValue[] generateList(List<? extends BoardObject> list, String id) {
        if (list == null) {
            return null;
        }
        ArrayList<PropertyValue> res = new ArrayList<PropertyValue>();
        for (BoardObject o : list) {
            if (o.includeThis(id)) {
                res.add(PropertyValue.getPropertyValue(new BoardValue(o.getPosition())));
            }
        }
        return res.toArray(new PropertyValue[res.size()]);
    }

    /**
     * Like {@link #generateList}, with rectangles of points written as
     * <code>[aa:cc]</code>.
     */
    public PropertyValue[] generateEList(List<? extends BoardObject> list, String id) {
        if (list == null) {
            return null;
        }
        ArrayList<BoardPosition> pos = new ArrayList<BoardPosition>();
        for (BoardObject o : list) {
            if (o.includeThis(id)) {
                pos.add(o.getPosition());
            }
        }
        return compressList(pos);
    }

    /** Point values for the positions, rectangles joined. */
    protected PropertyValue[] compressList(Collection<BoardPosition> positions) {
        HashSet<BoardPosition> left = new HashSet<BoardPosition>();
        TreeSet<BoardPosition> order = new TreeSet<BoardPosition>((a, b) ->
                a.getY() != b.getY() ? a.getY() - b.getY() : a.getX() - b.getX());
        for (BoardPosition p : positions) {
            if (p != null && !p.isPass()) {
                left.add(p);
                order.add(p);
            }
        }
        ArrayList<PropertyValue> res = new ArrayList<PropertyValue>();
        for (BoardPosition p : order) {
            if (!left.contains(p)) {
                continue;
            }
            int x1 = p.getX();
            int y1 = p.getY();
            int x2 = x1;
            while (left.contains(BoardPosition.getPosition(x2 + 1, y1))) {
                x2++;
            }
            int y2 = y1;
            boolean full = true;
            while (full) {
                for (int x = x1; x <= x2 && full; x++) {
                    full = left.contains(BoardPosition.getPosition(x, y2 + 1));
                }
                if (full) {
                    y2++;
                }
            }
            for (int y = y1; y <= y2; y++) {
                for (int x = x1; x <= x2; x++) {
                    left.remove(BoardPosition.getPosition(x, y));
                }
            }
            if (x1 == x2 && y1 == y2) {
                res.add(PropertyValue.getPropertyValue(new BoardValue(p)));
            } else {
                res.add(PropertyValue.getPropertyValue(new BoardValue(p),
                        new BoardValue(BoardPosition.getPosition(x2, y2))));
            }
        }
        return res.toArray(new PropertyValue[res.size()]);
    }

    /**
     * The points of a list of point values; <code>[aa:cc]</code> gives all
     * points of the rectangle. Points off the board are kept, callers test
     * them.
     */
    public ArrayList<BoardPosition> parseEList(PropertyValue[] values) {
        ArrayList<BoardPosition> res = new ArrayList<BoardPosition>();
        if (values == null) {
            return res;
        }
        for (PropertyValue v : values) {
            ElementaryValue v1 = v.getValue1();
            if (v1 == null) {
                continue;
            }
            ElementaryValue v2 = v.getValueCount() == 2 ? v.getValue2() : null;
            if (v2 == null || v1.getLocationX() < 0 || v2.getLocationX() < 0) {
                res.add(BoardPosition.getPosition(v1.getLocationX(), v1.getLocationY()));
                continue;
            }
            int xl = Math.min(v1.getLocationX(), v2.getLocationX());
            int xh = Math.max(v1.getLocationX(), v2.getLocationX());
            int yl = Math.min(v1.getLocationY(), v2.getLocationY());
            int yh = Math.max(v1.getLocationY(), v2.getLocationY());
            for (int y = yl; y <= yh; y++) {
                for (int x = xl; x <= xh; x++) {
                    res.add(BoardPosition.getPosition(x, y));
                }
            }
        }
        return res;
    }

    /**
     * Writes text values keyed by property id; the value type follows the
     * property definition.
     * @param values may be null
     */
    protected void writeTextValues(Map<String, String> values, NodeDataContainer data) {
        if (values == null) {
            return;
        }
        PropertyParser pp = new PropertyParser();
        for (Map.Entry<String, String> ent : values.entrySet()) {
            GenericProperty p = getProperty(ent.getKey());
            if (p != null) {
                data.addProperty(p, PropertyValue.getPropertyValue(
                        pp.getElementary(p.getAllowedTypes(1, 0), ent.getValue())));
            }
        }
    }

    /**
     * Reads the first value of each property as text into
     * <code>text</code>, or into <code>longValues</code> for the ids listed
     * in <code>longIds</code>.
     */
    protected void readTextValues(NodeDataContainer data, GenericProperty[] props,
            Map<String, String> text, Map<String, String> longValues, List<String> longIds) {
        for (GenericProperty p : props) {
            PropertyValue[] pv = data.getProperty(p);
            ElementaryValue v = pv[0].getValue1();
            String s = v == null ? "" : v.getString();
            if (longIds.contains(p.getSGFId())) {
                longValues.put(p.getSGFId(), s);
            } else {
                text.put(p.getSGFId(), s);
            }
        }
    }
}
