package alromex.sgf.property;

import alromex.sgf.FamilyDef;
import alromex.sgf.Game;
import alromex.sgf.Node;
import alromex.sgf.view.Diagram;
import alromex.sgf.view.State;
import alromex.sgf.view.TextComment;

/**
 * The game information of a node: players, result, date and so on, by
 * property id. The game comment (GC) is a long value.
 */
public class ValueInfo extends ValueTextBase {

    public ValueInfo() {
        super(true);
    }

    @Override
    public FamilyDef getFamily() {
        return FamilyInfo.getFamilyInfo();
    }

    @Override
    public boolean isEmpty() {
        return getTextValues().isEmpty() && getLongValues().isEmpty();
    }

    /** The black player with rank, "" if unknown. */
    public String getBlackPlayer() {
        return player("PB", "BR");
    }

    /** The white player with rank, "" if unknown. */
    public String getWhitePlayer() {
        return player("PW", "WR");
    }

    private String player(String name, String rank) {
        String n = getTextValues().get(name);
        String r = getTextValues().get(rank);
        if (n == null) {
            n = "";
        }
        if (r != null && r.length() > 0) {
            n = n.length() > 0 ? n + " " + r : r;
        }
        return n;
    }

    /** The date of the game, or null. */
    public GameDate getDate() {
        String dt = getTextValues().get("DT");
        if (dt == null || dt.trim().length() == 0) {
            return null;
        }
        return new GameDate(dt);
    }

    /** Makes the node the game info node of the diagram and, when comments
     *  are collected, adds the value to them. */
    @Override
    public void applyValue(Game g, Node n, Diagram view) {
        view.setGameInfoNode(n);
        State state = view.getState();
        if (state.isCollectComment() && state.isInDiagram()) {
            view.addComment(new TextComment(view, n, this));
        }
    }
}
