/*
 * Checks that ViewSettings and NetworkOptionPanel write the shared UserSettings and GuiSettings.
 * View options set through the panel's buttons and a combo box are applied, saved to a temporary
 * file, reset in memory, loaded back and shown again by a new panel; the proxy choices of the
 * network panel set the HTTP proxy. Both settings objects are shared, so restore() puts back every
 * value the tests touch after each test.
 */
package alromex.gui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import alromex.gui.GuiSettings;
import alromex.gui.UserSettings;
import alromex.gui.editor.EditUtil;
import alromex.sgf.view.DiagramElements;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.Proxy;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The view settings and network panels write the user settings. */
public class PreferencePanelsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Shared settings object; changes here stay for later tests unless restore() resets them.
     */
    private final UserSettings set = UserSettings.getSettings();

    @After
    public void restore() {
        // Detaches the temporary file so later saves go elsewhere.
        set.setFile(null);
        set.setHttpProxy(null);
        set.getGraphicStyle(0).setBw(false);
        set.getDiagramGeneration(1).setShowLastNumbers(0);
        set.setDiagramElements(0, new DiagramElements(0));
        GuiSettings.getGuiSettings().setWideScreenOptimized(false);
        GuiSettings.getGuiSettings().setMainVariationChar('A');
    }

    /** Component of a class, the n-th one in the panel (0 = first). */
    private static <T extends Component> T find(Container c, Class<T> cl, int[] n) {
        // Depth-first search; n[0]-- == 0 compares and then counts down, so with n = {1} the first
        // match is skipped and the second returned, and the shared array keeps the count across
        // nested containers.
        for (Component x : c.getComponents()) {
            if (cl.isInstance(x) && n[0]-- == 0) {
                return cl.cast(x);
            }
            if (x instanceof Container) {
                T t = find((Container) x, cl, n);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Button with a text of EditText. */
    private static AbstractButton button(Container c, String key) {
        // Tries the buttons in order until one shows the text; if none does, find returns null and
        // getText throws, failing the test.
        String text = EditUtil.getString(key);
        for (int ct = 0;; ct++) {
            AbstractButton b = find(c, AbstractButton.class, new int[] {ct});
            if (text.equals(b.getText())) {
                return b;
            }
        }
    }

    /** View options chosen in the panel reach the settings and survive a save and a new start. */
    @Test
    public void viewSettingsSavedAndReadBack() {
        // A temporary file, so saving leaves the real configuration alone.
        File f = new File(tmp.getRoot(), "alromex23.cfg");
        set.setFile(f);
        ViewSettings panel = new ViewSettings();
        panel.putNewValue(set);
        button(panel, "VIEWOPT_OPTIMIZE_WIDE").setSelected(true);
        button(panel, "VIEWOPT_SHOWBW_BOARD").setSelected(true);
        button(panel, "VIEWOPT_SHOW_COORDINATES").setSelected(false);
        button(panel, "VIEWOPT_LETTER_Z").setSelected(true);
        // the second combo box: numbered last moves in the game view
        find(panel, JComboBox.class, new int[] {1}).setSelectedIndex(3);
        // The panel's choices go into set, and saveSettings writes them to the file.
        panel.applyToValue(set);
        set.saveSettings();

        // The same resets as restore(), so the checks below pass only if the values come back from
        // the file.
        set.getGraphicStyle(0).setBw(false);
        set.getDiagramGeneration(1).setShowLastNumbers(0);
        set.setDiagramElements(0, new DiagramElements(0));
        GuiSettings.getGuiSettings().setWideScreenOptimized(false);
        GuiSettings.getGuiSettings().setMainVariationChar('A');
        // GuiSettings is initialised after the load, and the wide-screen and variation letter
        // checks read it from there.
        set.loadSettings(true);
        GuiSettings.initSettings();

        GuiSettings g = GuiSettings.getGuiSettings();
        assertTrue(g.isWideScreenOptimized());
        assertEquals('Z', g.getMainVariationChar());
        assertTrue(set.getGraphicStyle(0).isBw());
        assertFalse(set.getDiagramElements(0).isCoordinates());
        assertEquals(3, set.getDiagramGeneration(1).getShowLastNumbers());
        // A new panel filled from set must show the loaded choices.
        ViewSettings shown = new ViewSettings();
        shown.putNewValue(set);
        assertTrue(button(shown, "VIEWOPT_OPTIMIZE_WIDE").isSelected());
        assertEquals(3, find(shown, JComboBox.class, new int[] {1}).getSelectedIndex());
    }

    /** The proxy chosen in the network panel is the one the program uses. */
    @Test
    public void proxyChosenInPanel() {
        NetworkOptionPanel panel = new NetworkOptionPanel();
        // The panel takes a null argument and works on the proxy of the shared settings, as the
        // read back through set shows.
        panel.putNewValue(null);
        button(panel, "PROXY_CUSTOM_HTTP").doClick();
        // The first text field takes the host, the second the port.
        find(panel, JTextField.class, new int[] {0}).setText("127.0.0.1");
        find(panel, JTextField.class, new int[] {1}).setText("3128");
        panel.applyToValue(null);
        Proxy p = set.getHttpProxy();
        assertEquals(Proxy.Type.HTTP, p.type());
        InetSocketAddress a = (InetSocketAddress) p.address();
        assertEquals("127.0.0.1", a.getHostString());
        assertEquals(3128, a.getPort());

        // A new panel must show the custom proxy chosen before.
        NetworkOptionPanel again = new NetworkOptionPanel();
        again.putNewValue(null);
        assertTrue(button(again, "PROXY_CUSTOM_HTTP").isSelected());
        assertEquals("3128", find(again, JTextField.class, new int[] {1}).getText());

        // Direct connection stores the Proxy.NO_PROXY instance, and the system default stores
        // null.
        button(again, "PROXY_DIRECT").doClick();
        again.applyToValue(null);
        assertSame(Proxy.NO_PROXY, set.getHttpProxy());
        button(again, "PROXY_SYSTEM_DEFAULT").doClick();
        again.applyToValue(null);
        assertNull(set.getHttpProxy());
    }
}
