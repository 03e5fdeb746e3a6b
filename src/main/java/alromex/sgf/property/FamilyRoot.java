package alromex.sgf.property;

import alromex.sgf.FamilyDef;
import alromex.sgf.FamilyValue;
import alromex.sgf.Game;
import alromex.sgf.GenericProperty;
import alromex.sgf.Node;
import alromex.sgf.SGFConfig;
import alromex.sgf.SGFSettings;
import alromex.sgf.parser.NodeDataContainer;
import alromex.sgf.parser.PropertyValue;
import alromex.sgf.parser.type.CharValue;
import alromex.sgf.parser.type.IntValue;

/**
 * The properties of the root node only: file format, game, board size,
 * character set, application and variation style. They make the game
 * itself, not a node value.
 */
public class FamilyRoot extends FamilyDef {

    static FamilyRoot root = new FamilyRoot();

    protected FamilyRoot() {
        addProp(new PropDef("FF", this, 1, 1, 1));
        addProp(new PropDef("GM", this, 1, 1, 1));
        addProp(new PropDef("SZ", this, 1, 2, 1));
        addProp(new PropDef("CA", this, 1, 1, 4));
        addProp(new PropDef("AP", this, 1, 2, 4));
        addProp(new PropDef("ST", this, 1, 1, 1));
    }

    public static FamilyRoot getFamilyRoot() {
        return root;
    }

    @Override
    public int getGroup() {
        return 8;
    }

    /**
     * Creates the game of a root container: board size from SZ (19 if
     * missing), character set from CA or <code>defCharset</code> unless the
     * settings force theirs, variation style from ST.
     * @param defCharset character set when CA is missing, may be null
     */
    public Game getGame(NodeDataContainer data, String defCharset) {
        int x = 19;
        int y = 19;
        PropertyValue[] sz = data.getProperty(getProperty("SZ"));
        if (sz != null && sz[0].getValueCount() > 0) {
            try {
                x = Integer.parseInt(sz[0].getValue1().getString());
                y = sz[0].getValueCount() == 2 ? Integer.parseInt(sz[0].getValue2().getString()) : x;
            } catch (NumberFormatException e) {
                x = 19;
                y = 19;
            }
            if (x < 1 || y < 1 || x > 52 || y > 52) {
                x = 19;
                y = 19;
            }
        }
        Game game = new Game(x, y, getSGFConfig(data));
        SGFSettings set = SGFSettings.getSGFSettings();
        String cs = getText(data, "CA");
        if (cs == null || cs.length() == 0) {
            cs = defCharset;
        }
        if (set.isForceCharacterSet()) {
            cs = set.getCharacterSet();
        }
        if (cs != null && cs.length() > 0) {
            game.getConfig().setCharacterSet(cs);
        }
        String st = getText(data, "ST");
        if (st != null) {
            try {
                game.setVariationStyle(Integer.parseInt(st));
            } catch (NumberFormatException e) {
                // keep the default style
            }
        }
        return game;
    }

    /** Read options for the data: the settings' CGoban option, and whether
     *  the data was written by CGoban (AP). */
    public SGFConfig getSGFConfig(NodeDataContainer data) {
        SGFConfig conf = new SGFConfig();
        conf.setIgnoreCGobanCircle(SGFSettings.getSGFSettings().getIgnoreCGobanCircle());
        String ap = getText(data, "AP");
        conf.setCGobanFile(ap != null && ap.toLowerCase().startsWith("cgoban"));
        return conf;
    }

    private String getText(NodeDataContainer data, String id) {
        PropertyValue[] val = data.getProperty(getProperty(id));
        if (val == null || val[0].getValue1() == null) {
            return null;
        }
        return val[0].getValue1().getString().trim();
    }

    /** Writes the root properties of the game. */
    @Override
    public void parseNode2SGF(Game game, Node node, NodeDataContainer data) {
        data.addProperty(getProperty("FF"), PropertyValue.getPropertyValue(new IntValue("4")));
        data.addProperty(getProperty("GM"), PropertyValue.getPropertyValue(new IntValue("1")));
        String cs = game.getConfig().getCharacterSet();
        if (cs != null && cs.length() > 0) {
            data.addProperty(getProperty("CA"), PropertyValue.getPropertyValue(new CharValue(cs)));
        }
        data.addProperty(getProperty("AP"), PropertyValue.getPropertyValue(new CharValue("AlroMex")));
        data.addProperty(getProperty("ST"), PropertyValue.getPropertyValue(
                new IntValue(Integer.toString(game.getVariationStyle()))));
        IntValue sx = new IntValue(Integer.toString(game.getXSize()));
        PropertyValue sz = game.getXSize() == game.getYSize() ? PropertyValue.getPropertyValue(sx)
                : PropertyValue.getPropertyValue(sx, new IntValue(Integer.toString(game.getYSize())));
        data.addProperty(getProperty("SZ"), sz);
    }

    /** Root properties are read by {@link #getGame}; nodes get no value. */
    @Override
    public FamilyValue parseSGF2Node(Game game, Node node, NodeDataContainer data) {
        return null;
    }
}
