package alromex.gui.util;

import alromex.gui.setting.SettingDescription;

/**
 * Schema of a settings group: the ordered descriptions of its settings,
 * separators included.
 */
public class SettingSet {

    private final SettingDescription[] descriptions;

    /**
     * Create the set.
     * @param desc the descriptions; the index of a description is the index of its value
     */
    public SettingSet(SettingDescription[] desc) {
        descriptions = desc;
    }

    /**
     * Get a new array of default values, one per description
     * (null for separators).
     * @return the default values
     */
    public Object[] getDefaultValues() {
        Object[] values = new Object[descriptions.length];
        for (int ct = 0; ct < descriptions.length; ct++) {
            values[ct] = descriptions[ct].getDefValue();
        }
        return values;
    }

    /**
     * Get the position of a setting.
     * @param name the setting name
     * @return the index in the full array, or -1
     */
    public int getValueIndex(String name) {
        for (int ct = 0; ct < descriptions.length; ct++) {
            if (descriptions[ct].getName().equals(name)) {
                return ct;
            }
        }
        return -1;
    }

    /**
     * Get all descriptions, separators included.
     * @return the description array
     */
    public SettingDescription[] getSettingDescription() {
        return descriptions;
    }
}
