package alromex.gui;

/**
 * Options of the program windows. They are kept in the user settings
 * file (keys <TT>gui.*</TT>) and read from it by {@link #initSettings()}.
 */
public class GuiSettings {

    private static GuiSettings guiSettings;

    private boolean smallIcon;
    private boolean showAllSelected;
    private int defaultViewMode;
    private char mainVariationChar;
    private boolean wideScreenOptimized;
    private boolean useSingleInstance;

    private GuiSettings() {
        read();
    }

    private void read() {
        UserSettings set = UserSettings.getSettings();
        smallIcon = set.isBoolean("gui.smallIcon", false);
        showAllSelected = set.isBoolean("gui.showAllSelected", false);
        defaultViewMode = set.getInteger("gui.defaultViewMode", 0);
        mainVariationChar = (char) set.getInteger("gui.mainVariationChar", (int) 'A').intValue();
        wideScreenOptimized = set.isBoolean("gui.wideScreen", false);
        useSingleInstance = set.isBoolean("gui.singleInstance", false);
    }

    /**
     * Get the GUI settings.
     * @return the singleton
     */
    public static synchronized GuiSettings getGuiSettings() {
        if (guiSettings == null) {
            guiSettings = new GuiSettings();
        }
        return guiSettings;
    }

    /**
     * Read the GUI settings from the loaded user settings.
     */
    public static synchronized void initSettings() {
        getGuiSettings().read();
    }

    /**
     * Check whether actions use 16 pixel icons instead of 24 pixel ones.
     * @return true for small icons
     */
    public boolean isSmallIcon() {
        return smallIcon;
    }

    /**
     * Check whether all objects of the current node are shown selected.
     * @return true when all are selected
     */
    public boolean isShowAllSelected() {
        return showAllSelected;
    }

    /**
     * Set whether all objects of the current node are shown selected.
     * @param show true to select all
     */
    public void setShowAllSelected(boolean show) {
        showAllSelected = show;
        UserSettings.getSettings().setBoolean("gui.showAllSelected", show);
    }

    /**
     * Get the view mode of new windows.
     * @return index into <code>EditActions.ACTION_SET_VIEW</code>
     */
    public int getDefaultViewMode() {
        return defaultViewMode;
    }

    /**
     * Set the view mode of new windows.
     * @param mode index into <code>EditActions.ACTION_SET_VIEW</code>
     */
    public void setDefaultViewMode(int mode) {
        defaultViewMode = mode;
        UserSettings.getSettings().setInteger("gui.defaultViewMode", mode);
    }

    /**
     * Get the label of the main variation.
     * @return 'A', 'Z' or 0 for none
     */
    public char getMainVariationChar() {
        return mainVariationChar;
    }

    /**
     * Set the label of the main variation.
     * @param c 'A', 'Z' or 0 for none
     */
    public void setMainVariationChar(char c) {
        mainVariationChar = c;
        UserSettings.getSettings().setInteger("gui.mainVariationChar", (int) c);
    }

    /**
     * Check whether the window layout is optimized for wide screens.
     * @return true for wide screens
     */
    public boolean isWideScreenOptimized() {
        return wideScreenOptimized;
    }

    /**
     * Set whether the window layout is optimized for wide screens.
     * @param wide true for wide screens
     */
    public void setWideScreenOptimized(boolean wide) {
        wideScreenOptimized = wide;
        UserSettings.getSettings().setBoolean("gui.wideScreen", wide);
    }

    /**
     * Check whether files are opened in the running main window.
     * @return true for a single instance
     */
    public boolean isUseSingleInstance() {
        return useSingleInstance;
    }
}
