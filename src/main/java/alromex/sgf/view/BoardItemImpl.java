/*
 * Holds what one point of a diagram board shows: at most one object of each kind (stone setup,
 * label, markup, territory, dimming), plus a generated label, a flag for showing the stone's move
 * number and attribute bits. addBoardObject puts an object into the slot for its type and replaces
 * any earlier one there. removeBoardObject and hasBoardObject match by reference against every
 * slot. hasContent and hasText tell whether anything is drawn at the point.
 */
package alromex.sgf.view;

import alromex.sgf.BoardItem;
import alromex.sgf.BoardObject;
import alromex.sgf.board.BoardDimming;
import alromex.sgf.board.BoardLabel;
import alromex.sgf.board.BoardMarkup;
import alromex.sgf.board.BoardSetup;
import alromex.sgf.board.BoardTerritory;

/**
 * Content of one point of a diagram board. A new or cleared item is
 * viewed (attribute bit 2). Items compare by identity.
 */
public class BoardItemImpl implements BoardItem {
    /**
     * Bit 2 of attributes. A new item and clearItem set attributes to exactly this value, so both
     * count as viewed and every other bit is off.
     */
    private static final short VIEWED = 2;
    private BoardSetup stone;
    private boolean viewStoneNumber;
    private BoardLabel label;
    private BoardMarkup symbol;
    private BoardTerritory territory;
    private BoardDimming dimming;
    private String autoLabel;
    private short attributes = VIEWED;

    public BoardSetup getStone() {
        return stone;
    }

    public void setStone(BoardSetup stone) {
        this.stone = stone;
    }

    public boolean isViewStoneNumber() {
        return viewStoneNumber;
    }

    public void setViewStoneNumber(boolean view) {
        viewStoneNumber = view;
    }

    public BoardLabel getLabel() {
        return label;
    }

    public BoardMarkup getSymbol() {
        return symbol;
    }

    public BoardTerritory getTerritory() {
        return territory;
    }

    public BoardDimming getDimming() {
        return dimming;
    }

    public String getAutoLabel() {
        return autoLabel;
    }

    public void setAutoLabel(String label) {
        autoLabel = label;
    }

    public short getAttributes() {
        return attributes;
    }

    public void setAttributes(short attr) {
        attributes = attr;
    }

    public boolean isViewed() {
        return (attributes & VIEWED) != 0;
    }

    public boolean isDimmed() {
        return dimming != null;
    }

    public boolean hasContent() {
        return stone != null || symbol != null || hasText();
    }

    public boolean hasText() {
        // A stone adds text only while its number is shown, and a label counts only if it carries
        // non-null text.
        return autoLabel != null || (label != null && label.getLabel() != null)
                || (stone != null && viewStoneNumber);
    }

    public void clearItem() {
        stone = null;
        viewStoneNumber = false;
        label = null;
        symbol = null;
        territory = null;
        dimming = null;
        autoLabel = null;
        attributes = VIEWED;
    }

    public void addBoardObject(BoardObject obj) {
        // Objects of any other type are ignored; a later object of the same type replaces the
        // earlier one.
        if (obj instanceof BoardSetup) {
            stone = (BoardSetup) obj;
        } else if (obj instanceof BoardLabel) {
            label = (BoardLabel) obj;
            // An explicit label replaces the generated one, so the generated label is dropped.
            autoLabel = null;
        } else if (obj instanceof BoardMarkup) {
            symbol = (BoardMarkup) obj;
        } else if (obj instanceof BoardTerritory) {
            territory = (BoardTerritory) obj;
        } else if (obj instanceof BoardDimming) {
            dimming = (BoardDimming) obj;
        }
    }

    public void removeBoardObject(BoardObject obj) {
        if (obj == null)
            return;
        // Each slot is tested on its own, by reference. Removing the stone also drops the number
        // flag, since there is no stone left to number.
        if (stone == obj) {
            stone = null;
            viewStoneNumber = false;
        }
        if (label == obj) {
            label = null;
            // The generated label goes with the removed label, as in addBoardObject.
            autoLabel = null;
        }
        if (symbol == obj)
            symbol = null;
        if (territory == obj)
            territory = null;
        if (dimming == obj)
            dimming = null;
    }

    public boolean hasBoardObject(BoardObject obj) {
        return obj != null && (stone == obj || label == obj || symbol == obj
                || territory == obj || dimming == obj);
    }
}
