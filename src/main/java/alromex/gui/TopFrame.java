package alromex.gui;

import alromex.gui.fileio.FileOpenInfo;
import alromex.gui.view.BoardView;
import alromex.sgf.Game;
import alromex.sgf.SGFFile;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.Proxy;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Main window: board of the current game, optional side panel, menus and
 * tool bar built from the {@link EditActions} of the window's
 * {@link GameView}. Created and registered by {@link FrameManager}.
 */
public class TopFrame extends JFrame
{
    /** The menus: menu key (texts <TT>&lt;key&gt;_NAME</TT>/<TT>_MN</TT> in ActionText)
      * followed by action names; null is a separator. Add new actions here. */
    private static final String[][] MENUS = new String[][] {
        { "MENU_FILE", "NEW", "OPEN", null, "SAVE", "SAVE_AS", "COLLECTION", null, "DIAGRAM_WIZARD", "PRINT", "EXPORT_ODT", "EXPORT_PDF", null, "CLOSE", "EXIT" },
        { "MENU_EDIT", "UNDO", "REDO", null, "MODE_NORMAL", "MODE_MOVE", "MODE_SETUP_BLACK", "MODE_SETUP_WHITE",
          "MODE_MARK_CHAR", "MODE_MARK_LABEL", "MODE_MARK_X", "MODE_MARK_CIRCLE", "MODE_MARK_TRIANGLE", "MODE_MARK_SQUARE",
          "MODE_TERRITORY_BLACK", "MODE_TERRITORY_WHITE", null, "EDIT_DIAGRAM_ELEMENTS", "EDIT_NUMBERING", "EDIT_NEXT_COLOR",
          null, "COPY_LATEX" },
        { "MENU_GO", "GO_FIRST", "GO_BACK", "GO_FORWARD", "GO_LAST", null, "GO_PREV_VARIATION", "GO_NEXT_VARIATION" },
        { "MENU_VIEW", "VIEW_BOARD", "VIEW_DETAILS" },
        { "MENU_OPTIONS", "VIEW_SETTINGS", "SELECT_LANGUAGE", "NETWORK_OPTIONS", null, "SET_STYLE_PRINT", "MANAGE_STYLES" },
        { "MENU_DATABASE", "SEARCH_POSITION", null, "DATABASE_STATUS", "DATABASE_SETUP" },
    };
    /** Tool bar actions; null is a separator. */
    private static final String[] TOOLBAR = new String[] {
        "NEW", "OPEN", "SAVE", null, "GO_FIRST", "GO_BACK", "GO_FORWARD", "GO_LAST", null, "GO_PREV_VARIATION", "GO_NEXT_VARIATION" };
    /** View of the current game. */
    private GameView gameView;
    /** The window's file. */
    private FileView fileView;
    /** File operations of the window. */
    private FileOperations fileOperations;
    /** The board. */
    private BoardView board;
    /** Side panel beside the board; null while there is none. */
    private JComponent sidePanel;
    /** Side panel beside the board (true) or below it, as set when the window was opened. */
    private boolean wideScreen = GuiSettings.getGuiSettings().isWideScreenOptimized();
    /** Window menu, filled when opened. */
    private JMenu windowMenu;
    /** Recently opened files (File menu, after Open), filled when opened. */
    private JMenu recentMenu;
    /** Game whose modification state is shown in the title. */
    private Game titleGame;
    /** Keeps the title up to date. */
    private PropertyChangeListener titleListener = new PropertyChangeListener()
    { public void propertyChange(PropertyChangeEvent evt)
      { if (evt.getPropertyName().equals(FileView.PROPERTY_CURRENT_GAME))
        { if (titleGame != null)
          { titleGame.removePropertyChangeListener(this);
          }
          titleGame = fileView.getCurrentGame();
          titleGame.addPropertyChangeListener(this);
        }
        if (evt.getPropertyName().equals(FileView.PROPERTY_FILE))
        { if (evt.getOldValue() != null)
          { ((SGFFile) evt.getOldValue()).removePropertyChangeListener(this);
          }
          fileView.getFile().addPropertyChangeListener(this);
        }
        updateTitle();
      }
    };

