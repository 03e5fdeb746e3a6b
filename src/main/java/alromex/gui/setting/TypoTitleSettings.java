package alromex.gui.setting;

import alromex.gui.util.SettingSet;

/**
 * Typography of the diagram title area.
 * Margins and line spacing are in line heights.
 */
public class TypoTitleSettings extends TypoTextAreaSettings {

    protected static SettingSet settings = createSettings(0.5, Typography.TYPO_FONT_CAPTION);

    public String getId() {
        return "TitleSettings";
    }

    public SettingSet getSettings() {
        return settings;
    }

    /** Font of the area (relative). */
    public FontInfo getCaptionFont() {
        return getFontInfo(Typography.TYPO_FONT_CAPTION, 1.0);
    }
}
