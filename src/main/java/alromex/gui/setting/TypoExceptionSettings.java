package alromex.gui.setting;

import alromex.gui.util.SettingSet;

/**
 * Typography of the exception area (moves played elsewhere, ko).
 * Margins and line spacing are in line heights.
 */
public class TypoExceptionSettings extends TypoTextAreaSettings {

    protected static SettingSet settings = createSettings(0.3, Typography.TYPO_FONT_EXCEPTION);

    public String getId() {
        return "ExceptionSettings";
    }

    public SettingSet getSettings() {
        return settings;
    }

    /** Font of the area (relative). */
    public FontInfo getExceptionFont() {
        return getFontInfo(Typography.TYPO_FONT_EXCEPTION, 1.0);
    }
}
