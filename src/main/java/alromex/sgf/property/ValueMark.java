/*
 * Holds the marks of one node and moves them onto and off the diagram's board items. applyValue
 * adds every markup, dimming and label object to the item at its point, and clearValue removes the
 * same objects, so the two must be called in pairs on the same diagram to leave the board as it
 * was. Labels with no text also get an automatic label from the diagram while applied. merge
 * appends another value's three arrays; arrows and lines stay only as read data and never reach
 * the board.
 */
package alromex.sgf.property;

import alromex.sgf.BoardItem;
import alromex.sgf.BoardObject;
import alromex.sgf.BoardPosition;
import alromex.sgf.FamilyDef;
import alromex.sgf.FamilyValue;
import alromex.sgf.Game;
import alromex.sgf.Node;
import alromex.sgf.board.BoardDimming;
import alromex.sgf.board.BoardLabel;
import alromex.sgf.board.BoardMarkup;
import alromex.sgf.parser.PropertyValue;
import alromex.sgf.view.Diagram;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * The marks of a node: symbols, labels and dimmed points. They are shown
 * for this node only. Arrows and lines are kept as read, not shown.
 */
public class ValueMark extends FamilyValue {

    private BoardObjectArray<BoardMarkup> markup;
    private BoardObjectArray<BoardLabel> label;
    private BoardObjectArray<BoardDimming> dimming;
    private LinkedHashMap<String, PropertyValue[]> lines;

    public ValueMark() {
        super();
    }

    @Override
    public Object clone() {
        ValueMark val = (ValueMark) super.clone();
        val.markup = val.cloneArray(markup);
        val.label = val.cloneArray(label);
        val.dimming = val.cloneArray(dimming);
        // A new map, so puts on the clone leave the original's map alone; the PropertyValue arrays
        // inside are shared by both.
        val.lines = lines == null ? null : new LinkedHashMap<String, PropertyValue[]>(lines);
        return val;
    }

    @Override
    public FamilyDef getFamily() {
        return FamilyMark.getFamilyMark();
    }

    public BoardObjectArray<BoardMarkup> getMarkup() {
        return markup;
    }

    public void setMarkup(BoardObjectArray<BoardMarkup> m) {
        markup = replaceBoardObjectArray(markup, m);
    }

    public BoardObjectArray<BoardLabel> getLabel() {
        return label;
    }

    public void setLabel(BoardObjectArray<BoardLabel> l) {
        label = replaceBoardObjectArray(label, l);
    }

    public BoardObjectArray<BoardDimming> getDimming() {
        return dimming;
    }

    public void setDimming(BoardObjectArray<BoardDimming> d) {
        dimming = replaceBoardObjectArray(dimming, d);
    }

    /** Values of the arrow and line properties (AR, LN) by id, as read, or null. */
    public LinkedHashMap<String, PropertyValue[]> getLines() {
        return lines;
    }

    public void setLines(LinkedHashMap<String, PropertyValue[]> l) {
        lines = l;
    }

    @Override
    public boolean isEmpty() {
        // A null field and an empty one count the same: markup set to an empty array with all else
        // null still gives true.
        return (markup == null || markup.isEmpty()) && (label == null || label.isEmpty())
                && (dimming == null || dimming.isEmpty()) && (lines == null || lines.isEmpty());
    }

    /** Adds the marks of another value. */
    @Override
    public void merge(FamilyValue val) {
        super.merge(val);
        ValueMark mval = (ValueMark) val;
        // Empty arrays are made first through the setters so that mergeAdd has a target; merge
        // does not touch lines.
        if (markup == null && mval.markup != null) {
            setMarkup(new BoardObjectArray<BoardMarkup>());
        }
        if (label == null && mval.label != null) {
            setLabel(new BoardObjectArray<BoardLabel>());
        }
        if (dimming == null && mval.dimming != null) {
            setDimming(new BoardObjectArray<BoardDimming>());
        }
        mergeAdd(markup, mval.markup);
        mergeAdd(label, mval.label);
        mergeAdd(dimming, mval.dimming);
    }

    /** Puts the marks on the board; labels without text get automatic ones. */
    @Override
    public void applyValue(Game g, Node n, Diagram view) {
        BoardItem[][] items = view.getBoard();
        // Markup, dimming and labels are added in this order, so they sit in this order among each
        // item's objects.
        place(items, markup, true);
        place(items, dimming, true);
        place(items, label, true);
        // Only textless labels on the view's board get automatic text, which clearValue must take
        // back.
        if (label != null) {
            for (BoardLabel l : label) {
                if (l.getLabel() == null && l.getPosition().isBoard(view)) {
                    view.addAutomaticLabel(l.getPosition(), l);
                }
            }
        }
    }

    /** Removes the marks of this node from the board. */
    @Override
    public void clearValue(Game g, Node n, Diagram view) {
        BoardItem[][] items = view.getBoard();
        place(items, markup, false);
        place(items, dimming, false);
        place(items, label, false);
        if (label != null) {
            for (BoardLabel l : label) {
                // Every textless label is taken back here, without the on-board test that
                // applyValue uses.
                if (l.getLabel() == null) {
                    view.removeAutomaticLabel(l);
                }
            }
        }
    }

    /** Adds the objects to the items at their points, or removes them. */
    private static void place(BoardItem[][] items, List<? extends BoardObject> list, boolean add) {
        if (list == null) {
            return;
        }
        for (BoardObject o : list) {
            BoardPosition pos = o.getPosition();
            // Points that are null, off the board, or past the items array are skipped; with a 19
            // by 19 items array, x equal to 19 fails the first length test.
            if (pos != null && pos.isBoard() && pos.getX() < items.length
                    && pos.getY() < items[pos.getX()].length) {
                if (add) {
                    items[pos.getX()][pos.getY()].addBoardObject(o);
                } else {
                    items[pos.getX()][pos.getY()].removeBoardObject(o);
                }
            }
        }
    }
}