    /** Create the window (not registered, not shown, no game loaded). */
    public TopFrame()
    { gameView = new GameView();
      gameView.setParent(this);
      gameView.setUserSettings(UserSettings.getSettings());
      fileView = new FileView(gameView);
      fileOperations = new FileOperations(this, fileView);
      fileView.addPropertyChangeListener(titleListener);
      fileOperations.addPropertyChangeListener(titleListener);
      board = new BoardView();
      board.setGameView(gameView);
      sidePanel = createSidePanel();
      createMenus();
      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(createToolBar(), BorderLayout.NORTH);
      setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
      addWindowListener(new WindowAdapter()
      { public void windowClosing(WindowEvent e)
        { fileOperations.closeExit();
        }
      });
      GuiUtil.setAlromexIcon(this);
      gameView.getActions().updateStatus();
      Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
      setSize(Math.min(1100, screen.width * 9 / 10), Math.min(760, screen.height * 9 / 10));
      int mode = GuiSettings.getGuiSettings().getDefaultViewMode();
      setViewMode((mode >= 0 && mode < EditActions.ACTION_SET_VIEW.length) ? mode : 0);
      setLocationByPlatform(true);
    }

    /** Create the side panel shown in the detail view mode.
      * @return The panel, bound to the game view.
      */
    private JComponent createSidePanel()
    { DetailPane dp = new DetailPane();
      dp.setGameView(gameView);
      return dp;
    }

    /** Build the menu bar from {@link #MENUS} and the Window menu. */
    private void createMenus()
    { JMenuBar bar = new JMenuBar();
      EditActions act = gameView.getActions();
      MenuListener fill = new MenuListener()
      { public void menuSelected(MenuEvent e)
        { if (e.getSource() == windowMenu)
          { fillWindowMenu();
          }
          else
          { fillRecentMenu();
          }
        }

        public void menuDeselected(MenuEvent e)
        {
        }

        public void menuCanceled(MenuEvent e)
        {
        }
      };
      recentMenu = createMenu("MENU_RECENT");
      recentMenu.addMenuListener(fill);
      for (String[] m : MENUS)
      { JMenu menu = createMenu(m[0]);
        for (int ct = 1; ct < m.length; ct++)
        { if (m[ct] == null)
          { menu.addSeparator();
            continue;
          }
          ActionBase a = act.getAction(m[ct]);
          ButtonModel model = a.getModel();
          JMenuItem item = (model == null) ? new JMenuItem(a) : new JRadioButtonMenuItem(a);
          if (model != null)
          { item.setModel(model);
          }
          a.setAccelerator(this, item);
          menu.add(item);
          if (m[ct].equals("OPEN"))
          { menu.add(recentMenu);
          }
        }
        bar.add(menu);
      }
      windowMenu = createMenu("MENU_WINDOW");
      windowMenu.addMenuListener(fill);
      bar.add(windowMenu);
      setJMenuBar(bar);
    }

    /** Create a menu with its text and mnemonic.
      * @param key Menu key.
      * @return The menu.
      */
    private JMenu createMenu(String key)
    { JMenu menu = new JMenu(Utilities.getActionString(key + "_NAME"));
      String mn = Utilities.getActionString(key + "_MN");
      if (mn != null && mn.length() > 0 && alromex.platf.NativeFactory.getNativeUtil().useMenuMnemonic())
      { menu.setMnemonic(mn.charAt(0));
      }
      return menu;
    }

    /** Fill the Window menu with the open windows. */
    private void fillWindowMenu()
    { windowMenu.removeAll();
      FrameManager fm = FrameManager.getFrameManager();
      Action[] wa = fm.getWindowActions();
      for (int ct = 0; ct < wa.length; ct++)
      { JCheckBoxMenuItem item = new JCheckBoxMenuItem(wa[ct]);
        item.setSelected(fm.getWindowActionModel(ct).isSelected());
        windowMenu.add(item);
      }
    }

    /** Fill the recent files menu; an entry opens its file as Open does. */
    private void fillRecentMenu()
    { recentMenu.removeAll();
      for (final File f : UserSettings.getSettings().getRecentFiles())
      { recentMenu.add(new AbstractAction(f.getPath())
        { public void actionPerformed(ActionEvent e)
          { fileOperations.openFile(FileOpenInfo.create(f));
          }
        });
      }
    }

