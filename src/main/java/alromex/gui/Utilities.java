package alromex.gui;

import alromex.sgf.BoardItem;
import alromex.sgf.SGFUtil;
import alromex.sgf.board.BoardLabel;
import alromex.sgf.board.BoardMove;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.UIManager;

/**
 * Static helpers of the user interface: text look-ups in the resource
 * bundles (a missing key gives null), user translations, coordinate and
 * move reference texts.
 */
public final class Utilities {
    /** Default bundle of the user interface texts. */
    private static final String GUI_TEXT = "alromex/text/GuiText";
    private static final String SGF_TEXT = "alromex/text/SgfText";
    private static final String ACTION_TEXT = "alromex/text/ActionText";
    private static final String EDIT_TEXT = "alromex/text/EditText";

    /** All bundles (storages) of the program. */
    private static final String[] STORAGES = {
        GUI_TEXT, SGF_TEXT, ACTION_TEXT, EDIT_TEXT,
        "alromex/text/FormatText", "alromex/text/ErrorMessages",
        "alromex/text/WizardText", "alromex/text/Install"
    };

    /** Locale of the shipped base bundles. */
    private static final Locale REFERENCE = Locale.ENGLISH;

    /** Locales of the translations shipped with the program. */
    private static final Locale[] SHIPPED = { Locale.GERMAN };

    /** Go board letters, I is skipped. */
    private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTUVWXYZ";

    /**
     * Entry 0 is empty, so a zero digit adds nothing.
     */
    private static final String[] KANJI = {
        "", "\u4e00", "\u4e8c", "\u4e09", "\u56db", "\u4e94",
        "\u516d", "\u4e03", "\u516b", "\u4e5d"
    };

    /** User translations: locale, storage, key, text. */
    private static final HashMap<Locale, HashMap<String, HashMap<String, String>>> translated =
            new HashMap<Locale, HashMap<String, HashMap<String, String>>>();

    /** User translation files that could not be read; they are not overwritten. */
    private static final Set<File> unreadTranslations = new HashSet<File>();

    /** Locale being translated, null when not translating. */
    private static Locale translationLocale;

    /** User translations are used in look-ups. */
    private static boolean translationUse;

    private Utilities() {
    }

    /**
     * Get a text of the default bundle GuiText.
     * @return text, null if missing
     */
    public static String getString(String key) {
        return getString(GUI_TEXT, key);
    }

    /**
     * Get a text of the given bundle.
     * @return text, null if the bundle or the key is missing
     */
    public static synchronized String getString(String bundle, String key) {
        // The locale being translated takes precedence over the default locale.
        Locale loc = translationLocale != null ? translationLocale : Locale.getDefault();
        // The full locale is tried first, then its language alone, e.g. de_CH and then de. Each
        // look-up creates and caches the map, reading the file if needed.
        if (translationUse || translationLocale != null) {
            String txt = getTranslatedStorage(bundle, loc).get(key);
            if (txt == null)
                txt = getTranslatedStorage(bundle, new Locale(loc.getLanguage())).get(key);
            if (txt != null)
                return txt;
        }
        // A missing bundle or key gives null instead of an exception.
        try {
            return ResourceBundle.getBundle(bundle, loc).getString(key);
        } catch (MissingResourceException e) {
            return null;
        }
    }

    /**
     * Get the texts of the keys from the given bundle.
     */
    public static String[] getString(String bundle, String[] keys) {
        String[] txt = new String[keys.length];
        for (int ct = 0; ct < keys.length; ct++) {
            txt[ct] = getString(bundle, keys[ct]);
        }
        return txt;
    }

    public static String getSgfString(String key) {
        return getString(SGF_TEXT, key);
    }

    public static String getEditString(String key) {
        return getString(EDIT_TEXT, key);
    }

    public static String getActionString(String key) {
        return getString(ACTION_TEXT, key);
    }

    /**
     * Get the accelerator of an action, "std|window" key stroke texts.
     * @param key "ACTION_" + action name
     * @return null if the action has no accelerator
     */
    public static String getAccelerator(String key) {
        return getString(ACTION_TEXT, key);
    }

    /**
     * Background color of the information panels.
     */
    public static Color getEditBackgroundColor() {
        // White is used when the look and feel defines no text field background.
        Color c = UIManager.getColor("TextField.background");
        return c != null ? c : Color.white;
    }

    /**
     * Value with leading zeros to the given length, e.g. (5, 2) gives "05".
     */
    public static String getFixedLengthValue(int value, int len) {
        // A longer value is not cut: (123, 2) gives "123".
        StringBuilder s = new StringBuilder(Integer.toString(value));
        while (s.length() < len) {
            s.insert(0, '0');
        }
        return s.toString();
    }

