package alromex.sgf.parser;

import alromex.sgf.GameConf;

import java.io.Serializable;

/**
 * One elementary SGF value: a number, real, text, point or colour. A composed
 * value <code>a:b</code> is made of two of them.
 */
public abstract class ElementaryValue implements Serializable {

    /** Whether the value is a point on the board of the given game. */
    public boolean isBoard(GameConf game) {
        return false;
    }

    /** The 0-based column of a point value, -1 otherwise. */
    public int getLocationX() {
        return -1;
    }

    /** The 0-based row of a point value, -1 otherwise. */
    public int getLocationY() {
        return -1;
    }

    /** The value in SGF notation, without escapes. */
    public abstract String getString();

    /** The colour of a colour value: 1 = black, 2 = white, else 0. */
    public int getColor() {
        return 0;
    }

    /** Whether the value is text, to be escaped and encoded on writing. */
    public boolean isText() {
        return false;
    }

    /**
     * Turns text read as 8 bit characters into Unicode with the character
     * set of the game. Values other than text are unchanged.
     */
    public void decode(GameIOConfig conf) {
    }
}
