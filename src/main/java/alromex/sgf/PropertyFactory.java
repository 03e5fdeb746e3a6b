/*
 * Maps SGF property ids to property objects and keeps the list of families that registered them.
 * Loading the known families in the static block fills the map through register. getProperty falls
 * back to an UnknownFamily that defines a new property for any other id. That family reads such
 * properties into an UnknownValue keyed by id and writes them back unchanged, so properties the
 * program does not understand are carried through a read and a write. Every shared method is
 * synchronized on the class, so registration and lookup use one lock.
 */
package alromex.sgf;

import alromex.sgf.parser.NodeDataContainer;
import alromex.sgf.parser.PropertyValue;
import alromex.sgf.property.FamilyComment;
import alromex.sgf.property.FamilyFigure;
import alromex.sgf.property.FamilyInfo;
import alromex.sgf.property.FamilyMark;
import alromex.sgf.property.FamilyMove;
import alromex.sgf.property.FamilyRoot;
import alromex.sgf.property.FamilySetup;
import alromex.sgf.property.FamilyTerritory;
import alromex.sgf.property.FamilyTime;
import alromex.sgf.property.PropDef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The registry of all SGF properties by id. Unknown ids get a property of a
 * family that keeps their values unchanged.
 */
public final class PropertyFactory {

    /**
     * Keyed by SGF id; registering a second property with the same id replaces the first.
     */
    private static final HashMap<String, GenericProperty> properties =
            new HashMap<String, GenericProperty>();
    /**
     * Each family appears once, in the order of its first registered property.
     */
    private static final ArrayList<FamilyDef> families = new ArrayList<FamilyDef>();
    private static final UnknownFamily unknown = new UnknownFamily();

    static {
        // Loading the families registers their properties
        FamilyRoot.getFamilyRoot();
        FamilyInfo.getFamilyInfo();
        FamilySetup.getFamilySetup();
        FamilyMove.getFamilyMove();
        FamilyTime.getFamilyTime();
        FamilyComment.getFamilyComment();
        FamilyMark.getFamilyMark();
        FamilyTerritory.getFamilyTerritory();
        FamilyFigure.getFamilyFigure();
    }

    private PropertyFactory() {
    }

    static synchronized void register(FamilyDef family, GenericProperty prop) {
        // A family registers many properties, so it is added only on the first one.
        if (!families.contains(family)) {
            families.add(family);
        }
        properties.put(prop.getSGFId(), prop);
    }

    /**
     * The property with the id; an unknown id gives a new property whose
     * values are kept as they are.
     */
    public static synchronized GenericProperty getProperty(String id) {
        GenericProperty prop = properties.get(id);
        if (prop == null) {
            // A miss defines a new property instead of returning null, so callers always get a
            // property back.
            prop = unknown.define(id);
        }
        return prop;
    }

    static synchronized FamilyDef getFamily(Class<?> cls) {
        // The unknown family is answered directly, before the registered families are searched.
        if (cls == UnknownFamily.class) {
            return unknown;
        }
        for (FamilyDef f : families) {
            // Only an exact class match counts; a subclass of cls is not returned.
            if (f.getClass() == cls) {
                return f;
            }
        }
        return null;
    }

    /** The family of properties the program does not know. */
    private static final class UnknownFamily extends FamilyDef {

        GenericProperty define(String id) {
            PropDef prop = new PropDef(id, this, 0, 2, 8);
            addProp(prop);
            return prop;
        }

        @Override
        public void parseNode2SGF(Game game, Node node, NodeDataContainer data) {
            UnknownValue val = (UnknownValue) node.getFamilyValue(this);
            if (val == null) {
                return;
            }
            // Entries come out in the order they were read, because values is a LinkedHashMap;
            // each id is resolved again through getProperty.
            for (Map.Entry<String, PropertyValue[]> ent : val.values.entrySet()) {
                data.addProperty(getProperty(ent.getKey()), ent.getValue());
            }
        }

        @Override
        public FamilyValue parseSGF2Node(Game game, Node node, NodeDataContainer data) {
            // A null result means the node holds no property of this family.
            GenericProperty[] prop = data.getFamily(this);
            if (prop == null) {
                return null;
            }
            UnknownValue val = new UnknownValue();
            for (GenericProperty p : prop) {
                val.values.put(p.getSGFId(), data.getProperty(p));
            }
            return val;
        }
    }

    /** Values of unknown properties by id, as read. */
    private static final class UnknownValue extends FamilyValue {

        private LinkedHashMap<String, PropertyValue[]> values =
                new LinkedHashMap<String, PropertyValue[]>();

        @Override
        public Object clone() {
            UnknownValue val = (UnknownValue) super.clone();
            // The map is copied so the clone's map can change apart from this one; the
            // PropertyValue arrays are shared by both.
            val.values = new LinkedHashMap<String, PropertyValue[]>(values);
            return val;
        }

        @Override
        public FamilyDef getFamily() {
            return unknown;
        }

        @Override
        public boolean isEmpty() {
            return values.isEmpty();
        }

        @Override
        public void merge(FamilyValue val) {
            for (Map.Entry<String, PropertyValue[]> ent : ((UnknownValue) val).values.entrySet()) {
                // For an id present in both values, the existing entry is kept; entries from val
                // are added only for new ids.
                values.putIfAbsent(ent.getKey(), ent.getValue());
            }
        }
    }
}
