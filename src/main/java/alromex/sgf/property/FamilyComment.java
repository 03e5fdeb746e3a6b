package alromex.sgf.property;

import alromex.sgf.FamilyDef;
import alromex.sgf.Game;
import alromex.sgf.Node;
import alromex.sgf.view.Diagram;
import alromex.sgf.view.State;
import alromex.sgf.view.TextComment;

/**
 * The comment of a node (C, a long value), its name (N) and the position
 * annotations GB, GW, DM, UC, HO and V.
 */
public class FamilyComment extends FamilyText {

    static FamilyComment comment = new FamilyComment();

    protected FamilyComment() {
        super("C");
        addProp(new PropDef("C", this, 1, 1, 8));
        addProp(new PropDef("N", this, 1, 1, 4));
        for (String id : new String[] {"GB", "GW", "DM", "UC", "HO"}) {
            addProp(new PropDef(id, this, 1, 1, 1));
        }
        addProp(new PropDef("V", this, 1, 1, 2));
    }

    public static FamilyComment getFamilyComment() {
        return comment;
    }

    @Override
    protected ValueTextBase createValue() {
        return new ValueComment();
    }

    /**
     * The comment value of a node: C as long value, the others as short
     * values by property id.
     */
    public static class ValueComment extends ValueTextBase {

        public ValueComment() {
            super(true);
        }

        @Override
        public FamilyDef getFamily() {
            return FamilyComment.getFamilyComment();
        }

        /** Empty when no value has any text. */
        @Override
        public boolean isEmpty() {
            for (String s : getTextValues().values()) {
                if (s.trim().length() > 0) {
                    return false;
                }
            }
            for (String s : getLongValues().values()) {
                if (s.trim().length() > 0) {
                    return false;
                }
            }
            return true;
        }

        /** Adds the comment to the diagram's comments when they are collected. */
        @Override
        public void applyValue(Game g, Node n, Diagram view) {
            State state = view.getState();
            if (state.isCollectComment() && state.isInDiagram() && !isEmpty()) {
                view.addComment(new TextComment(view, n, this));
            }
        }
    }
}
