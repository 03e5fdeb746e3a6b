package alromex.sgf.property;

import alromex.sgf.FamilyDef;
import alromex.sgf.GenericProperty;
import alromex.sgf.PropertyFactory;

import java.io.Serializable;

/**
 * A property definition of a family. The id may be blank padded and end with
 * '+' when the property takes a list of values: "AB+", "M +", "PL".
 */
public class PropDef implements GenericProperty, Serializable {

    private final String id;
    private final boolean list;
    private final transient FamilyDef family;
    private final int minCount;
    private final int maxCount;
    private final int types0;
    private final int types1;

    /**
     * @param id decorated id
     * @param family the owning family
     * @param min least number of values in one bracket
     * @param max most number of values in one bracket
     * @param types allowed type bits of every value
     */
    public PropDef(String id, FamilyDef family, int min, int max, int types) {
        this(id, family, min, max, types, types);
    }

    /**
     * @param types0 allowed type bits of the first value
     * @param types1 allowed type bits of the second value
     */
    public PropDef(String id, FamilyDef family, int min, int max, int types0, int types1) {
        this.list = id.endsWith("+");
        this.id = (list ? id.substring(0, id.length() - 1) : id).trim();
        this.family = family;
        this.minCount = min;
        this.maxCount = max;
        this.types0 = types0;
        this.types1 = types1;
    }

    private Object readResolve() {
        return PropertyFactory.getProperty(id);
    }

    public String getSGFId() {
        return id;
    }

    public FamilyDef getPropertyFamily() {
        return family;
    }

    public int getMinValueCount() {
        return minCount;
    }

    public int getMaxValueCount() {
        return maxCount;
    }

    public int getAllowedTypes(int count, int index) {
        return index == 0 ? types0 : types1;
    }

    public String getDefaultValue() {
        return null;
    }

    public boolean isRepetitionAllowed() {
        return list;
    }

    public boolean allowNewLine(int index) {
        return (getAllowedTypes(maxCount, index) & 8) != 0;
    }

    public boolean allowSpace(int index) {
        return (getAllowedTypes(maxCount, index) & 0xc) != 0;
    }
}
