package alromex.gui;

import alromex.sgf.SGFUtil;

import java.awt.Component;
import java.awt.Window;
import java.net.URL;

import javax.help.BadIDException;
import javax.help.DefaultHelpBroker;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.swing.SwingUtilities;

/**
 * Shows the program help (a JavaHelp help set shipped with the program)
 * at the page of a help id.
 */
public class HelpViewer {

    /** Class path location of the help set. */
    public static final String HELPSET = "alromex/help/alromex.hs";

    private static HelpViewer viewer;

    private HelpSet helpSet;

    private HelpBroker broker;

    private HelpViewer() {
    }

    /**
     * The help viewer of the program.
     * @return the single instance
     */
    public static synchronized HelpViewer getHelpViewer() {
        if (viewer == null) {
            viewer = new HelpViewer();
        }
        return viewer;
    }

    /**
     * Load the help set; null if it cannot be loaded.
     */
    HelpSet getHelpSet() {
        if (helpSet == null) {
            ClassLoader cl = HelpViewer.class.getClassLoader();
            URL url = HelpSet.findHelpSet(cl, HELPSET);
            if (url == null) {
                SGFUtil.logWarning("help set not found: " + HELPSET);
                return null;
            }
            try {
                helpSet = new HelpSet(cl, url);
            } catch (HelpSetException e) {
                SGFUtil.logWarning("help set not readable: " + HELPSET, e);
            }
        }
        return helpSet;
    }

    /**
     * Show the help page of an id. An unknown id shows the start page;
     * errors are logged.
     * @param parent component the help is asked from (may be a modal dialog)
     * @param id help id
     */
    public void showHelp(Component parent, String id) {
        HelpSet hs = getHelpSet();
        if (hs == null) {
            return;
        }
        if (broker == null) {
            broker = hs.createHelpBroker();
        }
        Window w = parent == null ? null
                : (parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent));
        if (w != null && broker instanceof DefaultHelpBroker) {
            ((DefaultHelpBroker) broker).setActivationWindow(w);
        }
        try {
            if (id != null) {
                broker.setCurrentID(id);
            }
        } catch (BadIDException e) {
            SGFUtil.logWarning("unknown help id " + id);
        }
        broker.setDisplayed(true);
    }
}
