/*
 * Defines the game information family. Most ids are short text values, KM, TM and HA take other
 * type bits, and GC is the long value whose type 8 allows line breaks. The FamilyText reading puts
 * them into a ValueInfo.
 */
package alromex.sgf.property;

/**
 * The game information properties. Later repeats are moved by the parser
 * to the first game info node.
 */
public class FamilyInfo extends FamilyText {

    static FamilyInfo info = new FamilyInfo();

    protected FamilyInfo() {
        super("GC");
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
        // Group bit 0x10 sets this family apart from the root (8) and time (4) groups.
        return 0x10;
    }

    @Override
    protected ValueTextBase createValue() {
        return new ValueInfo();
    }
}
