package alromex.tools;

import alromex.gui.GuiUtil;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Developer help: show the error log after an internal error.
 */
public class DevTest
{
    /** Number of log lines shown. */
    private static final int SHOWN_LINES = 200;

    /** Show the end of the newest log file of the configuration directory
      * in a modal message box. Blocks until the user closes it; safe to call
      * outside the event thread. Without a display the text goes to stderr.
      * @param owner Owner frame of the message box.
      */
    public static void showErrorLog(Frame owner)
    { String text = "An internal error occurred in " + GuiUtil.name + " " + GuiUtil.getVersion() + ".\n" + readLog();
      // Without a display no dialog can be shown.
      if (GraphicsEnvironment.isHeadless())
      { System.err.println(text);
        return;
      }
      JTextArea area = new JTextArea(text);
      area.setEditable(false);
      JScrollPane pane = new JScrollPane(area);
      pane.setPreferredSize(new Dimension(600, 300));
      JOptionPane.showMessageDialog(owner, pane, GuiUtil.name, JOptionPane.ERROR_MESSAGE);
      // The owner frame is closed after the message, so it must not be used again by the caller.
      owner.dispose();
    }

    /** Read the last lines of the newest log file.
      * @return Log text, or where to look for it.
      */
    private static String readLog()
    { File dir = GuiUtil.getConfDir();
      // listFiles gives null when the directory is missing or cannot be read. The loop then finds
      // no log.
      File[] logs = dir.listFiles((d, n) -> n.endsWith(".log"));
      File newest = null;
      if (logs != null)
      { for (File f : logs)
        { if (newest == null || f.lastModified() > newest.lastModified())
          { newest = f;
          }
        }
      }
      if (newest == null)
      { return "No log file in " + dir.getAbsolutePath();
      }
      try
      { List<String> lines = Files.readAllLines(newest.toPath(), StandardCharsets.ISO_8859_1);
        int from = Math.max(0, lines.size() - SHOWN_LINES);
        return newest.getAbsolutePath() + ":\n" + String.join("\n", lines.subList(from, lines.size()));
      }
      catch (IOException e)
      { return "Cannot read " + newest.getAbsolutePath() + ": " + e;
      }
    }
}
