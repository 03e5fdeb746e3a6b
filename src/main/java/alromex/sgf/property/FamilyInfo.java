package alromex.sgf.property;

import alromex.sgf.FamilyDef;
import alromex.sgf.FamilyValue;
import alromex.sgf.Game;
import alromex.sgf.GenericProperty;
import alromex.sgf.Node;
import alromex.sgf.parser.NodeDataContainer;

import java.util.Collections;

/**
 * The game information properties. Later repeats are moved by the parser
 * to the first game info node.
 */
public class FamilyInfo extends FamilyDef {

    static FamilyInfo info = new FamilyInfo();

    protected FamilyInfo() {
        for (String id : new String[] {"PB", "PW", "BR", "WR", "BT", "WT", "DT", "RE",
            "EV", "RO", "PC", "GN", "AN", "CP", "SO", "US", "ON", "OT", "RU"}) {
            addProp(new PropDef(id, this, 1, 1, 4));
        }
        addProp(new PropDef("KM", this, 1, 1, 2));
        addProp(new PropDef("TM", this, 1, 1, 2));
        addProp(new PropDef("HA", this, 1, 1, 1));
        addProp(new PropDef("GC", this, 1, 1, 8));
    }

    public static FamilyInfo getFamilyInfo() {
        return info;
    }

    @Override
    public int getGroup() {
        return 0x10;
    }

    @Override
    public void parseNode2SGF(Game game, Node node, NodeDataContainer data) {
        ValueInfo val = (ValueInfo) node.getFamilyValue(this);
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
        ValueInfo val = new ValueInfo();
        readTextValues(data, prop, val.getTextValues(), val.getLongValues(),
                Collections.singletonList("GC"));
        return val;
    }
}
