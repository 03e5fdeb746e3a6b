package alromex.sgf.parser.type;

/**
 * SGF simple text value: one line.
 */
public class CharValue extends StringValue {

    public CharValue(String value) {
        super(value);
    }
}
