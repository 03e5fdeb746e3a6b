/*
 * Keeps an SGF number as trimmed text and never parses it; a null input becomes the empty string.
 */
package alromex.sgf.parser.type;

import alromex.sgf.parser.ElementaryValue;

/**
 * SGF number value, kept as written.
 */
public class IntValue extends ElementaryValue {

    private final String value;

    public IntValue(String value) {
        this.value = value == null ? "" : value.trim();
    }

    @Override
    public String getString() {
        return value;
    }
}
