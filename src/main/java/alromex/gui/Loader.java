/*
 * Loader starts the application and turns command arguments into GUI actions. On the main thread,
 * start sets up logging, debug settings, preferences and the look and feel, and shows a splash
 * screen owned by a hidden frame. It then feeds each argument through processParam, which works as
 * a small state machine: arguments starting with '-' are commands, and other arguments are read
 * according to the CommandSource's lastCommand. With -waitfiles, further lines are read from
 * standard input on a daemon thread instead of the closing -endOpen. commands reuses the same
 * singleton, and therefore its manager field set in start, for commands handed over remotely.
 */
package alromex.gui;

import alromex.gui.database.SearchManager;
import alromex.gui.setting.TypographyCollection;
import alromex.gui.util.SplashScreen;
import alromex.platf.NativeFactory;
import alromex.sgf.SGFUtil;
import alromex.tools.DebugSettings;
import alromex.tools.DevTest;
import alromex.util.PollFilter;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Locale;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/** Loader
  * This class handles main GUI initialisation.
  */
public class Loader
{
    /** Singleton constructor. */
    private Loader()
    {
    }

    /** Instance of Loader. */
    private static Loader loader = new Loader();
    /** FrameManager. */
    private FrameManager manager;
    /** Hidden frame.Used for window management. */
    private Frame hiddenFrame;
    /** Splash screen.*/
    private SplashScreen splash;
    /** Indicate that input files are provided.*/
    private boolean waitFiles = false;
    /** Indicate that stdiio will be read.*/
    private boolean readStdio = false;
    /** Indicate that an empty frame must be created if no other are opened. */
    private boolean createEmpty = true;
    /** optional character-set for stdin. */
    private String stdio_charset;

    /** Initialise and show splash screen. */
    void showSplash(Frame frame)
    { Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize(); // available screen size
      // The splash is owned by the given frame, which in start is the hidden frame; closeSplash
      // disposes of both.
      splash = new SplashScreen(frame);
      Dimension splashSize = splash.getSize();
      // The size is clamped only to keep the centring offsets from going negative; the splash
      // itself is not resized. For example, on a 1024-wide screen a 1200-wide splash gives x =
      // (1024-1024)/2 = 0.
      if (splashSize.height > screenSize.height)
      { splashSize.height = screenSize.height;
      }
      if (splashSize.width > screenSize.width)
      { splashSize.width = screenSize.width;
      }
      splash.setLocation((screenSize.width-splashSize.width)/2,
                         (screenSize.height-splashSize.height)/2);
      splash.setVisible(true);
    }

    /** Hide splash screen. */
    void closeSplash()
    { if (splash != null)
      { splash.dispose();
        // Clearing both references lets closeSplash be called more than once without disposing
        // twice.
        splash = null;
      }
      if (hiddenFrame != null)
      { hiddenFrame.dispose();
        hiddenFrame = null;
      }
    }

    /** Load general preferences. */
    private void loadPreferences()
    { UserSettings settings = UserSettings.getSettings();
      // load preferences
      File settingFile = new File(GuiUtil.getConfDir(), GuiUtil.getConfigurationFile());
      settings.setFile(settingFile);
      if (!settingFile.exists() && (GuiUtil.getConfigurationFallback() != null))
      { settings.setFile(new File(GuiUtil.getConfDir(), GuiUtil.getConfigurationFallback()));
      }
      settings.loadSettings(true);
      settings.setFile(settingFile);
      // The locale is applied before GuiSettings.initSettings and before start enables translation
      // with Locale.getDefault(), so both see the configured language.
      String lang = settings.getString(EditActions.LOCALE_SETTING, null);
      if (lang != null)
      { Locale.setDefault(Locale.forLanguageTag(lang));
      }
      GuiSettings.initSettings();
      try
      { TypographyCollection.getDefaultCollection().loadFromDir(GuiUtil.getConfDir()); // saved on every change
      }
      catch (IOException e)
      { SGFUtil.logWarning("Error reading styles", e);
      }
    }

