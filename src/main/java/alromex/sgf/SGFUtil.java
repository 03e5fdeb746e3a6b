package alromex.sgf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/** Static utilities: program logging and file name helpers.
 */
public final class SGFUtil {
  /** Logger used for all program messages. */
  private static final Logger logger = Logger.getLogger("alromex");

  private static boolean writeLog = false;

  private static Thread.UncaughtExceptionHandler uncaughtHandler;

  private SGFUtil() {
  }

  /** Enable or disable the output of the log messages. */
  public static void setWriteLog(boolean write) {
    writeLog = write;
  }

  /** Send the log additionally to a file <tt>alromex.log</tt> in the given directory. */
  public static void addFileHandler(String dir) throws IOException {
    FileHandler fh = new FileHandler(new File(dir, "alromex.log").getPath(), 500000, 1, true);
    fh.setFormatter(new SimpleFormatter());
    logger.addHandler(fh);
  }

  private static void log(Level lev, String msg, Throwable e) {
    if (!writeLog && lev.intValue() < Level.WARNING.intValue()) {
      return;
    }
    logger.log(lev, msg, e);
  }

  /** Log a debug message. */
  public static void printLog(String msg) {
    log(Level.INFO, msg, null);
  }

  /** Log a debug message with an exception. */
  public static void printLog(String msg, Throwable e) {
    log(Level.INFO, msg, e);
  }

  /** Log an information message. */
  public static void logInfo(String msg) {
    log(Level.INFO, msg, null);
  }

  /** Log an information message with an exception. */
  public static void logInfo(String msg, Throwable e) {
    log(Level.INFO, msg, e);
  }

  /** Log a warning. */
  public static void logWarning(String msg) {
    log(Level.WARNING, msg, null);
  }

  /** Log a warning with the causing exception. */
  public static void logWarning(String msg, Throwable e) {
    log(Level.WARNING, msg, e);
  }

  /** Log an internal (program) error. */
  public static void logInternal(String msg) {
    log(Level.SEVERE, msg, null);
  }

  /** Log an internal (program) error with the causing exception. */
  public static void logInternal(String msg, Throwable e) {
    log(Level.SEVERE, msg, e);
  }

  /** Handler logging all exceptions no thread catches as internal errors. */
  public static synchronized Thread.UncaughtExceptionHandler getUncaughtHandler() {
    if (uncaughtHandler == null) {
      uncaughtHandler = new Thread.UncaughtExceptionHandler() {
        public void uncaughtException(Thread t, Throwable e) {
          logInternal("Uncaught exception in thread " + t.getName(), e);
        }
      };
    }
    return uncaughtHandler;
  }

  /** Get the extension of a file name without the dot.
   *  @return the extension, <code>null</code> if there is none
   */
  public static String getExtension(File f) {
    String name = f.getName();
    int inx = name.lastIndexOf('.');
    if (inx <= 0 || inx == name.length() - 1) {
      return null;
    }
    return name.substring(inx + 1);
  }

  /** Get the file name without path and extension. */
  public static String getBaseName(File f) {
    return getBaseName(f.getName());
  }

  /** Get the last element of a path (separated by '/' or the
   *  file separator) without its extension. */
  public static String getBaseName(String path) {
    int sep = Math.max(path.lastIndexOf('/'), path.lastIndexOf(File.separatorChar));
    String name = path.substring(sep + 1);
    int inx = name.lastIndexOf('.');
    if (inx > 0) {
      name = name.substring(0, inx);
    }
    return name;
  }

  /** A log handler keeping the published events in memory. */
  public static class Log extends Handler {
    private final List<LogRecord> events =
            Collections.synchronizedList(new ArrayList<LogRecord>());

    private volatile int version;

    /** Store a log event; the version changes. */
    @Override
    public void publish(LogRecord rec) {
      events.add(rec);
      version++;
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }

    /** Get the version number, which changes whenever an event is added. */
    public int getVersion() {
      return version;
    }

    /** Get the list of events; synchronize on it while iterating. */
    public List<LogRecord> getEvents() {
      return events;
    }

    /** Write all events with their exceptions into a text file. */
    public void saveFull(File f) throws IOException {
      PrintWriter out = new PrintWriter(new OutputStreamWriter(
              new FileOutputStream(f), "UTF-8"));
      try {
        SimpleFormatter fmt = new SimpleFormatter();
        synchronized (events) {
          for (LogRecord rec : events) {
            out.print(fmt.format(rec));
          }
        }
      } finally {
        out.close();
      }
      if (out.checkError()) {
        throw new IOException("write error " + f);
      }
    }
  }
}
