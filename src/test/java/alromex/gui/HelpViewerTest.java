/*
 * Scans every .java file under src/main/java for quoted literals that look like help ids under the
 * alromex.dialogs or alromex.translate prefixes, then looks each one up in the help set's combined
 * map. Each id must be valid, give a URL, and that URL must open.
 */
package alromex.gui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.help.HelpSet;
import javax.help.Map;

import org.junit.Test;

/**
 * The shipped help set knows every help id the program names.
 */
public class HelpViewerTest {

    @Test
    public void everyHelpIdHasAPage() throws Exception {
        TreeSet<String> ids = new TreeSet<String>();
        Pattern p = Pattern.compile("\"(alromex\\.(dialogs|translate)\\.[A-Za-z0-9_.]+)\"");
        // The path is relative to the working directory, so the test has to run from the project
        // root.
        try (Stream<java.nio.file.Path> files = Files.walk(new File("src/main/java").toPath())) {
            for (java.nio.file.Path f : (Iterable<java.nio.file.Path>) files.filter(x -> x.toString().endsWith(".java"))::iterator) {
                Matcher m = p.matcher(new String(Files.readAllBytes(f), "UTF-8"));
                while (m.find()) {
                    ids.add(m.group(1));
                }
            }
        }
        // A floor of 10 ids keeps the test from passing when the scan finds nothing, e.g. when run
        // from another directory.
        assertTrue(ids.size() >= 10);
        HelpSet hs = HelpViewer.getHelpViewer().getHelpSet();
        assertNotNull(hs);
        Map map = hs.getCombinedMap();
        for (String id : ids) {
            assertTrue(id, map.isValidID(id, hs));
            URL url = map.getURLFromID(Map.ID.create(id, hs));
            assertNotNull(id, url);
            // Opening and closing the stream shows the page behind the URL exists.
            url.openStream().close();
        }
    }
}