    /** Start SearchManager (startup). */
    void startBackgroundTask()
    { SearchManager.getSearchManager().startSearchManager();
    }

    /** Process parameter..
      * @param src The CommandSource for required initialisiation.
      * @param arg The parameter String.
      */
    void processParam(CommandSource src, String arg)
    { if (arg.charAt(0) == '-')
      { // command
        // Commands match without regard to case. Any unknown dash argument becomes lastCommand and
        // decides how the following plain arguments are read.
        SGFUtil.printLog("command \""+arg+"\"");
        // An empty frame is created only if nothing was opened since the last -open or -url and
        // the native utility allowed empty frames.
        if (arg.equalsIgnoreCase("-endopen"))
        { if ((src.opened == 0) && createEmpty)
          { manager.createEmptyFrame(src);
          }
        }
        else if (arg.equalsIgnoreCase("-nohistory"))
        { src.history = false;
        }
        else if (arg.equalsIgnoreCase("-history"))
        { src.history = true;
        }
        else if (arg.equalsIgnoreCase("-quit"))
        { manager.disableWaiting();
        }
        else if (arg.equalsIgnoreCase("-stop"))
        { manager.disableWaiting();
        }
        else if (arg.equalsIgnoreCase("-delayexit"))
        { waitFiles = true;
        }
        else if (arg.equalsIgnoreCase("-waitfiles"))
        { waitFiles = true;
          // Setting readStdio makes start skip the automatic -endOpen and start the standard-input
          // command loop instead.
          readStdio = true;
        }
        else if (arg.equalsIgnoreCase("-log"))
        { SGFUtil.setWriteLog(true);
        }
        else if (arg.equalsIgnoreCase("-log2file"))
        { try
          { System.setErr(new PrintStream(new FileOutputStream("AlroMexErr.log"), true));
            // Both streams are redirected to files in the working directory, and autoflush is on
            // so output reaches the files at once.
            System.setOut(new PrintStream(new FileOutputStream("AlroMexOut.log"), true));
            // A ConsoleHandler keeps the System.err it was created with. Replacing it after the
            // redirect sends log records to the error file. The loop walks the array returned by
            // getHandlers, so removing and adding handlers does not disturb it.
            Logger root = Logger.getLogger("");
            for (Handler h : root.getHandlers())
            { if (h instanceof ConsoleHandler) // keeps the System.err it was created with
              { root.removeHandler(h);
                root.addHandler(new ConsoleHandler());
              }
            }
            SGFUtil.setWriteLog(true);
          }
          catch (FileNotFoundException e)
          { SGFUtil.logWarning("Error opening log files", e);
          }
        }
        else
        { src.lastCommand = arg;
          // Resetting the opened count lets a later -endopen tell whether this batch opened
          // anything.
          if (src.lastCommand.equalsIgnoreCase("-open") || src.lastCommand.equalsIgnoreCase("-url"))
          { src.opened = 0;
          }
        }
      }
      else if (src.lastCommand.equalsIgnoreCase("-workdir"))
      { src.currentDir = arg;
      }
      else if (src.lastCommand.equalsIgnoreCase("-open"))
      { String fileName = arg;
        String openId = null;
        // A tab separates an optional id from the name. For example "g1\tgame.sgf" gives openId
        // "g1" and fileName "game.sgf".
        int tabPos = fileName.indexOf('\t');
        if (tabPos >= 0)
        { // idname
          openId = fileName.substring(0, tabPos);
          fileName = fileName.substring(tabPos+1);
        }
        File f = new File(fileName);
        // A relative name is resolved against the -workdir directory. For example, currentDir
        // "/home/u" and "a.sgf" give "/home/u/a.sgf".
        if (!f.isAbsolute() && (src.currentDir != null))
        { fileName = (new File(src.currentDir, fileName)).getAbsolutePath();
        }
        manager.openFileInFrame(src, fileName, openId);
      }
      else if (src.lastCommand.equalsIgnoreCase("-url"))
      { String fileName = arg;
        String openId = null;
        int tabPos = fileName.indexOf('\t');
        if (tabPos >= 0)
        { // idname
          // The same id and tab split as for -open, but the address is passed on unchanged, with
          // no working-directory resolution.
          openId = fileName.substring(0, tabPos);
          fileName = fileName.substring(tabPos+1);
        }
        manager.openUrlInFrame(src, fileName, openId);
      }
      else if (src.lastCommand.equalsIgnoreCase("-stdio_charset"))
      { stdio_charset = arg;
      }
    }

