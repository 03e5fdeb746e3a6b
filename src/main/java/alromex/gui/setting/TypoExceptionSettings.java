package alromex.gui.setting;

import alromex.gui.util.SettingSet;

import java.awt.Font;

/**
 * Typography of the exception area (moves played elsewhere, ko).
 * Margins and line spacing are in line heights.
 */
public class TypoExceptionSettings extends SettingsGroup {

    protected static SettingSet settings = new SettingSet(new SettingDescription[] {
        new SettingDescription.Separator(Typography.TYPO_GRP_LINE_SPACING),
        new SettingDescription.DoubleBasic(Typography.TYPO_MARGIN_LINEREL_TOP, 0.3, 0.0, 5.0),
        new SettingDescription.DoubleNormal(Typography.TYPO_MARGIN_LINEREL_BOTTOM, 0.2, 0.0, 5.0),
        new SettingDescription.DoubleNormal(Typography.TYPO_EXTRA_LINESPACING, 0.2, 0.0, 5.0),
        new SettingDescription.Separator(Typography.TYPO_GRP_FONTS),
        new SettingDescription.FontSetting(Typography.TYPO_FONT_EXCEPTION, new Font(Font.SANS_SERIF, Font.PLAIN, 10), false),
    });

    Object[] values = settings.getDefaultValues();

    public String getId() {
        return "ExceptionSettings";
    }

    public SettingSet getSettings() {
        return settings;
    }

    protected Object[] getSettingValues() {
        return values;
    }

    /** Space above the first line, in line heights. */
    public double getTopMargin() {
        return getDouble(Typography.TYPO_MARGIN_LINEREL_TOP);
    }

    /** Space below the last line, in line heights. */
    public double getBottomMargin() {
        return getDouble(Typography.TYPO_MARGIN_LINEREL_BOTTOM);
    }

    /** Extra space between lines, in line heights. */
    public double getExtraLineSpacing() {
        return getDouble(Typography.TYPO_EXTRA_LINESPACING);
    }

    /** Font of the area (relative). */
    public FontInfo getExceptionFont() {
        return getFontInfo(Typography.TYPO_FONT_EXCEPTION, 1.0);
    }
}
