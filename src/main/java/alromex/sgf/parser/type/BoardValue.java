package alromex.sgf.parser.type;

import alromex.sgf.BoardPosition;
import alromex.sgf.GameConf;
import alromex.sgf.parser.ElementaryValue;

/**
 * SGF point value. Read values keep their letters ("a" to "z", then "A" to
 * "Z"); whether they lie on the board is decided with the board size, so
 * "tt" is a pass on boards up to 19 lines.
 */
public class BoardValue extends ElementaryValue {

    private final int x;
    private final int y;

    /**
     * Reads the letters of a point.
     * @param raw two letters, an empty text is a pass
     * @param conf board context; not needed, the size is checked later
     */
    public BoardValue(String raw, GameConf conf) {
        String v = raw == null ? "" : raw.trim();
        if (v.length() == 2) {
            x = coordinate(v.charAt(0));
            y = coordinate(v.charAt(1));
        } else {
            x = -1;
            y = -1;
        }
    }

    /** A point from a board position; a pass gives an empty value. */
    public BoardValue(BoardPosition pos) {
        if (pos == null || pos.isPass()) {
            x = -1;
            y = -1;
        } else {
            x = pos.getX();
            y = pos.getY();
        }
    }

    private static int coordinate(char ch) {
        if (ch >= 'a' && ch <= 'z') {
            return ch - 'a';
        }
        if (ch >= 'A' && ch <= 'Z') {
            return ch - 'A' + 26;
        }
        return -1;
    }

    private static char letter(int c) {
        return (char) (c < 26 ? 'a' + c : 'A' + c - 26);
    }

    @Override
    public boolean isBoard(GameConf game) {
        return x >= 0 && y >= 0 && x < game.getXSize() && y < game.getYSize();
    }

    @Override
    public int getLocationX() {
        return x;
    }

    @Override
    public int getLocationY() {
        return y;
    }

    @Override
    public String getString() {
        if (x < 0 || y < 0) {
            return "";
        }
        return "" + letter(x) + letter(y);
    }
}
