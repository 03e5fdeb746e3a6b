package alromex.gui.setting;

import alromex.gui.util.SettingSet;

import java.awt.Font;

/**
 * Typography of the coordinate areas (shared by both axes).
 * Sizes are in move sizes.
 */
public class TypoCoordSettings extends SettingsGroup {

    /**
     * Height and width are fractions of a move size, so the default height of 0.7 gives 7 pixels
     * for a move size of 10.
     */
    protected static SettingSet settings = new SettingSet(new SettingDescription[] {
        new SettingDescription.DoubleNormal(Typography.TYPO_COORD_HEIGHT, 0.7, 0.0, 3.0),
        new SettingDescription.DoubleNormal(Typography.TYPO_COORD_WIDTH, 0.8, 0.0, 3.0),
        new SettingDescription.FontSetting(Typography.TYPO_FONT_COORDINATE, new Font(Font.SANS_SERIF, Font.PLAIN, 10), false),
    });

    /**
     * Set after the SettingsGroup constructor has run; the base class reads it lazily.
     */
    Object[] values = settings.getDefaultValues();

    public String getId() {
        return "CoordinateSettings";
    }

    public SettingSet getSettings() {
        return settings;
    }

    protected Object[] getSettingValues() {
        return values;
    }

    /** Height of the horizontal coordinate row, in move sizes. */
    public double getHeightMult() {
        return getDouble(Typography.TYPO_COORD_HEIGHT);
    }

    /** Width of the vertical coordinate column, in move sizes. */
    public double getWidthMult() {
        return getDouble(Typography.TYPO_COORD_WIDTH);
    }

    /** Coordinate font (relative). */
    public FontInfo getFont() {
        // One font for both axes, compression 1.0.
        return getFontInfo(Typography.TYPO_FONT_COORDINATE, 1.0);
    }
}
