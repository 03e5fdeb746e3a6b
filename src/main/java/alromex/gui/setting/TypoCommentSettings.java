package alromex.gui.setting;

import alromex.gui.util.SettingSet;

import java.awt.Font;

/**
 * Typography of printed comments; sizes in points.
 */
public class TypoCommentSettings extends SettingsGroup {

    /**
     * The last FontSetting argument is true here, where the size is absolute in points; it is
     * false for the relative fonts of the board and coordinate groups.
     */
    protected static SettingSet settings = new SettingSet(new SettingDescription[] {
        new SettingDescription.DoubleBasic(Typography.TYPO_COMMENT_INDENT, 80.0, 0.0, 300.0),
        new SettingDescription.FontSetting(Typography.TYPO_FONT_COMMENT, new Font(Font.SERIF, Font.PLAIN, 10), true),
    });

    /**
     * Set after the SettingsGroup constructor has run; the base class reads it lazily.
     */
    Object[] values = settings.getDefaultValues();

    public String getId() {
        return "CommentSettings";
    }

    public SettingSet getSettings() {
        return settings;
    }

    protected Object[] getSettingValues() {
        return values;
    }

    /** Indent of comment text (space for labels), in points. */
    public double getCommentIndent() {
        return getDouble(Typography.TYPO_COMMENT_INDENT);
    }

    /** Comment font (absolute size in points). */
    public FontInfo getCommentFont() {
        // Compression 1.0: comment text has no compression setting.
        return getFontInfo(Typography.TYPO_FONT_COMMENT, 1.0);
    }
}
