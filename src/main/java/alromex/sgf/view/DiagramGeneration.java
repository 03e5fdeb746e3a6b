package alromex.sgf.view;

/**
 * Options how a diagram is generated for a kind of use.
 */
public class DiagramGeneration {
    private static final int KIND_PRINT = 0;
    private final int kind;
    private int showLastNumbers = 0;

    /**
     * @param kind 0 = printed or exported diagrams, 1 = interactive view
     */
    public DiagramGeneration(int kind) {
        this.kind = kind;
    }

    /**
     * Points outside the print area of a figure are hidden.
     */
    public boolean isAllowHide() {
        return kind == KIND_PRINT;
    }

    /**
     * The border of the print area is shown (interactive view).
     */
    public boolean isAllowBounds() {
        return isInteractive();
    }

    /**
     * Interactive view: the figure options for numbers and captures
     * do not apply.
     */
    boolean isInteractive() {
        return kind != KIND_PRINT;
    }

    /**
     * Number of last moves shown with numbers outside figures.
     */
    public int getShowLastNumbers() {
        return showLastNumbers;
    }

    public void setShowLastNumbers(int count) {
        showLastNumbers = count;
    }
}
