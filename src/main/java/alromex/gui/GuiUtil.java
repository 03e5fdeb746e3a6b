package alromex.gui;

import alromex.gui.util.MonitoredExecution;
import alromex.gui.util.PostExecution;
import alromex.sgf.SGFUtil;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeSet;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.ProgressMonitor;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/** GuiUtil
  * Collection of GUI and utilithy static methods and constants.
  */
public class GuiUtil
{
    /** version information. */
    /** Indication for production/relaease version. */
    private static final String production = "";
    /** Indication for beta version. */
    private static final String beta = " Beta ";
    /** Indication for development. */
    private static final String dev = " Development Version ";
    /** Application name. */
    public static final String name = "AlroMex 2";
    /** File version of current application (minor). */
    public static final String fileVersionMinor = "48";
    /** Version as string of current application. */
    private static final String version = "2.3." + fileVersionMinor + GuiUtil.swStatus;
    /** Version of the current application. */
    public static final String fileVersion = "23";
    /** Current status. */
    public static final String swStatus = production;
    /** Utility instance (for class reference only). */
    private static GuiUtil util = new GuiUtil();
    /** Loaded icon-sizes. */
    private static final int[] iconSizes = new int[] { 128, 48, 32 };
    /** Loaded icons. */
    private static List<Image> alromexIcons;
    /** Loaded search icons. */
    private static List<Image> searchIcons;

    private static List<Image> sgfIcons;

    /** Loaded small SGF icon. */
    private static ImageIcon sgfIconSmall;
    /** Configuration file. */
    private static final String configurationFile = "alromex23.cfg";
    /** Optional configuration file fall back to use instead of default file. */
    private static final String configurationFallback = null;
    /** Configuration directory name. */
    private static final String configurationDir = ".alromex";
    /** Configuration directory. */
    private static File confDir;
    /** Key listener that eats all key events. */
    private static KeyListener eatKeys;
    /** Disabled mouse-listener. */
    private static MouseListener disabledMouse;

    /** Get version
      * @return The version of the current application
      */
    public static String getVersion()
    { return (version);
    }

    /** Return optional fall-back configuration file to use if default is not found.
      * If fall-back not set or not found the default is used.
      * @return Optional default configuration file to use if default is not found.
      */
    public static String getConfigurationFallback()
    { return configurationFallback;
    }

    /** Return configuration file to use instead of default.
      * @return Configuration file to use instead of default.
      */
    public static String getConfigurationFile()
    { return configurationFile;
    }

    /** Get configuration directory.
      * Attempt to create directory if it does not exist.
      * @return Configuration directory on success, file that does not exist on failure.
      */
    public static synchronized File getConfDir()
    { File dir = confDir;
      // The directory is created and cached on the first call only. Later calls return the same
      // File without retrying, even if creation failed.
      if (dir == null)
      { String home = System.getProperty("user.home");
        confDir = dir = new File(home, configurationDir);
        // The result is ignored, so an existing directory and a failed creation look the same
        // here. Only the last path level is created.
        dir.mkdir();
      }
      return dir;
    }

    /** Load the images from the icon-names.
      * @param images the list to add image to.
      * @param baseName the base name off all icons.
      * @param title the name provided to the images
      * @return the loaded icons
      */
    private static ImageIcon[] loadImages(List<Image> images, String baseName, String title)
    { Class<?> cl = util.getClass();
      // One resource per size. For example baseName "search" loads /alromex/search128.png, then
      // the 48 and 32 files.
      ImageIcon[] icons = new ImageIcon[iconSizes.length];
      for (int ct = 0; ct < iconSizes.length; ct++)
      { icons[ct] = new ImageIcon(cl.getResource("/alromex/"+baseName+iconSizes[ct]+".png"), title);
        // Images are appended to the caller's list in iconSizes order, largest first, so index 0
        // is the 128 pixel image.
        images.add(icons[ct].getImage());
      }
      return icons;
    }

