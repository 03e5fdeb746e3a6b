package alromex.gui.setting;

import alromex.gui.util.SettingSet;

import java.awt.Font;

/**
 * Typography of a text area of the diagram (title, exceptions).
 * Margins and line spacing are in line heights.
 */
public abstract class TypoTextAreaSettings extends SettingsGroup {

    /**
     * Schema of a text area.
     * @param topMargin default space above the first line, in line heights
     * @param fontKey name of the font setting of the area
     * @return the setting set
     */
    static SettingSet createSettings(double topMargin, String fontKey) {
        return new SettingSet(new SettingDescription[] {
            new SettingDescription.Separator(Typography.TYPO_GRP_LINE_SPACING),
            new SettingDescription.DoubleBasic(Typography.TYPO_MARGIN_LINEREL_TOP, topMargin, 0.0, 5.0),
            new SettingDescription.DoubleNormal(Typography.TYPO_MARGIN_LINEREL_BOTTOM, 0.2, 0.0, 5.0),
            new SettingDescription.DoubleNormal(Typography.TYPO_EXTRA_LINESPACING, 0.2, 0.0, 5.0),
            new SettingDescription.Separator(Typography.TYPO_GRP_FONTS),
            new SettingDescription.FontSetting(fontKey, new Font(Font.SANS_SERIF, Font.PLAIN, 10), false),
        });
    }

    protected Object[] getSettingValues() {
        return getSettings().getDefaultValues();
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
}
