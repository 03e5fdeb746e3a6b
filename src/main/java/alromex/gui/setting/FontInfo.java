package alromex.gui.setting;

import java.awt.Font;
import java.awt.geom.AffineTransform;

/**
 * A font with its horizontal compression. Fonts of relative font settings
 * hold a size of 10 for 100 %; {@link #derive(double)} scales them to a
 * target size.
 */
public class FontInfo {
    private final Font font;
    private final double compression;

    /**
     * Create the information.
     * @param font the font
     * @param compression horizontal scale (1 = none)
     */
    public FontInfo(Font font, double compression) {
        this.font = font;
        this.compression = compression;
    }

    /**
     * Get the font; a derived font already contains its compression.
     * @return the font
     */
    public Font getFont() {
        return font;
    }

    /**
     * Get the horizontal compression factor.
     * @return the compression (1 = none)
     */
    public double getCompression() {
        return compression;
    }

    /**
     * Scale to a size without compression.
     * @param size the size for 100 %
     * @return the scaled font information
     */
    public FontInfo derive(double size) {
        return derive(size, 1.0);
    }

    /**
     * Scale to a size, compressed horizontally.
     * @param size the size for 100 %
     * @param compression horizontal scale (1 = none)
     * @return the scaled font information
     */
    public FontInfo derive(double size, double compression) {
        // The size is relative to 10: a font of size 12 derived to 20 becomes 12 / 10 * 20 = 24.
        Font f = font.deriveFont((float) (font.getSize2D() / 10.0 * size));
        if (compression != 1.0) {
            // The transform scales only horizontally; with a compression of exactly 1 no transform
            // is added.
            f = f.deriveFont(AffineTransform.getScaleInstance(compression, 1.0));
        }
        return new FontInfo(f, compression);
    }
}