    /** set icon using java 1.5 features (reflection)
      * @param w window object to set icon in (or null).
      * @param icons List of icons to give to setIconImages.
      */
    private static void setIcon15(Window w, List<Image> icons)
    { if (w == null)
      { return;
      }
      // Only Frame has setIconImage. Other windows, such as dialogs, get icons only through
      // setIconImages below.
      if (w instanceof Frame)
      { ((Frame) w).setIconImage(icons.get(0)); // set first icon
      }

      try
      { // use reflection as setIconImages may not be available
        // The lookup is made on the runtime class. If the method is absent, the exception is
        // logged and a Frame keeps the single icon set above.
        Method method = w.getClass().getMethod("setIconImages", new Class[] { List.class });
        method.invoke(w, new Object[] { icons });
      }
      catch (Exception e)
      { SGFUtil.printLog("setIconImages no available.");
      }
    }

    /** Set the AlroMex icon.
      * @param w window object to set icon in (or null).
      */
    public static synchronized void setAlromexIcon(Window w)
    { if (alromexIcons == null)
      { // load icons
        // Icons are loaded once and the same list is reused for every later window.
        // Synchronisation keeps two callers from loading twice.
        alromexIcons = new ArrayList<Image>();
        // Only the images added to the list are used; the returned ImageIcon array is dropped.
        loadImages(alromexIcons, "alromex", "AlroMex");
      }
      setIcon15(w, alromexIcons);
    }

    /** Set the search icon.
      * @param w window object to set icon in (or null).
      */
    public static synchronized void setSearchIcon(Window w)
    { if (searchIcons == null)
      { // load icons
        searchIcons = new ArrayList<Image>();
        loadImages(searchIcons, "search", "AlroMex Search");
      }
      setIcon15(w, searchIcons);
    }

    /** Get the small SGF icon.
      * @return small icon.
      */
    public static synchronized ImageIcon getSGfIconSmall()
    { if (sgfIconSmall == null)
      { // small sgf icon
        Class<?> cl = util.getClass();
        // Loaded on first request and cached for all later calls.
        sgfIconSmall = new ImageIcon(cl.getResource("/alromex/sgf16.png"), "SGF file");
      }
      return sgfIconSmall;
    }

    /** Show a Frame at the front.
      * @param f Frame to restore.
      */
    public static void restoreFrame(Frame f)
    { if (f.isVisible())
      { f.toFront();
      }
      else
      { f.setVisible(true);
      }
      // The state is a bit mask, so only ICONIFIED is cleared and flags such as maximized survive.
      // For example ICONIFIED|MAXIMIZED_BOTH (1|6 = 7) becomes 6.
      if ((f.getState() & Frame.ICONIFIED) != 0)
      { f.setState(f.getState() & (~Frame.ICONIFIED));
      }
    }

    /** Calculate appropriate window position.
      * @param parent The parent component to calculate for.
      * @param child the window that will be adjusted.
      */
    public static void adjustWindowPosition(Component parent, Window child)
    { if (child.isVisible())
      { return;
      }
      // Packing first makes getSize report the layout's preferred size. Windows already visible
      // return early and keep their current size and position.
      child.pack();
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize(); // available screen size
      Dimension size = child.getSize(); // area to be displayed
      boolean adjSize = false;

      // reduce window size if dialog is larger than screen
      if (size.height > screenSize.height)
      { size.height = screenSize.height;
        // Each dimension is clamped on its own. For example a packed 1400x900 window on a
        // 1280x1024 screen becomes 1280x900.
        adjSize = true;
      }
      if (size.width > screenSize.width)
      { size.width = screenSize.width;
        adjSize = true;
      }
      if (adjSize)
      { child.setSize(size);
      }
      // set default location
      child.setLocationRelativeTo(parent);
    }

    /** Replace document text by the given text.
      * Note: the document might for example be a JTextPane.
      * @param doc The document to change.
      * @param txt The new text.
      */
    public static void replaceDocumentText(Document doc, String txt)
    { int len = doc.getLength();
      // The length is read just before remove, so the range always matches. The swallowed
      // exception leaves the document as far as it got.
      try
      { if (len > 0)
        { doc.remove(0, len);
        }
        doc.insertString(0, txt, null);
      }
      catch (BadLocationException e)
      {
      }
    }

    /** Get RootPaneContainer for a component
      * @param comp the component to start at.
      * @return RootPaneContainer container for the component.
      */
    public static RootPaneContainer getRootPaneContainer(Component comp)
    { while (comp != null)
      { if (comp instanceof RootPaneContainer)
        { return (RootPaneContainer) comp;
        }
        // Walks up the parents and returns the nearest RootPaneContainer, which can be an internal
        // frame rather than the top window. Returns null when none is found.
        comp = comp.getParent();
      }
      return null;
    }

