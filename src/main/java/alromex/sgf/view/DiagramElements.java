/*
 * Holds five on/off options for what is printed with a diagram; the constructor's kind sets title,
 * move range and coordinates, while exceptions and handicap points start on. All fields are
 * booleans, so clone yields an independent copy. equals compares all five flags, and hashCode
 * packs them into bits 0 to 4, so each combination gets its own hash. saveElements and
 * loadElements use the same five key suffixes, so a saved set loads back unchanged.
 */
package alromex.sgf.view;

import alromex.sgf.SettingStorage;

import java.io.Serializable;

/**
 * Parts printed with a diagram: title, move range, coordinates,
 * exceptions and handicap points.
 */
public class DiagramElements implements Cloneable, Serializable {
    private static final long serialVersionUID = 1L;
    private boolean title;
    private boolean addMoveRange;
    private boolean coordinates;
    private boolean exceptions = true;
    private boolean hcPoints = true;

    /**
     * @param kind 0 = game view defaults (coordinates, no title),
     * 1 = diagram defaults (title and move range, no coordinates)
     */
    public DiagramElements(int kind) {
        // Any kind other than 0 gives the diagram defaults: kind 1 turns title and move range on
        // and coordinates off; kind 0 gives the reverse.
        title = kind != 0;
        addMoveRange = kind != 0;
        coordinates = kind == 0;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so this path is not reached; the checked exception
            // becomes an error.
            throw new InternalError(e.toString());
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DiagramElements))
            return false;
        DiagramElements e = (DiagramElements) o;
        return title == e.title && addMoveRange == e.addMoveRange
                && coordinates == e.coordinates && exceptions == e.exceptions
                && hcPoints == e.hcPoints;
    }

    @Override
    public int hashCode() {
        // Example: title and coordinates on, move range off, both defaults on gives 1 | 4 | 8 | 16
        // = 29.
        return (title ? 1 : 0) | (addMoveRange ? 2 : 0) | (coordinates ? 4 : 0)
                | (exceptions ? 8 : 0) | (hcPoints ? 16 : 0);
    }

    public boolean isTitle() {
        return title;
    }

    public void setTitle(boolean title) {
        this.title = title;
    }

    public boolean isAddMoveRange() {
        return addMoveRange;
    }

    public void setAddMoveRange(boolean addMoveRange) {
        this.addMoveRange = addMoveRange;
    }

    public boolean isCoordinates() {
        return coordinates;
    }

    public void setCoordinates(boolean coordinates) {
        this.coordinates = coordinates;
    }

    public boolean isExceptions() {
        return exceptions;
    }

    public void setExceptions(boolean exceptions) {
        this.exceptions = exceptions;
    }

    public boolean isHcPoints() {
        return hcPoints;
    }

    public void setHcPoints(boolean hcPoints) {
        this.hcPoints = hcPoints;
    }

    /**
     * Save the options with keys starting with prefix.
     */
    public void saveElements(String prefix, SettingStorage prop) {
        // Keys are the prefix plus a fixed suffix; a prefix of "print" gives "print.title" and so
        // on.
        prop.setBoolean(prefix + ".title", title);
        prop.setBoolean(prefix + ".moverange", addMoveRange);
        prop.setBoolean(prefix + ".coordinates", coordinates);
        prop.setBoolean(prefix + ".exceptions", exceptions);
        prop.setBoolean(prefix + ".hcpoints", hcPoints);
    }

    /**
     * Load the options saved with saveElements; missing keys keep
     * the current values.
     */
    public void loadElements(String prefix, SettingStorage prop) {
        // Each current value is passed as the default, so a key missing from the storage leaves
        // that option as it is.
        title = prop.isBoolean(prefix + ".title", title);
        addMoveRange = prop.isBoolean(prefix + ".moverange", addMoveRange);
        coordinates = prop.isBoolean(prefix + ".coordinates", coordinates);
        exceptions = prop.isBoolean(prefix + ".exceptions", exceptions);
        hcPoints = prop.isBoolean(prefix + ".hcpoints", hcPoints);
    }
}
