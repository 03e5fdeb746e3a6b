package alromex.gui.setting;

import alromex.gui.util.SettingSet;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;

/**
 * Typography of the board area: board colour and margins, fonts of move
 * numbers and labels, line widths for vector and bitmap output.
 * Margins are in move sizes, line widths in output units.
 */
public class TypoBoardSettings extends SettingsGroup {

    /** Line widths and strokes for one kind of output. */
    public static class Metrics {
        /** Width of the outline of white stones. */
        public double whiteWidth;
        /** Multiplier of the symbol line width. */
        public double symbolWidthMult;
        /** Diameter of the handicap points. */
        public double hcWidth;
        /** Inner board lines. */
        public BasicStroke lineStroke;
        /** Outer board lines. */
        public BasicStroke borderStroke;
        /** Outline of white stones. */
        public BasicStroke whiteStroke;

        /**
         * The strokes are built once here from the widths, cast to float for BasicStroke.
         */
        Metrics(double line, double border, double white, double hc, double symbolMult) {
            whiteWidth = white;
            symbolWidthMult = symbolMult;
            hcWidth = hc;
            // Square caps and miter joins for the board lines; the white outline below keeps the
            // BasicStroke defaults.
            lineStroke = new BasicStroke((float) line, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
            borderStroke = new BasicStroke((float) border, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
            whiteStroke = new BasicStroke((float) white);
        }
    }

    private static Font relFont(int percent) {
        // Size relative to a base of 10, so 100 gives 10.0, 90 gives 9.0 and 80 gives 8.0.
        return new Font(Font.SANS_SERIF, Font.PLAIN, 10).deriveFont(percent / 10.0f);
    }

    /**
     * The order of this array fixes the value index of every setting, separators included, because
     * each description has one slot in the value array. Inserting an entry in the middle moves the
     * index of every later setting.
     */
    protected static SettingSet settings = new SettingSet(new SettingDescription[] {
        new SettingDescription.Separator(Typography.TYPO_GRP_BOARD_MISC),
        new SettingDescription.ColorSetting(Typography.TYPO_BOARD_COLOR, new Color(0xE3BC6C)),
        new SettingDescription.DoubleBasic(Typography.TYPO_COLOR_MARGIN, 0.2, -0.5, 2.0),
        new SettingDescription.DoubleBasic(Typography.TYPO_BW_MARGIN, 0.0, -0.5, 2.0),
        new SettingDescription.BooleanNormal(Typography.TYPO_WHITE_CIRCLE, true),
        new SettingDescription.Separator(Typography.TYPO_GRP_BOARD_MARGIN),
        new SettingDescription.DoubleNormal(Typography.TYPO_BOARD_MARGIN_TOP, 0.0, 0.0, 5.0),
        new SettingDescription.DoubleNormal(Typography.TYPO_BOARD_MARGIN_BOTTOM, 0.0, 0.0, 5.0),
        new SettingDescription.DoubleNormal(Typography.TYPO_BOARD_MARGIN_LEFT, 0.0, 0.0, 5.0),
        new SettingDescription.DoubleNormal(Typography.TYPO_BOARD_MARGIN_RIGHT, 0.0, 0.0, 5.0),
        new SettingDescription.Separator(Typography.TYPO_GRP_FONTS),
        new SettingDescription.FontSetting(Typography.TYPO_FONT_LABEL, relFont(100), false),
        new SettingDescription.FontSetting(Typography.TYPO_FONT_NUMBER1, relFont(100), false),
        new SettingDescription.FontSetting(Typography.TYPO_FONT_NUMBER10, relFont(90), false),
        new SettingDescription.FontSetting(Typography.TYPO_FONT_NUMBER100, relFont(80), false),
        new SettingDescription.FontSetting(Typography.TYPO_FONT_NUMBER200, relFont(80), false),
        new SettingDescription.DoubleAdv(Typography.TYPO_FONT_COMPRESS1, 1.0, 0.3, 1.5),
        new SettingDescription.DoubleAdv(Typography.TYPO_FONT_COMPRESS10, 0.9, 0.3, 1.5),
        new SettingDescription.DoubleAdv(Typography.TYPO_FONT_COMPRESS100, 0.8, 0.3, 1.5),
        new SettingDescription.DoubleAdv(Typography.TYPO_FONT_COMPRESS200, 0.75, 0.3, 1.5),
        new SettingDescription.DoubleAdv(Typography.TYPO_FONT_GROW_BLACK, 0.0, 0.0, 3.0),
        new SettingDescription.DoubleAdv(Typography.TYPO_FONT_GROW_WHITE, 0.0, 0.0, 3.0),
        new SettingDescription.Separator(Typography.TYPO_GRP_GRAPHICS_VECTOR),
        new SettingDescription.DoubleAdv(Typography.TYPO_VECTOR_LINE_WIDTH, 0.5, 0.0, 10.0),
        new SettingDescription.DoubleAdv(Typography.TYPO_VECTOR_BORDER_WIDTH, 1.0, 0.0, 10.0),
        new SettingDescription.DoubleAdv(Typography.TYPO_VECTOR_WHITE_WIDTH, 0.5, 0.0, 10.0),
        new SettingDescription.DoubleAdv(Typography.TYPO_VECTOR_HC_WIDTH, 3.0, 0.0, 20.0),
        new SettingDescription.DoubleAdv(Typography.TYPO_VECTOR_SYMBOL_MULT, 1.0, 0.1, 5.0),
        new SettingDescription.Separator(Typography.TYPO_GRP_GRAPHICS_BITMAP),
        new SettingDescription.DoubleAdv(Typography.TYPO_BITMAP_LINE_WIDTH, 1.0, 0.0, 10.0),
        new SettingDescription.DoubleAdv(Typography.TYPO_BITMAP_BORDER_WIDTH, 2.0, 0.0, 10.0),
        new SettingDescription.DoubleAdv(Typography.TYPO_BITMAP_WHITE_WIDTH, 1.0, 0.0, 10.0),
        new SettingDescription.DoubleAdv(Typography.TYPO_BITMAP_HC_WIDTH, 5.0, 0.0, 20.0),
        new SettingDescription.DoubleAdv(Typography.TYPO_BITMAP_SYMBOL_MULT, 1.0, 0.1, 5.0),
    });

    /**
     * Runs after the SettingsGroup constructor, which is why the base class reads this array only
     * on first access.
     */
    Object[] values = settings.getDefaultValues();

    public String getId() {
        return "BoardSettings";
    }

    public SettingSet getSettings() {
        return settings;
    }

    protected Object[] getSettingValues() {
        return values;
    }

    /** Board margin around the lines of a coloured board, in move sizes (may be negative). */
    public double getColorBoardMargin() {
        // The range of this setting starts below zero, so the margin may be negative.
        return getDouble(Typography.TYPO_COLOR_MARGIN);
    }

    /** Board margin around the lines of a black and white board, in move sizes. */
    public double getBWBoardMargin() {
        return getDouble(Typography.TYPO_BW_MARGIN);
    }

    /** Whether white stones get an outline also on a coloured board. */
    public boolean getWhiteMoveCircle() {
        // Throws ClassCastException if the stored value is not a Boolean.
        return ((Boolean) getSettingValue(Typography.TYPO_WHITE_CIRCLE)).booleanValue();
    }

    /** Margins around the board in the board area, in move sizes. */
    public Margins getMargins() {
        return new Margins(getDouble(Typography.TYPO_BOARD_MARGIN_TOP),
                getDouble(Typography.TYPO_BOARD_MARGIN_BOTTOM),
                getDouble(Typography.TYPO_BOARD_MARGIN_LEFT),
                getDouble(Typography.TYPO_BOARD_MARGIN_RIGHT));
    }

    /** Font of labels (relative). */
    public FontInfo getLabelFont() {
        // Labels use compression 1.0; only move numbers have a compression setting of their own.
        return getFontInfo(Typography.TYPO_FONT_LABEL, 1.0);
    }

    /** Fonts of move numbers 1-9, from 10, from 100 and from 200 (relative, with compression). */
    public FontInfo[] getMoveFonts() {
        // The order is fixed: index 0 for numbers 1-9, 1 from 10, 2 from 100 and 3 from 200. Each
        // font is paired with its own compression.
        return new FontInfo[] {
            getFontInfo(Typography.TYPO_FONT_NUMBER1, getDouble(Typography.TYPO_FONT_COMPRESS1)),
            getFontInfo(Typography.TYPO_FONT_NUMBER10, getDouble(Typography.TYPO_FONT_COMPRESS10)),
            getFontInfo(Typography.TYPO_FONT_NUMBER100, getDouble(Typography.TYPO_FONT_COMPRESS100)),
            getFontInfo(Typography.TYPO_FONT_NUMBER200, getDouble(Typography.TYPO_FONT_COMPRESS200)),
        };
    }

    /** Extra stroke width of numbers on black stones. */
    public double getGrowBlack() {
        return getDouble(Typography.TYPO_FONT_GROW_BLACK);
    }

    /** Extra stroke width of numbers on white stones. */
    public double getGrowWhite() {
        return getDouble(Typography.TYPO_FONT_GROW_WHITE);
    }

    /** Line widths for vector output. */
    public Metrics getVectorMetrics() {
        // Arguments in the order of the Metrics constructor: line, border, white, handicap point,
        // symbol multiplier.
        return new Metrics(getDouble(Typography.TYPO_VECTOR_LINE_WIDTH),
                getDouble(Typography.TYPO_VECTOR_BORDER_WIDTH),
                getDouble(Typography.TYPO_VECTOR_WHITE_WIDTH),
                getDouble(Typography.TYPO_VECTOR_HC_WIDTH),
                getDouble(Typography.TYPO_VECTOR_SYMBOL_MULT));
    }

    /** Line widths for bitmap output. */
    public Metrics getBitmapMetrics() {
        // Same order as the vector metrics, read from the bitmap settings.
        return new Metrics(getDouble(Typography.TYPO_BITMAP_LINE_WIDTH),
                getDouble(Typography.TYPO_BITMAP_BORDER_WIDTH),
                getDouble(Typography.TYPO_BITMAP_WHITE_WIDTH),
                getDouble(Typography.TYPO_BITMAP_HC_WIDTH),
                getDouble(Typography.TYPO_BITMAP_SYMBOL_MULT));
    }
}
