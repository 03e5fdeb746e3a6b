package alromex.tools;

import alromex.gui.GuiUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

/**
 * Developer settings, read once from the optional file <TT>debug.cfg</TT>
 * in the configuration directory (Java properties format).
 * Without the file all options are off.
 */
public class DebugSettings
{
    /** Name of the debug settings file. */
    public static final String DEBUG_FILE = "debug.cfg";
    /** Singleton instance. */
    private static DebugSettings debugSettings;
    /** Loaded values. */
    private Properties values = new Properties();

    /** Read the settings file if there is one.
      * @param file The settings file.
      */
    private DebugSettings(File file)
    { if (file.isFile())
      { try (InputStream in = new FileInputStream(file))
        { values.load(in);
        }
        catch (IOException e)
        { values.clear();
        }
      }
    }

    /** Get the debug settings.
      * @return The singleton instance.
      */
    public static synchronized DebugSettings getDebugSettings()
    { if (debugSettings == null)
      { debugSettings = new DebugSettings(new File(GuiUtil.getConfDir(), DEBUG_FILE));
      }
      return debugSettings;
    }

    /** Get a boolean option.
      * @param key Option name.
      * @return True if the option is set to true.
      */
    private boolean isSet(String key)
    { return Boolean.parseBoolean(values.getProperty(key, "false").trim());
    }

    /** Check whether the program exits at once when the last window closes.
      * @return True if the delayed exit is disabled.
      */
    public boolean isDelayedExitDisabled()
    { return isSet("noDelayedExit");
    }

    /** Check whether strings are being translated (translation editing).
      * @return True if translation editing is on.
      */
    public boolean isTranslating()
    { return isSet("translating");
    }

    /** Check whether edited translations are used in the GUI.
      * @return True if edited translations are used.
      */
    public boolean isUseTranslation()
    { return isSet("useTranslation");
    }

    /** Check whether the log is written to the configuration directory.
      * @return True if the log file is written.
      */
    public boolean isWriteLog()
    { return isSet("writeLog");
    }

    /** Get the language being translated.
      * @return The language of option <TT>translationLanguage</TT>, or the default locale.
      */
    public Locale getTranslationLanguage()
    { String lang = values.getProperty("translationLanguage");
      if (lang == null || lang.trim().length() == 0)
      { return Locale.getDefault();
      }
      return Locale.forLanguageTag(lang.trim().replace('_', '-'));
    }
}