    /** Set-up general listeners and fast start logic.
      * @param args Start arguments.
      */
    void start(String[] args)
    { Thread.setDefaultUncaughtExceptionHandler(SGFUtil.getUncaughtHandler());
      // Any Throwable in this block is logged, the error log is shown, and the process exits with
      // code 2.
      try
      { boolean doTranslation = false;
        boolean doTranslationUse = false;
        String vers = System.getProperty("java.version");
        // Logging is switched on at once, so the start line is always written. The debug-settings
        // block may switch it off again.
        SGFUtil.setWriteLog(true);
        SGFUtil.logInfo("start "+vers+" / "+GuiUtil.getVersion()+" in " + System.getProperty("os.name") + "/" + System.getProperty("os.version"));

        try
        {
          System.setProperty ("java.net.useSystemProxies", "true"); // Use proxies
        }
        catch (Exception e)
        { SGFUtil.logInfo("Failed to set proxy: "+e);
        }

        try
        { // Read debug settings
          // A FileNotFoundException here turns logging off silently; other IOExceptions log a
          // warning first.
          DebugSettings ds = DebugSettings.getDebugSettings();
          if (ds.isDelayedExitDisabled())
          { UserSettings.getSettings().setRestartNeeded(true);
          }
          doTranslation = ds.isTranslating();
          doTranslationUse = ds.isUseTranslation();
          if (ds.isWriteLog())
          { // write log to the configuration directory
            String path = GuiUtil.getConfDir().getCanonicalPath();
            SGFUtil.printLog("Enabling log to "+path);
            SGFUtil.addFileHandler(path);
            SGFUtil.printLog("Log to "+path+" enabled");
          }
        }
        catch (FileNotFoundException e)
        { SGFUtil.setWriteLog(false);
        }
        catch (IOException e)
        { SGFUtil.logWarning("Error reading configuration", e);
          SGFUtil.setWriteLog(false);
        }

        // Preferences are loaded before translation is set up, because translation uses the
        // default locale that loadPreferences may change.
        loadPreferences();
        Utilities.setTranslationEnabled(Locale.getDefault(), doTranslation);
        Utilities.setTranslationUseEnabled(doTranslationUse);
        boolean showTools = (doTranslation || doTranslationUse);

        try
        { SwingUtilities.invokeAndWait(new Runnable()
          { public void run()
            { String lfName = UserSettings.getSettings().getCachedString(1);
              if (lfName != null && lfName.length() > 0)
              { try
                { UIManager.setLookAndFeel(lfName);
                }
                catch (Exception e)
                { lfName = null;
                }
              }
              if (lfName == null || lfName.length() == 0)
              { lfName = UIManager.getSystemLookAndFeelClassName();
                if (lfName != null)
                { try
                  { UIManager.setLookAndFeel(lfName);
                  }
                  catch (Exception e)
                  { lfName = null;
                  }
                }
              }

              // The hidden frame carries the application icon and owns the splash; closeSplash
              // disposes of it.
              hiddenFrame = new Frame();
              GuiUtil.setAlromexIcon(hiddenFrame);
              showSplash(hiddenFrame);
            }
          });
        }
        catch (InterruptedException ie)
        { System.exit(2);
        }
        try
        { Thread.sleep(50);
        }
        catch (InterruptedException ie)
        {
        }

        // Lightweight popups are turned on only when the translation tools are active.
        if (showTools)
        { JPopupMenu.setDefaultLightWeightPopupEnabled(true);
        }
        if (doTranslation)
        { SwingUtilities.invokeLater(new Runnable()
          { public void run()
            { new alromex.tools.Translator().setVisible(true);
            }
          });
        }

        manager = FrameManager.getFrameManager();
        createEmpty = NativeFactory.getNativeUtil().createEmptyFrame();
        // From this point, files named in arguments are opened immediately rather than delayed.
        FrameManager.getFrameManager().setDelayOpen(false); // from now on open immediately
        final CommandSource src = new CommandSource();
        // process startup command line arguments
        src.useSingleInstance = true;
        // Empty arguments are skipped because processParam reads the first character.
        for (int argPos = 0; argPos < args.length; argPos++)
        { String arg = args[argPos];
          if (arg.length() > 0)
          { processParam(src, arg);
          }
        }

        if (!readStdio)
        { // always set '-endOpen' parameter
          // Matched without regard to case against -endopen, so it creates an empty frame when no
          // argument opened a file.
          processParam(src, "-endOpen");
        }
        else
        { // wait for more commands to come in loop
          Thread mainCmd = new Thread()
          { public void run()
            { try
              { InputStreamReader in = null;
                if (stdio_charset == null)
                {
                  in = new InputStreamReader(new PollFilter(System.in));
                }
                else
                {
                  in = new InputStreamReader(new PollFilter(System.in), stdio_charset);
                }
                // Characters are collected up to '\n', and each non-empty line is handled like one
                // command-line argument. For example, the lines "-open" and "game.sgf" open that
                // file.
                StringBuilder line = new StringBuilder();
                for ( ; ; )
                { line.setLength(0);
                  for ( ; ; )
                  { int ch = in.read();
                    if (ch == '\n')
                    { break;
                    }
                    line.append((char) ch);
                  }
                  String arg = line.toString();
                  if (arg.length() > 0)
                  { processParam(src, arg);
                  }
                }
              }
              catch (IOException e)
              { SGFUtil.logWarning("Exception: End wait loop", e);
              }
            }
          };

          // As a daemon, the reader thread does not keep the JVM alive once the windows have
          // closed.
          mainCmd.setDaemon(true);
          mainCmd.start();
        }
      }
      catch (Throwable exception)
      { // detect errors and recovery
        SGFUtil.logInternal("Exception occured in main startup.", exception);

        // try something for the user
        DevTest.showErrorLog(new Frame());
        System.exit(2);
      }

      // The main thread waits ten seconds after startup before starting the background search
      // manager.
      try
      { Thread.sleep(10000); // wait 10 sec
      }
      catch (InterruptedException e)
      {
      }

      // start background search
      startBackgroundTask();
      SGFUtil.printLog("Main ends.");
    }

