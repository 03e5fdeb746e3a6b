package alromex.gui;

import alromex.gui.fileio.FileOpenInfo;
import alromex.sgf.Game;
import alromex.sgf.SGFFile;
import alromex.sgf.SGFUtil;
import alromex.sgf.parser.NodeDataContainer;
import alromex.sgf.parser.SGFReadError;
import alromex.sgf.parser.SGFWriter;

import java.awt.Component;
import java.awt.Frame;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 * File operations of a main window: open, new, save, save as and close with
 * the question about unsaved changes, plus reading and writing other files
 * for the collection dialog. Fires <TT>"currentDiskFile"</TT> when the file
 * of the window on disk changes.
 */
public class FileOperations
{
    /** Property: the file of the window on disk changed. */
    public static final String PROPERTY_CURRENT_DISK_FILE = "currentDiskFile";
    /** Text bundle. */
    private static final String TEXT = "alromex/text/GuiText";
    /** Board sizes offered for a new game. */
    private static final Integer[] BOARD_SIZES = new Integer[] { 19, 13, 9 };
    /** Directory of the last chooser. */
    private static File lastDirectory;
    /** The owning window. */
    private TopFrame parent;
    /** The file model of the window. */
    private FileView fileView;
    /** Property support. */
    private PropertyChangeSupport propertyChange = new PropertyChangeSupport(this);

    /** Files the program reads: the supported formats. */
    private static final FileFilter gameFilter = new FileFilter()
    { public boolean accept(File f)
      { return f.isDirectory() || SGFFile.getFileType(f.getName()) >= 0;
      }

      public String getDescription()
      { return Utilities.getString(TEXT, "FILE_FILTER_GAMES");
      }
    };

    /** Create the file operations of a window.
      * @param parent The window.
      * @param fv The file model of the window.
      */
    public FileOperations(TopFrame parent, FileView fv)
    { this.parent = parent;
      this.fileView = fv;
    }

    /** @return The owning window. */
    public Frame getParent()
    { return parent;
    }

    /** @return The collection of the window (same as {@link FileView#getFile()}). */
    public SGFFile getCurrentFile()
    { return fileView.getFile();
    }

    /** Check for unsaved changes.
      * @return True if the game list or a game of the collection is modified.
      */
    public boolean isModified()
    { SGFFile f = getCurrentFile();
      return f != null && f.isModified();
    }

    /** Get the name of the window's file for messages and the title.
      * @return File name, or the name for an unsaved collection.
      */
    public String getDisplayName()
    { SGFFile f = getCurrentFile();
      if (f == null || f.getName() == null || f.getName().isEmpty())
      { return Utilities.getString(TEXT, "FILE_UNTITLED");
      }
      return f.getName();
    }

    /** Show another collection in the window.
      * @param f The collection.
      */
    public void setFile(SGFFile f)
    { SGFFile old = getCurrentFile();
      File oldDisk = old != null ? old.getFile() : null;
      fileView.setFile(f);
      propertyChange.firePropertyChange(PROPERTY_CURRENT_DISK_FILE, oldDisk, f.getFile());
    }