    /**
     * Get the text of the system clipboard.
     * @return reader of the text, null if there is no text
     */
    public static Reader getClipboardReader() {
        try {
            // Any failure, such as a busy clipboard, counts as no text.
            Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
            if (t == null || !t.isDataFlavorSupported(DataFlavor.stringFlavor))
                return null;
            return new StringReader((String) t.getTransferData(DataFlavor.stringFlavor));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Get the object a diagram point is referred with: its numbered move,
     * else its label with text.
     * @return BoardMove, BoardLabel or null
     */
    public static Object getReferenceObject(BoardItem item) {
        // A numbered move takes precedence over a label.
        if (item.getStone() instanceof BoardMove && item.isViewStoneNumber())
            return item.getStone();
        BoardLabel l = item.getLabel();
        if (l != null && l.getLabel() != null)
            return l;
        return null;
    }

    /**
     * Coordinate as a number, 1-based.
     */
    public static String getCoord2Number(int pos) {
        return Integer.toString(pos);
    }

    /**
     * Coordinate as Go letters (no I), 1-based; after Z two letters.
     */
    public static String getCoord2ASCII(int pos) {
        // Letters count from 1 with no zero digit: 25 gives "Z", 26 gives "AA", 50 gives "AZ" and
        // 51 gives "BA". A pos below 1 makes charAt fail.
        int n = LETTERS.length();
        if (pos <= n)
            return String.valueOf(LETTERS.charAt(pos - 1));
        return getCoord2ASCII((pos - 1) / n) + LETTERS.charAt((pos - 1) % n);
    }

    /**
     * Coordinate as a Japanese numeral, 1-based.
     */
    public static String getCoord2Japanese(int pos) {
        // 10 gives only the tens mark and 12 gives the tens mark and then the entry for 2. For 20
        // the entry for 2 comes first, then the tens mark.
        int tens = pos / 10;
        int units = pos % 10;
        StringBuilder s = new StringBuilder();
        if (tens > 1)
            s.append(KANJI[tens % 10]);
        if (tens > 0)
            s.append('\u5341');
        s.append(KANJI[units]);
        return s.toString();
    }

    /**
     * Short reference to a move, e.g. "12".
     * @param color 1 = black, 2 = white
     */
    public static String getMoveReference(int color, int number) {
        return formatMove("MOVE_REFERENCE", color, number);
    }

    /**
     * Long reference to a move, e.g. "Black 12".
     * @param color 1 = black, 2 = white
     */
    public static String getMoveReferenceLong(int color, int number) {
        return formatMove("MOVE_REFERENCE_LONG", color, number);
    }

    private static String formatMove(String key, int color, int number) {
        // {0} in the pattern is the colour and {1} is the number. Without a pattern only the
        // number is returned; a missing colour becomes empty.
        String pattern = getSgfString(key);
        String col = getSgfString("COLOR_" + color);
        if (pattern == null)
            return Integer.toString(number);
        return MessageFormat.format(pattern, col != null ? col : "", Integer.toString(number));
    }

    /**
     * Get the locales offered to the user; element 0 is the reference
     * language, followed by the shipped translations and the locales of
     * user translations.
     * @return a new list
     */
    public static ArrayList<Locale> shownLocales() {
        ArrayList<Locale> list = new ArrayList<Locale>();
        list.add(REFERENCE);
        for (Locale loc : SHIPPED)
            list.add(loc);
        // listFiles gives null when the directory cannot be listed.
        File[] files = getTranslationDir().listFiles();
        if (files == null)
            return list;
        for (File f : files) {
            String n = f.getName();
            for (String storage : STORAGES) {
                // Example: "GuiText_de_CH.properties" gives "de-CH", the locale de_CH. A name
                // without a language is skipped, and a locale is added only once across storages.
                String base = storage.substring(storage.lastIndexOf('/') + 1) + "_";
                if (n.startsWith(base) && n.endsWith(".properties")) {
                    Locale loc = Locale.forLanguageTag(
                        n.substring(base.length(), n.length() - ".properties".length()).replace('_', '-'));
                    if (!loc.getLanguage().isEmpty() && !list.contains(loc))
                        list.add(loc);
                }
            }
        }
        return list;
    }

    /**
     * Get the texts shipped with the program for the locale: storage,
     * key, text. Every storage is present, possibly empty.
     */
    public static HashMap<String, HashMap<String, String>> getDistributedStrings(Locale loc) {
        HashMap<String, HashMap<String, String>> all = new HashMap<String, HashMap<String, String>>();
        for (String storage : STORAGES) {
            String name = storage;
            // The reference language reads the base file; other locales add the suffix
            // Locale.toString gives, e.g. "_de".
            if (!loc.getLanguage().equals(REFERENCE.getLanguage()))
                name = storage + "_" + loc;
            HashMap<String, String> map = new HashMap<String, String>();
            InputStream in = Utilities.class.getClassLoader().getResourceAsStream(name + ".properties");
            if (in != null) {
                try {
                    loadProperties(in, map);
                } catch (IOException e) {
                    // A failed read gives an empty map, never a partial one.
                    map.clear();
                }
            }
            all.put(storage, map);
        }
        return all;
    }

    /**
     * Get the base bundle of the storage.
     */
    public static ResourceBundle getDefaultBundle(String storage) {
        return ResourceBundle.getBundle(storage, Locale.ROOT);
    }

    /**
     * Get the bundle of the storage for the locale; without a bundle of
     * that language the base bundle is returned (its locale is empty).
     */
    public static ResourceBundle getBundle(String storage, Locale loc) {
        // Without the no-fallback control, a missing language would return the bundle of the
        // default locale instead of the base bundle.
        return ResourceBundle.getBundle(storage, loc,
            ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_DEFAULT));
    }

    /**
     * Get the live map of the user translations of the storage; changes
     * are saved with saveTranslatedStrings.
     */
    public static synchronized HashMap<String, String> getTranslatedStorage(String storage, Locale loc) {
        HashMap<String, HashMap<String, String>> byStorage = translated.get(loc);
        if (byStorage == null) {
            byStorage = new HashMap<String, HashMap<String, String>>();
            translated.put(loc, byStorage);
        }
        HashMap<String, String> map = byStorage.get(storage);
        // Each map is read from its file once and then kept. Edits to it are what
        // saveTranslatedStrings writes.
        if (map == null) {
            map = new HashMap<String, String>();
            File f = getTranslationFile(storage, loc);
            if (f.isFile()) {
                try {
                    loadProperties(new FileInputStream(f), map);
                } catch (IOException | IllegalArgumentException e) {
                    SGFUtil.logWarning("Cannot read translation " + f, e);
                    // The file is remembered so that saving cannot replace it with the empty map.
                    unreadTranslations.add(f);
                    map.clear();
                }
            }
            byStorage.put(storage, map);
        }
        return map;
    }

    /**
     * Save the user translations of the locale, one file per edited
     * storage in the translation directory; a file that could not be
     * read is kept.
     */
    public static synchronized void saveTranslatedStrings(Locale loc) {
        HashMap<String, HashMap<String, String>> byStorage = translated.get(loc);
        if (byStorage == null)
            return;
        for (Map.Entry<String, HashMap<String, String>> ent : byStorage.entrySet()) {
            // An empty map writes no file, so an existing file is never emptied.
            if (ent.getValue().isEmpty() || unreadTranslations.contains(getTranslationFile(ent.getKey(), loc)))
                continue;
            Properties prop = new Properties();
            prop.putAll(ent.getValue());
            try (OutputStream os = new FileOutputStream(getTranslationFile(ent.getKey(), loc))) {
                prop.store(os, "Translation " + ent.getKey() + " " + loc);
            } catch (IOException e) {
                SGFUtil.logWarning("Cannot save translation " + ent.getKey(), e);
            }
        }
    }

    /**
     * Directory of the user translation files.
     */
    public static File getTranslationDir() {
        File dir = new File(new File(System.getProperty("user.home"), ".alromex"), "translation");
        // The directory is created on every call; a failure is not reported.
        dir.mkdirs();
        return dir;
    }

    /**
     * Get the names of all storages (bundle base names).
     */
    public static Set<String> getStorages() {
        // The set keeps the order of STORAGES and is new on each call.
        LinkedHashSet<String> set = new LinkedHashSet<String>();
        for (String s : STORAGES) {
            set.add(s);
        }
        return set;
    }

    /**
     * Switch the translation mode: look-ups use the user translations of
     * the given locale.
     */
    public static synchronized void setTranslationEnabled(Locale loc, boolean enabled) {
        // Disabling clears the locale, whatever locale is passed.
        translationLocale = enabled ? loc : null;
    }

    /**
     * Use the user translations of the default locale in look-ups.
     */
    public static synchronized void setTranslationUseEnabled(boolean enabled) {
        translationUse = enabled;
    }

    private static File getTranslationFile(String storage, Locale loc) {
        String base = storage.substring(storage.lastIndexOf('/') + 1);
        // The name uses Locale.toString, e.g. GuiText_de_CH.properties, the form shownLocales
        // parses.
        return new File(getTranslationDir(), base + "_" + loc + ".properties");
    }

    private static void loadProperties(InputStream in, HashMap<String, String> map) throws IOException {
        Properties prop = new Properties();
        // UTF-8, where Properties would read ISO-8859-1 from a bare stream. Closing the reader
        // also closes the input stream.
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            prop.load(r);
        }
        Enumeration<?> names = prop.propertyNames();
        while (names.hasMoreElements()) {
            String k = (String) names.nextElement();
            map.put(k, prop.getProperty(k));
        }
    }
}