    /** Main entry method.
      * @param args The arguments passed to the application.
      */
    public static void main(String[] args)
    { loader.start(args);
    }

    /** Process args as if passed to main.
      * Used to hand over remote commands. The Loader instance is the same, but it is not reloaded.
      * @param args passsed options.
      */
    public static void commands(String[] args)
    { final CommandSource src = new CommandSource();
      // process startup command line arguments
      src.useSingleInstance = true;
      // Each call uses a new CommandSource, so lastCommand, the open count and the working
      // directory never carry over between remote batches. Errors are shown in a dialog instead of
      // ending the process.
      try
      { Loader ldr = getLoader();
        for (int argPos = 0; argPos < args.length; argPos++)
        { String arg = args[argPos];
          if (arg.length() > 0)
          { ldr.processParam(src, arg);
          }
        }
      }
      catch (Throwable t)
      { JOptionPane.showMessageDialog(new Frame(), "Error processing command: " + t, "Error", JOptionPane.ERROR_MESSAGE);
      }
    }

    /** Check if files where passed at start up.
      * @return True if input files where passed at start up.
      */
    boolean isWaitingFiles()
    { return waitFiles;
    }

    /** Get Loader.
      * @return Loader instance.
      */
    public static Loader getLoader()
    { return loader;
    }
}
