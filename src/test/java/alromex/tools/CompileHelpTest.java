/*
 * Runs CompileHelp on the shipped map.jhm and toc.xml, captures the HTML it prints to System.out,
 * and checks that output against both files. For every tocitem, the map must give its target a
 * page under html/. The output must link that page under help/ with the item text either bold or
 * after a space. The number of links must equal the number of TOC items, and the collection page
 * must appear with a bold title.
 */
package alromex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * CompileHelp on the help set shipped with the program, validated with the
 * DTDs shipped beside it.
 */
public class CompileHelpTest {

    private static File help(String name) throws Exception {
        return new File(CompileHelpTest.class.getResource("/alromex/help/" + name).toURI());
    }

    @Test
    public void oneEntryPerTocItemWithItsPage() throws Exception {
        File map = help("map.jhm");
        File toc = help("toc.xml");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        // System.out is swapped only for the compile call and restored in finally, even if compile
        // throws, so later output is not captured.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            new CompileHelp().compile(new String[] { map.getPath(), toc.getPath(), "html/", "help/" });
        } finally {
            System.setOut(old);
        }
        String html = new String(out.toByteArray(), StandardCharsets.UTF_8);
        String tocText = new String(Files.readAllBytes(toc.toPath()), StandardCharsets.UTF_8);
        String mapText = new String(Files.readAllBytes(map.toPath()), StandardCharsets.UTF_8);
        Matcher items = Pattern.compile("<tocitem target=\"([^\"]*)\" text=\"([^\"]*)\"").matcher(tocText);
        int count = 0;
        while (items.find()) {
            // The target is quoted so regex characters in it match literally.
            Matcher page = Pattern.compile("target=\"" + Pattern.quote(items.group(1)) + "\" url=\"html/([^\"]*)\"").matcher(mapText);
            assertTrue(items.group(1), page.find());
            String link = "<a href=\"help/" + page.group(1) + "\">";
            assertTrue(link + items.group(2), html.contains(link + "<b>" + items.group(2) + "</b>")
                       || html.contains(link + " " + items.group(2)));
            count++;
        }
        assertTrue(count > 0);
        // Splitting with limit -1 keeps trailing empty parts, so the piece count minus one equals
        // the number of "<a href=" occurrences.
        assertEquals(count, html.split("<a href=", -1).length - 1);
        assertTrue(html.contains("<a href=\"help/collection.html\"><b>"));
    }
}