    /** Build the tool bar from {@link #TOOLBAR}.
      * @return The tool bar.
      */
    private JToolBar createToolBar()
    { JToolBar tb = new JToolBar();
      tb.setFloatable(false);
      for (String name : TOOLBAR)
      { if (name == null)
        { tb.addSeparator();
        }
        else
        { // not focusable: the tool bar would take the arrow keys of the navigation
          tb.add(gameView.getActions().getAction(name)).setFocusable(false);
        }
      }
      return tb;
    }

    /** Switch the layout: board only, or board and side panel.
      * @param mode Index into {@link EditActions#ACTION_SET_VIEW}.
      */
    public void setViewMode(int mode)
    { gameView.getActions().getAction(EditActions.ACTION_SET_VIEW[mode]).getModel().setSelected(true);
      BorderLayout layout = (BorderLayout) getContentPane().getLayout();
      java.awt.Component old = layout.getLayoutComponent(BorderLayout.CENTER);
      if (old != null)
      { getContentPane().remove(old);
      }
      if (mode == 1 && sidePanel != null)
      { JSplitPane split = new JSplitPane(wideScreen ? JSplitPane.HORIZONTAL_SPLIT : JSplitPane.VERTICAL_SPLIT, board, sidePanel);
        split.setResizeWeight(1.0);
        split.setOneTouchExpandable(true);
        getContentPane().add(split, BorderLayout.CENTER);
        split.setDividerLocation(wideScreen ? getWidth() * 2 / 3 : getHeight() / 2);
      }
      else
      { getContentPane().add(board, BorderLayout.CENTER);
      }
      getContentPane().validate();
      board.repaint();
    }

    /** Show file name and modification state in the title. */
    void updateTitle()
    { String title = fileOperations.getDisplayName();
      if (fileOperations.isModified())
      { title = "* " + title;
      }
      setTitle(title + " - " + GuiUtil.name);
    }

    /** @return The file operations of this window (one instance for its life). */
    public FileOperations getFileOperations()
    { return fileOperations;
    }

    /** @return The file model of this window. */
    public FileView getFileView()
    { return fileView;
    }

    /** @return The view of the current game. */
    public GameView getGameView()
    { return gameView;
    }

    /** Load a file (synchronously); on failure a new game is shown.
      * @param f The file.
      * @param history Add to the recent files.
      */
    public void loadInitialFile(File f, boolean history)
    { SGFFile s = fileOperations.open(FileOpenInfo.create(f));
      if (s == null)
      { loadDefault();
      }
      else
      { fileOperations.setFile(s);
        if (history)
        { UserSettings.getSettings().addRecentFile(f);
        }
      }
    }

    /** Load SGF from a URL; on failure a new game is shown.
      * @param url The URL.
      * @param history Not used: the recent files hold files only.
      */
    public void loadInitialURL(String url, boolean history)
    { Proxy proxy = UserSettings.getSettings().getHttpProxy(); // null: system settings
      try (InputStream in = (proxy == null ? new URL(url).openConnection() : new URL(url).openConnection(proxy)).getInputStream())
      { SGFFile s = fileOperations.readStream(in, null, SGFFile.getFileType(new URL(url).getPath()));
        s.setName(new File(new URL(url).getPath()).getName()); // titled by the name in the address; no file: Save asks for one
        fileOperations.setFile(s);
      }
      catch (Exception e)
      { FileOperations.showFileReadError(this, url, e);
        loadDefault();
      }
    }

    /** Load SGF text without a file name; on failure a new game is shown.
      * @param r The text.
      */
    public void loadInitialReader(Reader r)
    { SGFFile s = fileOperations.open(r);
      if (s == null)
      { loadDefault();
      }
      else
      { fileOperations.setFile(s);
      }
    }

    /** Load SGF bytes without a file name; on failure a new game is shown.
      * @param in The bytes.
      */
    public void loadInitialStream(InputStream in)
    { try
      { fileOperations.setFile(fileOperations.readStream(in, null, -1));
      }
      catch (Exception e)
      { FileOperations.showFileReadError(this, null, e);
        loadDefault();
      }
      finally
      { try
        { in.close();
        }
        catch (IOException e)
        {
        }
      }
    }

    /** Show a new empty 19x19 game. */
    public void loadDefault()
    { fileOperations.setFile(new SGFFile(new Game(19, 19)));
    }
}