    /** Ask whether to save unsaved changes and save them if wanted.
      * @return False if the user cancelled (or saving failed).
      */
    public boolean askSaveChanges()
    { fileView.getGameView().fireStopEditEvent();
      if (!isModified())
      { return true;
      }
      String msg = MessageFormat.format(Utilities.getString(TEXT, "FILE_SAVE_CHANGES"), getDisplayName());
      int res = JOptionPane.showConfirmDialog(parent, msg, GuiUtil.name, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
      if (res == JOptionPane.YES_OPTION)
      { return save();
      }
      return res == JOptionPane.NO_OPTION;
    }

    /** Open a file in this window after the question about unsaved changes.
      * @param info The file to open.
      * @param history Add the file to the recent files.
      * @return True if the file is now shown in this window.
      */
    public boolean askOpenFile(FileOpenInfo info, boolean history)
    { if (!askSaveChanges())
      { return false;
      }
      SGFFile f = open(info);
      if (f == null)
      { return false;
      }
      setFile(f);
      if (history)
      { UserSettings.getSettings().addRecentFile(info.getFile());
      }
      return true;
    }

    /** Ask for a file and show it: in the window that has it open already,
      * otherwise in this window.
      * @return True if a file was opened here.
      */
    public boolean openFile()
    { List<FileOpenInfo> all = askOpenFileUtil(false, true);
      if (all.isEmpty())
      { return false;
      }
      return openFile(all.get(0));
    }

    /** Show a file: in the window that has it open already, otherwise in this window.
      * @param info The file to open.
      * @return True if the file was opened here.
      */
    public boolean openFile(FileOpenInfo info)
    { TopFrame open = FrameManager.getFrameManager().findFrame(info.getFile().getAbsoluteFile());
      if (open != null)
      { GuiUtil.restoreFrame(open);
        return false;
      }
      return askOpenFile(info, true);
    }

    /** Replace the collection by a new game after the question about unsaved changes.
      * @return True if a new game is shown.
      */
    public boolean newFile()
    { if (!askSaveChanges())
      { return false;
      }
      SGFFile f = askNewFileUtil();
      if (f == null)
      { return false;
      }
      setFile(f);
      return true;
    }

    /** Save the collection to its file; asks for a name if it has none
      * or was read from another format.
      * @return True if saved.
      */
    public boolean save()
    { File f = getCurrentFile().getFile();
      if (f == null || !f.getName().toLowerCase().endsWith(".sgf"))
      { return saveAs();
      }
      return writeCurrent(f);
    }

    /** Ask for a file name and save the collection there.
      * @return True if saved.
      */
    public boolean saveAs()
    { File initial = getCurrentFile().getFile();
      if (initial != null && !initial.getName().toLowerCase().endsWith(".sgf"))
      { initial = new File(initial.getParentFile(), SGFUtil.getBaseName(initial) + ".sgf");
      }
      File f = askSaveFileUtil(initial, true);
      if (f == null)
      { return false;
      }
      return writeCurrent(f);
    }

    /** Write the collection and make the file its own.
      * @param to Target file.
      * @return True if written.
      */
    private boolean writeCurrent(File to)
    { fileView.getGameView().fireStopEditEvent();
      SGFFile f = getCurrentFile();
      try
      { writeFileUtil(f, to);
      }
      catch (IOException e)
      { showFileWriteError(parent, to, e);
        return false;
      }
      File old = f.getFile();
      f.setFile(to);
      f.setModified(false);
      propertyChange.firePropertyChange(PROPERTY_CURRENT_DISK_FILE, old, to);
      return true;
    }

    /** Close the window for exit, asking about unsaved changes; disposes it.
      * @return False if the user cancelled.
      */
    public boolean closeExit()
    { if (!askSaveChanges())
      { return false;
      }
      parent.dispose();
      return true;
    }

    /** Read SGF text into a new collection; the window's file is not touched.
      * @param r The SGF text.
      * @return The collection, or null on failure.
      */
    public SGFFile open(Reader r)
    { try
      { StringWriter text = new StringWriter();
        r.transferTo(text);
        return readStream(new ByteArrayInputStream(text.toString().getBytes(StandardCharsets.UTF_8)), "UTF-8", -1);
      }
      catch (IOException | SGFReadError e)
      { showFileReadError(parent, null, e);
        return null;
      }
    }

    /** Read a file into a new collection; the window's file is not touched.
      * @param info The file and its options.
      * @return The collection, or null on failure (after a message).
      */
    public SGFFile open(FileOpenInfo info)
    { SGFFile f = new SGFFile();
      try
      { f.readFile(info.getFile(), info.getCharacterSet(), 0);
        return f;
      }
      catch (IOException | SGFReadError e)
      { SGFUtil.logInfo("Cannot read " + info.getFile() + ": " + e);
        showFileReadError(parent, info.getFile(), e);
        return null;
      }
    }

    /** Read SGF bytes (or another format) into a new collection.
      * @param in The bytes.
      * @param cs Character set, or null for the default.
      * @param format File format, -1 to guess.
      * @return The collection.
      * @throws IOException On read error.
      * @throws SGFReadError On a fatal format error.
      */
    SGFFile readStream(InputStream in, String cs, int format) throws IOException, SGFReadError
    { SGFFile f = new SGFFile();
      f.readFile(null, in, cs, format, 0);
      return f;
    }

    /** Ask for files to open.
      * @param multiple Allow more than one file.
      * @param games Offer only the game formats (otherwise all files).
      * @return The chosen files, empty on cancel.
      */
    public List<FileOpenInfo> askOpenFileUtil(boolean multiple, boolean games)
    { JFileChooser fc = new JFileChooser(lastDirectory);
      fc.setMultiSelectionEnabled(multiple);
      if (games)
      { fc.setFileFilter(gameFilter);
      }
      ArrayList<FileOpenInfo> res = new ArrayList<FileOpenInfo>();
      if (fc.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION)
      { return res;
      }
      lastDirectory = fc.getCurrentDirectory();
      File[] files = multiple ? fc.getSelectedFiles() : new File[] { fc.getSelectedFile() };
      for (File f : files)
      { res.add(FileOpenInfo.create(f));
      }
      return res;
    }

    /** Ask for the board size of a new game.
      * @return A collection with the new game, or null on cancel.
      */
    public SGFFile askNewFileUtil()
    { JComboBox<Integer> size = new JComboBox<Integer>(BOARD_SIZES);
      size.setEditable(true);
      Object[] msg = new Object[] { Utilities.getString(TEXT, "FILE_NEW_SIZE"), size };
      int res = JOptionPane.showConfirmDialog(parent, msg, Utilities.getString(TEXT, "FILE_NEW_TITLE"),
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
      if (res != JOptionPane.OK_OPTION)
      { return null;
      }
      int sz;
      try
      { sz = Integer.parseInt(size.getEditor().getItem().toString().trim());
      }
      catch (NumberFormatException e)
      { sz = 19;
      }
      sz = Math.max(2, Math.min(52, sz));
      return new SGFFile(new Game(sz, sz));
    }

    /** Ask for a file name to save to.
      * @param initial Proposed file, or null.
      * @param confirmOverwrite Ask before replacing an existing file.
      * @return The file, or null on cancel.
      */
    public File askSaveFileUtil(File initial, boolean confirmOverwrite)
    { JFileChooser fc = new JFileChooser(initial != null ? initial.getAbsoluteFile().getParentFile() : lastDirectory);
      if (initial != null)
      { fc.setSelectedFile(initial);
      }
      while (fc.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION)
      { File f = fc.getSelectedFile();
        lastDirectory = fc.getCurrentDirectory();
        if (SGFUtil.getExtension(f) == null)
        { f = new File(f.getParentFile(), f.getName() + ".sgf");
        }
        if (!confirmOverwrite || !f.exists() || askOverwrite(parent, f))
        { return f;
        }
      }
      return null;
    }

    /** Write a collection as SGF without changing the window's file.
      * @param f The collection.
      * @param to The target file.
      * @throws IOException On write error.
      */
    public void writeFileUtil(SGFFile f, File to) throws IOException
    { Game[] games = f.getGame();
      NodeDataContainer[] roots = new NodeDataContainer[games.length];
      for (int ct = 0; ct < games.length; ct++)
      { roots[ct] = games[ct].writeGame();
      }
      // property values are held as 8-bit strings in the game's character set
      try (Writer out = new OutputStreamWriter(new FileOutputStream(to), StandardCharsets.ISO_8859_1))
      { new SGFWriter(roots, games).writeFile(out);
      }
    }

    /** Ask whether to replace one file or all existing files.
      * @param parent Dialog owner.
      * @param f The first existing file.
      * @return 0 = cancel, 1 = ask for each file, 2 = overwrite all.
      */
    public static int askOverwriteAll(Component parent, File f)
    { String[] options = new String[] { Utilities.getString(TEXT, "FILE_OVERWRITE_ALL"),
                                        Utilities.getString(TEXT, "FILE_OVERWRITE_EACH"),
                                        Utilities.getString(TEXT, "FILE_CANCEL") };
      String msg = MessageFormat.format(Utilities.getString(TEXT, "FILE_OVERWRITE"), f.getName());
      int res = JOptionPane.showOptionDialog(parent, msg, GuiUtil.name, JOptionPane.DEFAULT_OPTION,
                JOptionPane.WARNING_MESSAGE, null, options, options[1]);
      if (res == 0)
      { return 2;
      }
      if (res == 1)
      { return 1;
      }
      return 0;
    }

    /** Ask whether to replace an existing file.
      * @param parent Dialog owner.
      * @param f The file.
      * @return True if the file may be replaced.
      */
    public static boolean askOverwrite(Component parent, File f)
    { String msg = MessageFormat.format(Utilities.getString(TEXT, "FILE_OVERWRITE"), f.getName());
      return JOptionPane.showConfirmDialog(parent, msg, GuiUtil.name, JOptionPane.YES_NO_OPTION,
             JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION;
    }

    /** Report a write error.
      * @param parent Dialog owner.
      * @param f The file.
      * @param e The error.
      */
    public static void showFileWriteError(Component parent, File f, IOException e)
    { String msg = MessageFormat.format(Utilities.getString(TEXT, "FILE_WRITE_ERROR"), String.valueOf(f), e.getLocalizedMessage());
      JOptionPane.showMessageDialog(parent, msg, GuiUtil.name, JOptionPane.ERROR_MESSAGE);
    }

    /** Report a read error.
      * @param parent Dialog owner.
      * @param f The file or URL text (null for text without a file).
      * @param e The error.
      */
    public static void showFileReadError(Component parent, Object f, Exception e)
    { String msg = MessageFormat.format(Utilities.getString(TEXT, "FILE_READ_ERROR"), f != null ? f.toString() : "", e.getLocalizedMessage());
      JOptionPane.showMessageDialog(parent, msg, GuiUtil.name, JOptionPane.ERROR_MESSAGE);
    }

    /** @param l Listener to add. */
    public void addPropertyChangeListener(PropertyChangeListener l)
    { propertyChange.addPropertyChangeListener(l);
    }

    /** @param l Listener to remove. */
    public void removePropertyChangeListener(PropertyChangeListener l)
    { propertyChange.removePropertyChangeListener(l);
    }
}
