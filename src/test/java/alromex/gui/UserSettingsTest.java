package alromex.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import alromex.sgf.view.DiagramElements;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UserSettingsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final UserSettings set = UserSettings.getSettings();

    /** Put the shared singletons back to their defaults for other tests. */
    @After
    public void restore() {
        set.setFile(null);
        set.setHttpProxy(null);
        set.getGraphicStyle(0).setBw(false);
        set.getDiagramGeneration(1).setShowLastNumbers(0);
        set.getBoardOptions().setHoshiRule(0);
        set.setDiagramElements(0, new DiagramElements(0));
        GuiSettings.getGuiSettings().setMainVariationChar('A');
        GuiSettings.getGuiSettings().setShowAllSelected(false);
    }

    /** Preferences written at exit are read back at the next start. */
    @Test
    public void preferencesWrittenAndReadBack() throws Exception {
        File f = new File(tmp.getRoot(), "alromex23.cfg");
        set.setFile(f);
        set.loadSettings(true); // missing file: defaults stay
        set.setHttpProxy(new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("localhost", 3128)));
        set.getGraphicStyle(0).setBw(true);
        set.getDiagramGeneration(1).setShowLastNumbers(3);
        set.getBoardOptions().setHoshiRule(2);
        DiagramElements elem = set.getDiagramElements(0);
        elem.setCoordinates(false);
        set.setDiagramElements(0, elem);
        GuiSettings.getGuiSettings().setMainVariationChar('Z');
        GuiSettings.getGuiSettings().setShowAllSelected(true);
        set.saveSettings();
        assertTrue(f.exists());

        // change everything, then load the file again
        set.setHttpProxy(Proxy.NO_PROXY);
        set.getGraphicStyle(0).setBw(false);
        set.getDiagramGeneration(1).setShowLastNumbers(0);
        set.getBoardOptions().setHoshiRule(0);
        elem.setCoordinates(true);
        set.setDiagramElements(0, elem);
        GuiSettings.getGuiSettings().setMainVariationChar('A');
        final List<String> events = new ArrayList<String>();
        PropertyChangeListener l = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                events.add(e.getPropertyName());
            }
        };
        set.addPropertyChangeListener(l);
        set.loadSettings(true);
        GuiSettings.initSettings();
        set.removePropertyChangeListener(l);

        Proxy p = set.getHttpProxy();
        assertEquals(Proxy.Type.HTTP, p.type());
        assertEquals("localhost", ((InetSocketAddress) p.address()).getHostString());
        assertEquals(3128, ((InetSocketAddress) p.address()).getPort());
        assertTrue(set.getGraphicStyle(0).isBw());
        assertEquals(3, set.getDiagramGeneration(1).getShowLastNumbers());
        assertEquals(2, set.getBoardOptions().getHoshiRule());
        assertFalse(set.getDiagramElements(0).isCoordinates());
        assertEquals('Z', GuiSettings.getGuiSettings().getMainVariationChar());
        assertTrue(GuiSettings.getGuiSettings().isShowAllSelected());
        assertEquals("boardOptions", events.get(0));

        set.setHttpProxy(null);
        assertNull(set.getHttpProxy());
        set.setHttpProxy(Proxy.NO_PROXY);
        assertEquals(Proxy.NO_PROXY, set.getHttpProxy());
    }
}
