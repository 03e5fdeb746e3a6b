package alromex.sgf.parser.type;

import alromex.sgf.parser.ElementaryValue;
import alromex.sgf.parser.GameIOConfig;

/**
 * SGF simple text value: one line.
 */
public class CharValue extends ElementaryValue {

    private String value;

    public CharValue(String value) {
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
