/*
 * Holds the page layout settings of a print: four page margins, stored in millimetres within 0 to
 * 100, and the space between text columns. The static schema supplies the defaults and ranges,
 * each instance keeps its own value array, and the getters read the values through getDouble.
 */
package alromex.gui.setting;

import alromex.gui.util.SettingSet;

/**
 * Page layout: page margins (stored in mm) and the space between columns
 * (points).
 */
public class TypoPageSettings extends SettingsGroup {

    protected static SettingSet settings = new SettingSet(new SettingDescription[] {
        new SettingDescription.DoubleBasic(Typography.TYPO_MARGIN_TOP, 20.0, 0.0, 100.0),
        new SettingDescription.DoubleBasic(Typography.TYPO_MARGIN_BOTTOM, 20.0, 0.0, 100.0),
        new SettingDescription.DoubleBasic(Typography.TYPO_MARGIN_LEFT, 20.0, 0.0, 100.0),
        new SettingDescription.DoubleBasic(Typography.TYPO_MARGIN_RIGHT, 20.0, 0.0, 100.0),
        new SettingDescription.DoubleNormal(Typography.TYPO_COLUMN_MARGIN, 15.0, 0.0, 200.0),
    });

    Object[] values = settings.getDefaultValues();

    public String getId() {
        return "PageSettings";
    }

    public SettingSet getSettings() {
        return settings;
    }

    protected Object[] getSettingValues() {
        return values;
    }

    /** Page margins in points. */
    public Margins getMargins() {
        // Converts the stored millimetres to points, so a default margin of 20 is returned as 20 ×
        // MM2PNT points.
        return new Margins(getDouble(Typography.TYPO_MARGIN_TOP) * Typography.MM2PNT,
                getDouble(Typography.TYPO_MARGIN_BOTTOM) * Typography.MM2PNT,
                getDouble(Typography.TYPO_MARGIN_LEFT) * Typography.MM2PNT,
                getDouble(Typography.TYPO_MARGIN_RIGHT) * Typography.MM2PNT);
    }

    /** Space between text columns, in points. */
    public double getColumnMargin() {
        // Returned as stored, without the MM2PNT conversion that the margins get.
        return getDouble(Typography.TYPO_COLUMN_MARGIN);
    }
}
