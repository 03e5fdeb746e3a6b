/*
 * Maps the BL, WL, OB and OW properties of a node to a ValueTime and back. Reading takes the first
 * value of each present property and parses it as a Double or Integer, dropping text that does not
 * parse. A node with nothing usable left yields null. Writing emits only the parts that are set,
 * with seconds in plain decimal form.
 */
package alromex.sgf.property;

import alromex.sgf.FamilyDef;
import alromex.sgf.FamilyValue;
import alromex.sgf.Game;
import alromex.sgf.GenericProperty;
import alromex.sgf.Node;
import alromex.sgf.parser.ElementaryValue;
import alromex.sgf.parser.NodeDataContainer;
import alromex.sgf.parser.PropertyValue;
import alromex.sgf.parser.type.FloatValue;
import alromex.sgf.parser.type.IntValue;

import java.math.BigDecimal;

/**
 * The timing properties of a move: BL, WL (seconds left) and OB, OW
 * (stones or periods left). They belong to the move part of a node.
 */
public class FamilyTime extends FamilyDef {

    /**
     * Single shared instance, returned by getFamilyTime and by ValueTime.getFamily.
     */
    static FamilyTime time = new FamilyTime();

    protected FamilyTime() {
        // Seconds use type bit 2 and period counts use bit 1; each property takes exactly one
        // value per bracket.
        addProp(new PropDef("BL", this, 1, 1, 2));
        addProp(new PropDef("WL", this, 1, 1, 2));
        addProp(new PropDef("OB", this, 1, 1, 1));
        addProp(new PropDef("OW", this, 1, 1, 1));
    }

    public static FamilyTime getFamilyTime() {
        return time;
    }

    @Override
    public int getGroup() {
        return 4;
    }

    /** Time values do not show in the game tree. */
    @Override
    public boolean treeDataChanges() {
        return false;
    }

    @Override
    public void parseNode2SGF(Game game, Node node, NodeDataContainer data) {
        ValueTime val = (ValueTime) node.getFamilyValue(this);
        if (val == null) {
            return;
        }
        // Parts are added in the order BL, OB, WL, OW; parts that are null are not written.
        if (val.getBlackLeft() != null) {
            data.addProperty(getProperty("BL"), real(val.getBlackLeft()));
        }
        if (val.getBlackPeriod() != null) {
            data.addProperty(getProperty("OB"),
                    PropertyValue.getPropertyValue(new IntValue(val.getBlackPeriod().toString())));
        }
        if (val.getWhiteLeft() != null) {
            data.addProperty(getProperty("WL"), real(val.getWhiteLeft()));
        }
        if (val.getWhitePeriod() != null) {
            data.addProperty(getProperty("OW"),
                    PropertyValue.getPropertyValue(new IntValue(val.getWhitePeriod().toString())));
        }
    }

    private static PropertyValue real(Double d) {
        // Gives the shortest plain form, with no exponent: 30.0 becomes "30" (not "3E+1"), and
        // 12.50 becomes "12.5".
        String s = BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
        return PropertyValue.getPropertyValue(new FloatValue(s));
    }

    @Override
    public FamilyValue parseSGF2Node(Game game, Node node, NodeDataContainer data) {
        GenericProperty[] prop = data.getFamily(this);
        if (prop == null) {
            return null;
        }
        ValueTime val = new ValueTime();
        for (GenericProperty p : prop) {
            // Only the first value of the first bracket is read; any repeats are ignored.
            ElementaryValue v = data.getProperty(p)[0].getValue1();
            String id = p.getSGFId();
            try {
                if (id.equals("BL")) {
                    val.setBlackLeft(Double.valueOf(v.getString()));
                } else if (id.equals("WL")) {
                    val.setWhiteLeft(Double.valueOf(v.getString()));
                } else if (id.equals("OB")) {
                    val.setBlackPeriod(Integer.valueOf(v.getString()));
                } else if (id.equals("OW")) {
                    val.setWhitePeriod(Integer.valueOf(v.getString()));
                }
            } catch (NumberFormatException e) {
                // a value that is no number is dropped
            }
        }
        // Returning null keeps a node whose time values were all unparsable from getting an empty
        // time value.
        return val.isEmpty() ? null : val;
    }
}
