/*
 * Keeps an SGF real value as trimmed text and never parses it; a null input becomes the empty
 * string.
 */
package alromex.sgf.parser.type;

import alromex.sgf.parser.ElementaryValue;

/**
 * SGF real value, kept as written.
 */
public class FloatValue extends ElementaryValue {

    private final String value;

    public FloatValue(String value) {
        this.value = value == null ? "" : value.trim();
    }

    @Override
    public String getString() {
        return value;
    }
}