    /** Get Window that contains the component.
      * @param comp The component to search frame for.
      * @return Window or null if not found.
      */
    public static Window getWindow(Component comp)
    { while (comp != null)
      { if (comp instanceof Window)
        { return (Window) comp;
        }
        comp = comp.getParent();
      }
      return null;
    }

    /** Get JDialog that contains the component.
      * @param comp The component to search frame for.
      * @return JDialog or null if not found.
      */
    public static JDialog getDialog(Component comp)
    { Window w = getWindow(comp);
      // A null window fails instanceof, so null comes back when no window is found.
      if (w instanceof JDialog)
      { return (JDialog) w;
      }
      else
      { return null;
      }
    }

    /** Execute the given task pretending the current thread is blocked.
      * A 'waiting' cursor is shown and the corresponding mouse events are ignored.
      * <p>This method is typically used from the main SwingUtilities thread to
      * obtain data separately before showing a being input dialog.
      * @param comp The component to use the glass-pane from
      * (the top window by default). If this compenent is <TT>null</TT>,
      * it is the task to select the component to be locked.
      * @param task The task to execute in the background.
      * @swingthread
      */
    public static void executeBlocking(Component comp, final Runnable task)
    { final Component glass = (comp != null ? (getRootPaneContainer(comp)).getGlassPane() : null);
      // A visible glass pane with a mouse listener takes the mouse events, so the components below
      // get none while the task runs.
      if (glass != null)
      {
        // The listeners are shared static fields. They are reset to null after each run, so the
        // next call creates fresh instances.
        if (eatKeys == null)
        { eatKeys = new KeyListener()
          { public void keyTyped(KeyEvent e)
            {
            }

            public void keyPressed(KeyEvent e)
            {
            }

            public void keyReleased(KeyEvent e)
            {
            }
          };
        }

        if (disabledMouse == null)
        { disabledMouse = new MouseListener()
          { public void mouseClicked(MouseEvent e)
            {
            }

            public void mousePressed(MouseEvent e)
            {
            }

            public void mouseReleased(MouseEvent e)
            {
            }

            public void mouseEntered(MouseEvent e)
            {
            }

            public void mouseExited(MouseEvent e)
            {
            }
          };
        }

        glass.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        glass.addKeyListener(eatKeys);
        glass.addMouseListener(disabledMouse);
        // The glass pane must be visible to show the wait cursor and to receive events.
        glass.setVisible(true);
        // Focus moves to the glass pane, so key events reach the do-nothing key listener instead
        // of the components below.
        glass.requestFocus();
      }
      // the listeners this execution added, removed again when it ends
      final KeyListener keys = eatKeys;
      // Captured per call so that removal uses the instances added here, even after the static
      // fields are reset.
      final MouseListener mouse = disabledMouse;

      final MonitoredExecution mon;
      // The monitor is cleared and created on the calling thread before the worker starts. comp
      // may be null here.
      if (task instanceof MonitoredExecution)
      { mon = (MonitoredExecution) task;
        mon.clear();
        mon.createMonitor(comp);
      }
      else
      { mon = null;
      }

      // The task runs on its own thread, so this method returns at once and the Swing thread keeps
      // painting while input is blocked.
      Thread thread = new Thread()
      {
        public void run()
        {
          // ThreadDeath, raised by Thread.stop, is logged as a user interruption. Every failure
          // still reaches the finally block, so the glass pane is always released.
          try
          { task.run();
          }
          catch (ThreadDeath err)
          { SGFUtil.logInfo("User interrupted.");
          }
          catch (Throwable err)
          { SGFUtil.logWarning("executeBlocking run exception", err);
          }
          finally
          {
            // The progress monitor is closed on the worker thread, before runAfter is queued.
            if (mon != null)
            { ProgressMonitor pmon = mon.getMonitor();
              if (pmon != null)
              { pmon.close();
              }
            }

            // runAfter and the glass-pane cleanup run on the Swing event thread after the task
            // ends. A failing runAfter does not skip the cleanup.
            SwingUtilities.invokeLater(new Runnable()
            { public void run()
              {
                try
                { if (task instanceof PostExecution)
                  { PostExecution postTask = (PostExecution) task;
                    postTask.runAfter();
                  }
                }
                catch (Throwable err)
                { SGFUtil.logWarning("executeBlocking runAfter exception", err);
                }
                finally
                { if (glass != null)
                  { glass.setCursor(null);
                    glass.setVisible(false);
                    glass.removeKeyListener(keys);
                    glass.removeMouseListener(mouse);
                    eatKeys = null;
                    disabledMouse = null;
                  }
                }
              }
            });
          }
        }
      };
      thread.start();
    }

