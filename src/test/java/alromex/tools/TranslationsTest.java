package alromex.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import alromex.gui.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The translation tools on the shipped strings: CheckTranslations and the
 * export of edited strings as the Translator saves them.
 */
public class TranslationsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String home;

    @Before
    public void userHome() {
        home = System.getProperty("user.home");
        // The translation dir lives under user.home, so each test writes into its own temporary
        // folder.
        System.setProperty("user.home", tmp.getRoot().getPath());
    }

    @After
    public void restoreHome() {
        System.setProperty("user.home", home);
    }

    @Test
    public void strayKeyOfTranslationIsReported() throws Exception {
        // a user translation to French makes French a shown language
        assertTrue(new File(Utilities.getTranslationDir(), "GuiText_fr.properties").createNewFile());
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream old = System.err;
        System.setErr(new PrintStream(err, true, "UTF-8"));
        try {
            CheckTranslations.main(new String[0]);
        } finally {
            System.setErr(old);
        }
        String out = new String(err.toByteArray(), StandardCharsets.UTF_8);
        assertTrue(out, out.contains("Check: de alromex/text/Install"));
        assertTrue(out, out.contains("Check: fr alromex/text/GuiText"));
        // the shipped German strings have no key the default strings lack
        assertEquals(out, 1, out.split("mis-match", -1).length - 1);
        assertTrue(out, out.contains("mis-match COLLECTION_STRAY_KEY"));
    }

    @Test
    public void editedStringIsExported() throws Exception {
        Locale loc = new Locale("nl");
        String storage = "alromex/text/EditText";
        // The non-ASCII ï checks that the saved file reads back through Properties.load unchanged.
        Utilities.getTranslatedStorage(storage, loc).put("GAMEINFO_LABEL", "Partij\u00efnformatie");
        Utilities.saveTranslatedStrings(loc);
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(new File(Utilities.getTranslationDir(), "EditText_nl.properties"))) {
            p.load(in);
        }
        assertEquals("Partij\u00efnformatie", p.getProperty("GAMEINFO_LABEL"));
    }

    /** A translation file that cannot be read is kept when an edit of it is saved. */
    @Test
    public void unreadableTranslationIsKept() throws Exception {
        Locale loc = new Locale("it");
        File f = new File(Utilities.getTranslationDir(), "EditText_it.properties");
        byte[] text = "GAMEINFO_LABEL=Informazioni\nCOMMENT_LABEL=Commento \\u00e\n".getBytes(StandardCharsets.ISO_8859_1);
        Files.write(f.toPath(), text);
        Utilities.getTranslatedStorage("alromex/text/EditText", loc).put("GAMEINFO_LABEL", "Info");
        Utilities.saveTranslatedStrings(loc);
        assertArrayEquals(text, Files.readAllBytes(f.toPath()));
    }

    /** Export New & Old, then Exit: the export holds the edit and no base strings; a translation saved for fr is used under fr_FR. */
    @Test
    public void exportAndSavedEditsApart() throws Exception {
        Locale loc = new Locale("fr");
        Utilities.getTranslatedStorage("alromex/text/Install", loc).put("AlromexLaunch", "Lancer AlroMex");
        Translator t = new Translator();
        t.editingLocale = loc;
        // true writes the export files under export/ in the translation dir.
        t.writeAllPropertyFiles(true);
        Utilities.saveTranslatedStrings(loc);
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(new File(Utilities.getTranslationDir(), "export/Install_fr.properties"))) {
            p.load(in);
        }
        // no French bundle: the base strings are not exported as French ones
        assertEquals(1, p.size());
        assertEquals("Lancer AlroMex", p.getProperty("AlromexLaunch"));
        String[] files = Utilities.getTranslationDir().list();
        Arrays.sort(files);
        // Only the saved fr file and the export dir may exist, with no other files.
        assertEquals("[Install_fr.properties, export]", Arrays.toString(files));
        Locale def = Locale.getDefault();
        // A strings file saved for fr must also serve the locale fr_FR. The default locale and
        // translation use are reset in finally so later tests are not affected.
        Locale.setDefault(Locale.FRANCE);
        Utilities.setTranslationUseEnabled(true);
        try {
            assertEquals("Lancer AlroMex", Utilities.getString("alromex/text/Install", "AlromexLaunch"));
        } finally {
            Utilities.setTranslationUseEnabled(false);
            Locale.setDefault(def);
        }
    }

    @Test
    public void installerStringsExported() throws Exception {
        File dir = new File(getClass().getResource("/alromex/text/Install.properties").toURI()).getParentFile();
        File win = new File(tmp.getRoot(), "install.isl");
        File linux = new File(tmp.getRoot(), "alromex.desktop");
        Translator.main(new String[] { "-expLang", dir.getPath(), win.getPath(), linux.getPath() });
        String w = new String(Files.readAllBytes(win.toPath()), StandardCharsets.UTF_8);
        // The isl text starts with a BOM and uses CRLF line ends, while the desktop file uses
        // plain LF.
        assertTrue(w.startsWith("\ufeff"));
        assertTrue(w, w.contains("german.AlromexAssociate=SGF-Dateien mit AlroMex \u00f6ffnen\r\n"));
        assertTrue(w, w.contains("english.AlromexLaunch=Start AlroMex\r\n"));
        String l = new String(Files.readAllBytes(linux.toPath()), StandardCharsets.UTF_8);
        assertTrue(l, l.startsWith("# Translations\n"));
        assertTrue(l, l.contains("GenericName[de]=Editor f\u00fcr Go-Partien\n"));
        assertTrue(l, l.contains("Name[en]=AlroMex\n"));
    }
}
