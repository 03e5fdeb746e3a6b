package alromex.sgf.parser.type;

import alromex.sgf.parser.ElementaryValue;

/**
 * SGF colour value: B or W.
 */
public class ColorValue extends ElementaryValue {

    private final int color;

    /** Reads "B" or "W"; anything else is no colour. */
    public ColorValue(String value) {
        String v = value == null ? "" : value.trim().toUpperCase();
        color = v.startsWith("B") ? 1 : v.startsWith("W") ? 2 : 0;
    }

    /** @param color 1 = black, 2 = white */
    public ColorValue(int color) {
        this.color = color;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public String getString() {
        return color == 1 ? "B" : color == 2 ? "W" : "";
    }
}
