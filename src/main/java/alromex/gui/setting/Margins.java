package alromex.gui.setting;

/**
 * Margins on the four sides of an area. The unit depends on the user
 * (move sizes, points).
 */
public class Margins {
    public double top;
    public double bottom;
    public double left;
    public double right;

    /**
     * Create margins.
     * @param top top margin
     * @param bottom bottom margin
     * @param left left margin
     * @param right right margin
     */
    public Margins(double top, double bottom, double left, double right) {
        this.top = top;
        this.bottom = bottom;
        this.left = left;
        this.right = right;
    }

    /**
     * Width left inside the margins.
     * @param total the total width
     * @return total minus left and right
     */
    public double getWidth(double total) {
        // Nothing is checked: with a total of 100 and margins of 60 and 50 the width is -10.
        return total - left - right;
    }

    /**
     * Height left inside the margins.
     * @param total the total height
     * @return total minus top and bottom
     */
    public double getHeight(double total) {
        // As with the width, margins larger than the total give a negative height.
        return total - top - bottom;
    }
}
