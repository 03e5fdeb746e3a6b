package alromex.sgf;

/**
 * The definition of one SGF property: its id, family and allowed values.
 */
public interface GenericProperty {

    /** The property id as written in SGF, for example "AB". */
    String getSGFId();

    /** The family that reads the property into a node value. */
    FamilyDef getPropertyFamily();

    /** Least number of elementary values in one <code>[...]</code>. */
    int getMinValueCount();

    /** Most number of elementary values in one <code>[...]</code>; 2 = composed. */
    int getMaxValueCount();

    /**
     * The allowed type bits of an elementary value.
     * @param count number of values in the <code>[...]</code>
     * @param index 0 for the first, 1 for the second value
     */
    int getAllowedTypes(int count, int index);

    /** Value used when none is given, or null. */
    String getDefaultValue();

    /** Whether the property may have a list of values. */
    boolean isRepetitionAllowed();

    /** Whether the value at <code>index</code> may contain line breaks. */
    boolean allowNewLine(int index);

    /** Whether the value at <code>index</code> may contain spaces. */
    boolean allowSpace(int index);
}
