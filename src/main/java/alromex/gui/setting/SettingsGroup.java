package alromex.gui.setting;

import alromex.gui.util.SettingChangeNotifier;
import alromex.gui.util.SettingSet;

import java.awt.Font;
import java.util.Arrays;

/**
 * A named group of typed settings, stored as one <code>settingGroup</code>
 * in a settings file. Every change notifies the listeners (the owning
 * {@link SettingsFile} among them).
 */
public abstract class SettingsGroup extends SettingChangeNotifier implements Cloneable {

    /** Values in use; taken from the subclass on first access, own copy after clone. */
    private Object[] values;

    /**
     * Unique name of the group in its file.
     * @return the group id
     */
    public abstract String getId();

    /**
     * Schema of the group.
     * @return the setting set
     */
    public abstract SettingSet getSettings();

    /**
     * Value array of the subclass, one entry per description.
     * @return the values
     */
    protected abstract Object[] getSettingValues();

    /**
     * Fetched on first use, not in a constructor: the subclass fills its value array in its own
     * field initializer, which runs after this class is built, so an early call would get null.
     */
    private Object[] values() {
        if (values == null) {
            values = getSettingValues();
        }
        return values;
    }

    /**
     * Get a value by index.
     * @param inx index in the description array
     * @return the value
     */
    public Object getSettingValue(int inx) {
        return values()[inx];
    }

    /**
     * Get a value by setting name.
     * @param name the setting name
     * @return the value
     */
    public Object getSettingValue(String name) {
        return getSettingValue(getSettings().getValueIndex(name));
    }

    /**
     * Store a value and notify the listeners, also when the same object is
     * stored again after an in-place change.
     * @param inx index in the description array
     * @param val the new value
     */
    public void setSettingValue(int inx, Object val) {
        // The listeners are told even when the same object is stored again, so a value changed in
        // place is still reported.
        values()[inx] = val;
        fireSettingChange();
    }

    /**
     * Store a value by setting name and notify the listeners.
     * @param name the setting name
     * @param val the new value
     */
    public void setSettingValue(String name, Object val) {
        setSettingValue(getSettings().getValueIndex(name), val);
    }

    /**
     * Get the description of a setting.
     * @param inx index in the description array
     * @return the description
     */
    public SettingDescription getSettingDescription(int inx) {
        return getSettings().getSettingDescription()[inx];
    }

    /**
     * Get all descriptions, separators included.
     * @return the descriptions
     */
    public SettingDescription[] getSettingDescription() {
        return getSettings().getSettingDescription();
    }

    /**
     * Set a setting back to its default and notify the listeners.
     * @param inx index in the description array
     */
    public void resetSetting(int inx) {
        // Goes through setSettingValue, so a reset also notifies the listeners.
        setSettingValue(inx, getSettingDescription(inx).getDefValue());
    }

    /** Value of a Double setting. */
    double getDouble(String name) {
        // Throws ClassCastException if the stored value is not a Number.
        return ((Number) getSettingValue(name)).doubleValue();
    }

    /** Font setting as font information with the given compression. */
    FontInfo getFontInfo(String name, double compression) {
        return new FontInfo((Font) getSettingValue(name), compression);
    }

    /**
     * Copy with its own values (mutable values copied) and no listeners.
     * @return the copy
     */
    @Override
    public Object clone() {
        try {
            SettingsGroup g = (SettingsGroup) super.clone();
            // Own array, so setting a value in the copy leaves this group unchanged.
            Object[] v = Arrays.copyOf(values(), values().length);
            for (int ct = 0; ct < v.length; ct++) {
                if (v[ct] != null) {
                    // Each value is copied by its own description, so mutable values are not
                    // shared with the copy; null entries stay null.
                    v[ct] = getSettingDescription(ct).makeCopy(v[ct]);
                }
            }
            g.values = v;
            return g;
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since this class implements Cloneable.
            throw new InternalError(e);
        }
    }
}