    /** Get the installed character encodings.
      * An <TT>ArrayList</TT> is returned
      * containing <TT>String</TT> values.
      * The most common encodings are always in this list.
      * @return list of supported encodings.
      */
    public static ArrayList<String> getCharsets()
    { // initialise default list
      // The common encodings come first in this fixed order and are kept only if supported. All
      // other available names follow in sorted order.
      ArrayList<String> all = new ArrayList<String>();
      all.add("ISO8859-1");
      all.add("UTF-8");
      all.add("SJIS");
      all.add("EUC-JP");
      all.add("EUC-KR");
      all.add("GB18030");

      // Remove all not supported
      {
        Iterator<String> iter = all.iterator();
        while (iter.hasNext())
        { String c = iter.next();
          // Names are compared as exact strings, so an entry listed under an alias is not matched
          // against its canonical name from availableCharsets.
          if (!Charset.isSupported(c))
          { iter.remove();
          }
        }
      }

      // add more from available
      SortedMap<String, Charset> map = Charset.availableCharsets();
      // The map returned by availableCharsets cannot be modified, so its keys are copied into a
      // TreeSet before removeAll.
      Set<String> keys = new TreeSet<String>(map.keySet());
      // remove those already in 'all'
      keys.removeAll(all);
      // add rest to 'all'
      all.addAll(keys);
      return all;
    }

    /** Replace certain characters by their entities in HTML.
      * @param txt The text to encode.
      * @param strict Only the necessary characters are encoded, not any extra characters.
      * @param parag Add paragraphs instead of breaks.
      * @return txt with necessary encoding performed.
      */
    public static String encodeHTMLString(String txt, boolean strict, boolean parag)
    { StringBuffer sb = null;
      // The buffer is created only at the first character that needs encoding. When there is none,
      // txt itself is returned unchanged.
      int lineLength = 0;
      for (int ct = 0; ct < txt.length(); ct++)
      { char ch = txt.charAt(ct);
        // The count includes the newline itself, so a value of 1 at a newline means the line
        // before it was empty.
        lineLength += 1;
        // '&' is always encoded. '<', '>' and newlines are encoded only when strict is true.
        if ((ch == '&') || (strict && ((ch == '<') || (ch == '>') || (ch == '\n'))))
        { if (sb == null)
          { sb = new StringBuffer(txt.length() + 20);
            // The unchanged prefix before the first encoded character is copied once.
            if (ct > 0)
            { sb.append(txt.substring(0, ct));
            }
          }
          switch (ch)
          { case '&':
              sb.append("&amp;");
              break;
            case '<':
              sb.append("&lt;");
              break;
            case '>':
              sb.append("&gt;");
              break;
            case '\n':
              // An empty line becomes a single space instead of a break. With strict true and
              // parag false, "a\n\nb" becomes "a <br/> b".
              if (lineLength <= 1)
              { sb.append(" ");
              }
              else
              { sb.append(parag ? " <p>" : " <br/>"); // space added before paragraph/break
              }
              lineLength = 0;
              break;
          }
        }
        else
        { if (sb != null)
          { sb.append(ch);
          }
        }
      }
      if (sb != null)
      { txt = sb.toString();
      }
      return txt;
    }

    /** Replace <,> an newlines by breaks.
      * @param txt The text to encode.
      * @param strict Only the necessary characters are encoded, not any extra characters.
      * @return txt with necessary encoding performed.
      */
    public static String encodeHTMLString(String txt, boolean strict)
    { return encodeHTMLString(txt, strict, false);
    }

    /** Replace <,> an newlines by line-breaks.
      * @param txt The text to encode.
      * @return txt with necessary encoding performed.
      */
    public static String encodeHTMLString(String txt)
    { return encodeHTMLString(txt, true, false);
    }

    /** Replace <,> an newlines by paragraph-breaks.
      * @param txt The text to encode.
      * @return txt with necessary encoding performed.
      */
    public static String encodeHTMLStringParagraph(String txt)
    { return encodeHTMLString(txt, true, true);
    }
}
