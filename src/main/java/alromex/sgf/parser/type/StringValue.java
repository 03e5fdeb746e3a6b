/*
 * Holds SGF text untrimmed, so spaces and line breaks survive. isText marks it for encoding when
 * written, and decode replaces it in place after reading.
 */
package alromex.sgf.parser.type;

import alromex.sgf.parser.ElementaryValue;
import alromex.sgf.parser.GameIOConfig;

/**
 * SGF text value; it may contain line breaks.
 */
public class StringValue extends ElementaryValue {

    private String value;

    public StringValue(String value) {
        this.value = value == null ? "" : value;
    }

    @Override
    public String getString() {
        return value;
    }

    @Override
    public boolean isText() {
        return true;
    }

    @Override
    public void decode(GameIOConfig conf) {
        value = conf.decode(value);
    }
}
