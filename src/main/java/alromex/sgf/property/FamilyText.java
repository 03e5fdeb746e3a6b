package alromex.sgf.property;

import alromex.sgf.FamilyDef;
import alromex.sgf.FamilyValue;
import alromex.sgf.Game;
import alromex.sgf.GenericProperty;
import alromex.sgf.Node;
import alromex.sgf.parser.NodeDataContainer;

import java.util.Collections;
import java.util.List;

/**
 * A family of text properties read into a {@link ValueTextBase}: one
 * property as long value, the others as short values by property id.
 */
public abstract class FamilyText extends FamilyDef {

    /** Id of the long property. */
    private final List<String> longIds;

    /**
     * @param longId id of the long (multi-line) property
     */
    protected FamilyText(String longId) {
        longIds = Collections.singletonList(longId);
    }

    /** Return a new empty value of the family. */
    protected abstract ValueTextBase createValue();

    @Override
    public void parseNode2SGF(Game game, Node node, NodeDataContainer data) {
        ValueTextBase val = (ValueTextBase) node.getFamilyValue(this);
        if (val == null) {
            return;
        }
        writeTextValues(val.getTextValues(), data);
        writeTextValues(val.getLongValues(), data);
    }

    @Override
    public FamilyValue parseSGF2Node(Game game, Node node, NodeDataContainer data) {
        GenericProperty[] prop = data.getFamily(this);
        if (prop == null) {
            return null;
        }
        ValueTextBase val = createValue();
        readTextValues(data, prop, val.getTextValues(), val.getLongValues(), longIds);
        return val;
    }
}
