package alromex.sgf.parser;

import java.io.Serializable;

/**
 * The content of one <code>[...]</code> of a property: none, one or a
 * composed pair of elementary values.
 */
public class PropertyValue implements Serializable {

    private final ElementaryValue value1;
    private final ElementaryValue value2;

    private PropertyValue(ElementaryValue v1, ElementaryValue v2) {
        value1 = v1;
        value2 = v2;
    }

    /** A single value; null gives an empty value <code>[]</code>. */
    public static PropertyValue getPropertyValue(ElementaryValue val) {
        return new PropertyValue(val, null);
    }

    /** A composed value <code>[v1:v2]</code>. */
    public static PropertyValue getPropertyValue(ElementaryValue v1, ElementaryValue v2) {
        return new PropertyValue(v1, v2);
    }

    public ElementaryValue getValue1() {
        return value1;
    }

    public ElementaryValue getValue2() {
        return value2;
    }

    /** Number of elementary values: 0, 1 or 2. */
    public int getValueCount() {
        return value2 != null ? 2 : value1 != null ? 1 : 0;
    }
}
