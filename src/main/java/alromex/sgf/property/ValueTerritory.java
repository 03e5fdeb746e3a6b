/*
 * Holds the territory marks of a node as board objects. Applying the node adds them to the
 * diagram's board items, and clearing it removes the same objects. Merging adds the other value's
 * points and first creates an array when this value has none.
 */
package alromex.sgf.property;

import alromex.sgf.BoardItem;
import alromex.sgf.BoardPosition;
import alromex.sgf.FamilyDef;
import alromex.sgf.FamilyValue;
import alromex.sgf.Game;
import alromex.sgf.Node;
import alromex.sgf.board.BoardTerritory;
import alromex.sgf.view.Diagram;

/**
 * The territory points of a node (TB, TW), shown for this node only.
 */
public class ValueTerritory extends FamilyValue {

    private BoardObjectArray<BoardTerritory> territory;

    @Override
    public Object clone() {
        ValueTerritory val = (ValueTerritory) super.clone();
        // The array goes through cloneArray rather than staying shared with the shallow
        // super.clone copy.
        val.territory = val.cloneArray(territory);
        return val;
    }

    @Override
    public FamilyDef getFamily() {
        return FamilyTerritory.getFamilyTerritory();
    }

    public BoardObjectArray<BoardTerritory> getTerritory() {
        return territory;
    }

    public void setTerritory(BoardObjectArray<BoardTerritory> t) {
        territory = replaceBoardObjectArray(territory, t);
    }

    @Override
    public boolean isEmpty() {
        return territory == null || territory.isEmpty();
    }

    /** Adds the territory points of another value. */
    @Override
    public void merge(FamilyValue val) {
        super.merge(val);
        ValueTerritory tval = (ValueTerritory) val;
        // A value without an array gets an empty one first, so the other value's points have a
        // target.
        if (territory == null && tval.territory != null) {
            setTerritory(new BoardObjectArray<BoardTerritory>());
        }
        mergeAdd(territory, tval.territory);
    }

    @Override
    public void applyValue(Game g, Node n, Diagram view) {
        place(view, true);
    }

    @Override
    public void clearValue(Game g, Node n, Diagram view) {
        place(view, false);
    }

    /** Adds the territory points to the board items of the view, or removes them. */
    private void place(Diagram view, boolean add) {
        if (territory == null) {
            return;
        }
        // Board items are indexed by x first, then y.
        BoardItem[][] items = view.getBoard();
        for (BoardTerritory t : territory) {
            BoardPosition pos = t.getPosition();
            // Positions off this diagram's board, or missing, are skipped, which keeps the array
            // indexes within the board items.
            if (pos != null && pos.isBoard(view)) {
                if (add) {
                    items[pos.getX()][pos.getY()].addBoardObject(t);
                } else {
                    items[pos.getX()][pos.getY()].removeBoardObject(t);
                }
            }
        }
    }
}
