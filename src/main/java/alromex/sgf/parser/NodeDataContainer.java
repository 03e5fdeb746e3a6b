package alromex.sgf.parser;

import alromex.sgf.FamilyDef;
import alromex.sgf.Game;
import alromex.sgf.GenericProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The raw properties of one SGF node in reading order, linked to the next
 * node and to the variations branching before the next node: the first
 * child and its siblings are alternatives to the next container.
 */
public class NodeDataContainer implements Serializable {

    private final int startLine;
    private final LinkedHashMap<GenericProperty, PropertyValue[]> props =
            new LinkedHashMap<GenericProperty, PropertyValue[]>();
    private NodeDataContainer nextContainer;
    private NodeDataContainer firstChild;
    private NodeDataContainer sibling;
    private boolean converted;

    /** @param startLine line of the node in the file, 0 if not read from SGF */
    public NodeDataContainer(int startLine) {
        this.startLine = startLine;
    }

    public int getStartLine() {
        return startLine;
    }

    /** Appends one value to the property. */
    public void addProperty(GenericProperty prop, PropertyValue val) {
        addProperty(prop, new PropertyValue[] {val});
    }

    /** Appends values to the property; null or empty arrays are ignored. */
    public void addProperty(GenericProperty prop, PropertyValue[] val) {
        if (val == null || val.length == 0) {
            return;
        }
        PropertyValue[] old = props.get(prop);
        if (old == null) {
            props.put(prop, val.clone());
        } else {
            PropertyValue[] all = new PropertyValue[old.length + val.length];
            System.arraycopy(old, 0, all, 0, old.length);
            System.arraycopy(val, 0, all, old.length, val.length);
            props.put(prop, all);
        }
    }

    /** The values of the property, or null if it is absent. */
    public PropertyValue[] getProperty(GenericProperty prop) {
        return props.get(prop);
    }

    public boolean isPropertyPresent(GenericProperty prop) {
        return props.containsKey(prop);
    }

    /** Iterates the present properties (GenericProperty) in reading order. */
    public Iterator getPropertyIterator() {
        return props.keySet().iterator();
    }

    /** The present properties of the family, or null if there are none. */
    public GenericProperty[] getFamily(FamilyDef family) {
        ArrayList<GenericProperty> res = new ArrayList<GenericProperty>();
        for (GenericProperty p : props.keySet()) {
            if (p.getPropertyFamily() == family) {
                res.add(p);
            }
        }
        return res.isEmpty() ? null : res.toArray(new GenericProperty[res.size()]);
    }

    /** The OR of the group bits of the families present. */
    public int getGroupFlags() {
        int flags = 0;
        for (GenericProperty p : props.keySet()) {
            flags |= p.getPropertyFamily().getGroup();
        }
        return flags;
    }

    public NodeDataContainer getNextContainer() {
        return nextContainer;
    }

    public void setNextContainer(NodeDataContainer next) {
        nextContainer = next;
    }

    public NodeDataContainer getFirstChild() {
        return firstChild;
    }

    public void setFirstChild(NodeDataContainer child) {
        firstChild = child;
    }

    public NodeDataContainer getSibling() {
        return sibling;
    }

    public void setSibling(NodeDataContainer sibling) {
        this.sibling = sibling;
    }

    /** Number of variations: the length of the first child - sibling chain. */
    public int getChildCount() {
        int count = 0;
        for (NodeDataContainer c = firstChild; c != null; c = c.sibling) {
            count++;
        }
        return count;
    }

    /**
     * Decodes the text values, read as 8 bit characters, with the character
     * set of the game. Done once per container.
     */
    public void doInputConversion(Game game) {
        if (converted) {
            return;
        }
        converted = true;
        GameIOConfig conf = game.getConfig();
        for (Map.Entry<GenericProperty, PropertyValue[]> ent : props.entrySet()) {
            for (PropertyValue v : ent.getValue()) {
                if (v.getValue1() != null) {
                    v.getValue1().decode(conf);
                }
                if (v.getValue2() != null) {
                    v.getValue2().decode(conf);
                }
            }
        }
    }
}
