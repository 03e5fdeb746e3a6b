package alromex.sgf.parser;

import alromex.sgf.GenericProperty;
import alromex.sgf.SGFUtil;
import alromex.sgf.parser.type.BoardValue;
import alromex.sgf.parser.type.CharValue;
import alromex.sgf.parser.type.ColorValue;
import alromex.sgf.parser.type.FloatValue;
import alromex.sgf.parser.type.IntValue;
import alromex.sgf.parser.type.StringValue;

public class PropertyParser implements PropertyConstants {

    /**
     * Adds a property name and value to the corresponding data container. Makes
     * sure that the property value is allowed and stored in consistent
     * internal format.
     * @param st tokenizer, needed for error reporting
     * @param data data structure where property is added
     * @param prop the property id
     */
    public void addNodeData(SGFTokenizer st, NodeDataContainer data,
            GenericProperty prop, String value1, String value2) throws SGFReadError {
        // A repeated non-repeatable property is dropped before parsing. The first value stays.
        if (!prop.isRepetitionAllowed() && data.isPropertyPresent(prop)) {
            st.addWarning(new SGFReadWarning(st, "SGF_WARN_VALUE_NOT_MULTIPLE", prop.getSGFId()));
            return;
        }
        PropertyValue val = parseValue(st, prop, value1, value2);
        if (val != null) {
            data.addProperty(prop, val);
        }
    }

    public ElementaryValue getElementary(int allowed, String value) {
        // The first matching bit wins in this order. A type allowing both 8 and 1 becomes a
        // StringValue. Unrecognized bits fall back to a string.
        if ((allowed & 8) != 0) {
            return new StringValue(value);
        }
        if ((allowed & 1) != 0) {
            return new IntValue(value);
        }
        if ((allowed & 2) != 0) {
            return new FloatValue(value);
        }
        if ((allowed & 4) != 0) {
            return new CharValue(value);
        }
        if ((allowed & 0x40) != 0) {
            return new ColorValue(value);
        }
        if ((allowed & 0x10) != 0) {
            return new BoardValue(value, null);
        }
        SGFUtil.printLog("fallback: allowed not recognized");
        return new StringValue(value);
    }

    /**
     * Parses a "raw" value according to the properties defined (if any). Raw
     * values may optionally include default values. Essentially compliance to
     * property's definition is tested and warnings emitted if needed. It is
     * tested whether the property allows two composed values (:) and the
     * values are converted to the types the property allows.
     */
    public PropertyValue parseValue(SGFTokenizer st, GenericProperty prop, String value1, String value2) throws SGFReadError {
        int count = 0;
        int vmax = prop.getMaxValueCount();
        int vmin = prop.getMinValueCount();
        String defVal1 = prop.getDefaultValue();
        // A second value counts as two even when the first is null.
        if (value2 != null) {
            count = 2;
        } else if (value1 != null) {
            count = 1;
        } else {
            count = 0;
        }
        // limit number of values to maximum
        if (count > vmax) {
            if (count == 2) {
                st.addWarning(new SGFReadWarning(st, "SGF_WARN_VALUE_2_NOT_ALLOWED", prop.getSGFId()));
            } else {
                st.addWarning(new SGFReadWarning(st, "SGF_WARN_VALUE_NOT_ACCEPTED", prop.getSGFId()));
            }
            // Surplus values are cut off: with vmax 1, value2 is never converted. With vmax 0, a
            // single value becomes an empty property value.
            count = vmax;
        }
        // check for missing values; try fallback to see if they can be supplied
        if (count < vmin) {
            // Only the first value can take the property default. Otherwise bits 8 or 4 (0xc) let
            // a missing value be filled with "".
            if (count == 0 && count < vmin) {
                if (defVal1 != null) {
                    value1 = defVal1;
                    count = 1;
                } else if ((prop.getAllowedTypes(vmin, 0) & 0xc) != 0) {
                    // string property without default values can treat
                    // missing values as a particular case of empty
                    value1 = "";
                    count = 1;
                }
            }
            if (count == 1 && count < vmin) {
                if ((prop.getAllowedTypes(vmin, 1) & 0xc) != 0) {
                    count = 2;
                    value2 = "";
                }
            }
            // give up
            if (count < vmin) {
                st.addWarning(new SGFReadWarning(st, "SGF_WARN_VALUE_MUST_HAVE", prop.getSGFId()));
                // Returning null makes addNodeData store nothing for this property.
                return null;
            }
        }
        // Check for value type
        if (count == 0) {
            return PropertyValue.getPropertyValue(null);
        }
        ElementaryValue val1 = getElementary(prop.getAllowedTypes(count, 0), value1);
        if (count == 1) {
            return PropertyValue.getPropertyValue(val1);
        }
        ElementaryValue val2 = getElementary(prop.getAllowedTypes(count, 1), value2);
        return PropertyValue.getPropertyValue(val1, val2);
    }
}
