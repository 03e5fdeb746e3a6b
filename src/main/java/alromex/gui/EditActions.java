package alromex.gui;

import alromex.export.Selection;
import alromex.export.latex.LatexMediaConfiguration;
import alromex.export.latex.LatexMediaContext;
import alromex.export.openDoc.OODocConfiguration;
import alromex.export.pdf.PdfDocConfiguration;
import alromex.gui.database.SearchManager;
import alromex.gui.editor.BaseDialog;
import alromex.gui.editor.BaseWizardDialog;
import alromex.gui.editor.EditUtil;
import alromex.gui.editor.EditorWindowFactory;
import alromex.gui.print.ExportJob;
import alromex.gui.print.PrintDialog;
import alromex.gui.print.wizard.PrintWizardState;
import alromex.gui.setting.LanguageSelectionPanel;
import alromex.gui.setting.NetworkOptionPanel;
import alromex.gui.setting.ViewSettings;
import alromex.gui.setting.graphic.StyleEditor;
import alromex.gui.setting.graphic.StyleManagerPanel;
import alromex.gui.view.BoardMetrics;
import alromex.sgf.BoardArea;
import alromex.sgf.Game;
import alromex.sgf.Location;
import alromex.sgf.Node;
import alromex.sgf.SGFUtil;
import alromex.sgf.view.Diagram;

import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.print.PrinterException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The actions of a {@link GameView}, by name. Each action is an
 * {@link ActionBase} whose texts, icon and accelerator come from
 * <TT>ActionText</TT> (<TT>ACTION_&lt;name&gt;_NAME</TT>, ...).
 * Menus and tool bars of the main window are built from these names
 * (see {@link TopFrame}). The constructor is cheap and registers nothing,
 * so throw-away views may have actions too.
 */
public class EditActions
{
    /** Names of the view mode actions; {@link GuiSettings#getDefaultViewMode()} is an index into it. */
    public static final String[] ACTION_SET_VIEW = new String[] { "VIEW_BOARD", "VIEW_DETAILS" };
    /** User setting of the language chosen for the next start (a language tag; none = system default). */
    public static final String LOCALE_SETTING = "gui.locale";
    /** The actions by name, in creation order. */
    private LinkedHashMap<String, ActionBase> actions = new LinkedHashMap<String, ActionBase>();
    /** The bound view. */
    private GameView gameView;
    /** Group of the view mode actions. */
    private ButtonGroup viewGroup = new ButtonGroup();
    /** Names of the board edit mode actions, see {@link #EDIT_MODE_VALUES}. */
    private static final String[] EDIT_MODES = new String[] { "MODE_NORMAL", "MODE_MOVE", "MODE_SETUP_BLACK",
        "MODE_SETUP_WHITE", "MODE_MARK_CHAR", "MODE_MARK_LABEL", "MODE_MARK_X", "MODE_MARK_CIRCLE",
        "MODE_MARK_TRIANGLE", "MODE_MARK_SQUARE", "MODE_TERRITORY_BLACK", "MODE_TERRITORY_WHITE" };
    /** The {@link GameView} board edit modes of {@link #EDIT_MODES}. */
    private static final int[] EDIT_MODE_VALUES = new int[] { GameView.EDITMODE_NORMAL, GameView.EDITMODE_MOVE,
        GameView.EDITSUB_SETUP_SETBLACK, GameView.EDITSUB_SETUP_SETWHITE, GameView.EDITSUB_MARK_CHAR,
        GameView.EDITSUB_MARK_LABEL, GameView.EDITSUB_MARK_X, GameView.EDITSUB_MARK_CIRCLE,
        GameView.EDITSUB_MARK_TRIANGEL, GameView.EDITSUB_MARK_SQUARE, GameView.EDITSUB_TERRITORY_BLACK,
        GameView.EDITSUB_TERRITORY_WHITE };
    /** Group of the board edit mode actions. */
    private ButtonGroup editModeGroup = new ButtonGroup();
    /** Updates the enabled state when the position changes. */
    private PropertyChangeListener viewListener = new PropertyChangeListener()
    { public void propertyChange(PropertyChangeEvent evt)
      { String p = evt.getPropertyName();
        if (p.equals(GameView.PROPERTY_CURRENT_NODE) || p.equals(GameView.PROPERTY_GAME) || p.equals(GameView.PROPERTY_CURRENT_PATH)
            || p.equals(GameView.PROPERTY_NEXT_MOVE_COLOR) || p.equals(GameView.PROPERTY_BOARD_EDIT_MODE))
        { updateStatus();
        }
      }
    };

    /** Create the actions. */
    public EditActions()
    { addAction(new FileAction("NEW"));
      addAction(new FileAction("OPEN"));
      addAction(new FileAction("SAVE"));
      addAction(new FileAction("SAVE_AS"));
      addAction(new FileAction("CLOSE"));
      addAction(new ActionBase("COLLECTION")
      { public boolean canDo()
        { return getTopFrame() != null;
        }

        public void doIt(ActionEvent evt)
        { TopFrame tf = getTopFrame();
          CollectionDialog cd = new CollectionDialog(tf, false);
          cd.setFileOperations(tf.getFileOperations());
          cd.setFileView(tf.getFileView());
          cd.setLocationRelativeTo(tf);
          cd.setVisible(true);
        }
      });
      addAction(new ActionBase("EXIT")
      { public void doIt(ActionEvent evt)
        { FrameManager.getFrameManager().closeAll();
        }
      });
      addAction(new GotoAction("GO_FIRST", true));
      addAction(new GotoAction("GO_BACK", true));
      addAction(new GotoAction("GO_FORWARD", false));
      addAction(new GotoAction("GO_LAST", false));
      addAction(new GotoAction("GO_PREV_VARIATION", true));
      addAction(new GotoAction("GO_NEXT_VARIATION", false));
      addAction(new ActionBase("STOP_EDIT")
      { public void doIt(ActionEvent evt)
        { gameView.fireStopEditEvent();
        }
      });
      addAction(new ActionBase("ALTER_ADD_COLOR")
      { public void doIt(ActionEvent evt)
        { gameView.setNextMoveColor(gameView.getNextMoveColor() == 1 ? 2 : 1);
        }
      });
      addAction(new ActionBase("SET_STYLE_PRINT")
      { public void doIt(ActionEvent evt)
        { Window owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
          BaseDialog bd = BaseDialog.createDialog(owner != null ? owner : gameView.getParent(), true, new StyleEditor());
          bd.setVisible(true);
        }
      });
      addAction(new ActionBase("MANAGE_STYLES")
      { public void doIt(ActionEvent evt)
        { showSettings(new StyleManagerPanel(), null);
        }
      });
      addAction(new ActionBase("VIEW_SETTINGS")
      { public void doIt(ActionEvent evt)
        { UserSettings set = UserSettings.getSettings();
          BaseDialog bd = showSettings(new ViewSettings(), set);
          if (bd.getReturnStatus() == 1)
          { bd.applyToValue(set);
            set.saveSettings();
          }
        }
      });
      addAction(new ActionBase("SELECT_LANGUAGE")
      { public void doIt(ActionEvent evt)
        { UserSettings set = UserSettings.getSettings();
          String tag = set.getString(LOCALE_SETTING, null);
          BaseDialog bd = showSettings(new LanguageSelectionPanel(), tag == null ? null : Locale.forLanguageTag(tag));
          if (bd.getReturnStatus() == 1)
          { Locale loc = (Locale) bd.applyToValue(null);
            set.setString(LOCALE_SETTING, loc == null ? null : loc.toLanguageTag());
            set.saveSettings();
            JOptionPane.showMessageDialog(gameView.getParent(), EditUtil.getString("LANGSEL_NEXT_START"));
          }
        }
      });
      addAction(new ActionBase("NETWORK_OPTIONS")
      { public void doIt(ActionEvent evt)
        { BaseDialog bd = showSettings(new NetworkOptionPanel(), null);
          if (bd.getReturnStatus() == 1)
          { bd.applyToValue(null);
            UserSettings.getSettings().saveSettings();
          }
        }
      });
      addAction(new ActionBase("PRINT")
      { public boolean canDo()
        { return gameView != null && gameView.getGame() != null;
        }

        public void doIt(ActionEvent evt)
        { PrintDialog pd = new PrintDialog(gameView.getParent(), true);
          pd.setGameView(gameView);
          pd.initPrintJob();
          pd.setVisible(true);
          if (pd.getReturnStatus() != PrintDialog.RET_OK)
          { return;
          }
          try
          { pd.getJob().print(pd.getRequestAttributes());
          }
          catch (PrinterException e)
          { SGFUtil.logWarning("Printing failed", e);
            JOptionPane.showMessageDialog(gameView.getParent(), (e.getCause() != null ? e.getCause() : e).getLocalizedMessage(),
                Utilities.getString("PR_CAP"), JOptionPane.ERROR_MESSAGE);
          }
        }
      });
      addAction(new ActionBase("DIAGRAM_WIZARD")
      { public boolean canDo()
        { return gameView != null && gameView.getGame() != null;
        }

        public void doIt(ActionEvent evt)
        { BaseWizardDialog wd = BaseWizardDialog.createDialog(gameView.getParent(), true);
          wd.setWizard(new PrintWizardState(gameView));
          wd.show();
        }
      });
      addAction(new ActionBase("COPY_LATEX")
      { public boolean canDo()
        { return gameView != null && gameView.getCurrentNode() != null;
        }

        public void doIt(ActionEvent evt)
        { // the diagram (figure) of the current node, or the position when the node is in none
          Node n = gameView.getCurrentNode();
          Diagram d = gameView.getGame().isInFigure(n) ? gameView.getPrintDiagram(n, false) : gameView.getCurrentDiagram();
          BoardMetrics met = new BoardMetrics();
          met.setStyle(UserSettings.getSettings().getGraphicStyle(1));
          LatexMediaContext mc = new LatexMediaConfiguration().createContext();
          mc.outputBoard(d, met, null);
          Selection sel = new Selection();
          mc.addClipboardData(sel);
          Toolkit.getDefaultToolkit().getSystemClipboard().setContents(sel, null);
        }
      });
      addAction(new ExportAction("EXPORT_ODT", "odt"));
      addAction(new ExportAction("EXPORT_PDF", "pdf"));
      for (int ct = 0; ct < ACTION_SET_VIEW.length; ct++)
      { addAction(new ViewAction(ct));
      }
      addAction(new UndoAction("UNDO"));
      addAction(new UndoAction("REDO"));
      for (int ct = 0; ct < EDIT_MODES.length; ct++)
      { addAction(new EditModeAction(ct));
      }
      addAction(new FigureAction("EDIT_DIAGRAM_ELEMENTS"));
      addAction(new FigureAction("EDIT_NUMBERING"));
      addAction(new ActionBase("EDIT_NEXT_COLOR")
      { public boolean canDo()
        { return gameView != null && gameView.getCurrentNode() != null;
        }

        public void doIt(ActionEvent evt)
        { EditorWindowFactory.getEditorWindowFactory().editNextColor(gameView);
        }
      });
      addAction(new ActionBase("SEARCH_POSITION")
      { public boolean canDo()
        { return gameView != null && gameView.getCurrentNode() != null;
        }

        public void doIt(ActionEvent evt)
        { BoardArea area = gameView.getUserSelectedArea();
          Game g = gameView.getGame();
          if (area == null)
          { area = BoardArea.getArea(0, 0, g.getXSize()-1, g.getYSize()-1);
          }
          SearchManager.getSearchManager().searchPosition(gameView, gameView.getCurrentNode(), area);
        }
      });
      addAction(new ActionBase("DATABASE_STATUS")
      { public void doIt(ActionEvent evt)
        { SearchManager.getSearchManager().showStatusDialog();
        }
      });
      addAction(new ActionBase("DATABASE_SETUP")
      { public void doIt(ActionEvent evt)
        { SearchManager.getSearchManager().showConfigurationDialog(gameView.getParent());
        }
      });
    }

    /** Show a settings panel in a modal dialog over the view's window.
      * @param content The panel, a {@link alromex.gui.editor.BaseDialogContent}.
      * @param value The value shown by the panel.
      * @return The closed dialog; its return status is 1 after OK.
      */
    private BaseDialog showSettings(JPanel content, Object value)
    { BaseDialog bd = new BaseDialog(gameView.getParent(), content);
      bd.putNewValue(value);
      bd.setVisible(true);
      return bd;
    }

    /** Add an action (replacing one of the same name).
      * @param a The action.
      */
    protected void addAction(ActionBase a)
    { actions.put(a.getName(), a);
    }

    /** Get an action.
      * @param name Action name, e.g. <TT>"SAVE"</TT>.
      * @return The action, or null if unknown.
      */
    public ActionBase getAction(String name)
    { return actions.get(name);
    }

    /** Bind the actions to a view.
      * @param gv The view; its parent frame owns the dialogs.
      */
    public void setGameView(GameView gv)
    { if (gameView != null)
      { gameView.removePropertyChangeListener(viewListener);
      }
      gameView = gv;
      gameView.addPropertyChangeListener(viewListener);
      updateStatus();
    }

    /** Update the enabled state of all actions. */
    public void updateStatus()
    { for (ActionBase a : actions.values())
      { a.updateStatus();
      }
    }

    /** @return The main window of the bound view, or null (e.g. a preview). */
    TopFrame getTopFrame()
    { Frame f = gameView != null ? gameView.getParent() : null;
      return (f instanceof TopFrame) ? (TopFrame) f : null;
    }

    /**
     * File actions of the main window.
     */
    class FileAction extends ActionBase
    {
        /** Create the action.
          * @param name Action name.
          */
        FileAction(String name)
        { super(name);
        }

        public boolean canDo()
        { return getTopFrame() != null;
        }

        public void doIt(ActionEvent evt)
        { FileOperations fo = getTopFrame().getFileOperations();
          String name = getName();
          if (name.equals("NEW"))
          { fo.newFile();
          }
          else if (name.equals("OPEN"))
          { fo.openFile();
          }
          else if (name.equals("SAVE"))
          { fo.save();
          }
          else if (name.equals("SAVE_AS"))
          { fo.saveAs();
          }
          else if (name.equals("CLOSE"))
          { fo.closeExit();
          }
        }
    }

    /**
     * Navigation in the game tree.
     */
    class GotoAction extends ActionBase
    {
        /** True for moves towards the root. */
        private boolean backwards;

        /** Create the action.
          * @param name Action name.
          * @param backwards True for moves towards the root.
          */
        GotoAction(String name, boolean backwards)
        { super(name);
          this.backwards = backwards;
        }

        public boolean canDo()
        { if (gameView == null || gameView.getCurrentNode() == null)
          { return false;
          }
          if (getName().endsWith("VARIATION"))
          { return true;
          }
          if (backwards)
          { return gameView.getCurrentNode() != gameView.getGame().getRootNode();
          }
          List<Node> path = gameView.getCurrentPath();
          int inx = path.indexOf(gameView.getCurrentNode());
          return inx < path.size() - 1;
        }

        public void doIt(ActionEvent evt)
        { String name = getName();
          Location loc = null;
          if (name.equals("GO_FIRST"))
          { loc = gameView.getGame().getRootNode();
          }
          else if (name.equals("GO_BACK"))
          { loc = gameView.gotoBackCurrentNode(1);
          }
          else if (name.equals("GO_FORWARD"))
          { loc = gameView.gotoNextCurrentNode(1);
          }
          else if (name.equals("GO_LAST"))
          { loc = gameView.gotoNextCurrentNode(Integer.MAX_VALUE);
          }
          else if (name.equals("GO_PREV_VARIATION"))
          { loc = gameView.gotoChangeVariationPrev();
          }
          else if (name.equals("GO_NEXT_VARIATION"))
          { loc = gameView.gotoChangeVariationNext();
          }
          gameView.setCurrentLocation(loc);
        }
    }

    /**
     * Choice of the main window layout (see {@link #ACTION_SET_VIEW}).
     */
    class ViewAction extends ActionBase
    {
        /** Index of the view mode. */
        private int mode;
        /** Selection state, shared by the menu item. */
        private ButtonModel model = new JToggleButton.ToggleButtonModel();

        /** Create the action.
          * @param mode Index into {@link #ACTION_SET_VIEW}.
          */
        ViewAction(int mode)
        { super(ACTION_SET_VIEW[mode]);
          this.mode = mode;
          model.setGroup(viewGroup);
        }

        public boolean canDo()
        { return getTopFrame() != null;
        }

        public void doIt(ActionEvent evt)
        { getTopFrame().setViewMode(mode);
        }

        public ButtonModel getModel()
        { return model;
        }
    }

    /**
     * Undo or redo the last edit of the game.
     */
    class UndoAction extends ActionBase
    {
        /** Create the action.
          * @param name <TT>"UNDO"</TT> or <TT>"REDO"</TT>.
          */
        UndoAction(String name)
        { super(name);
        }

        public boolean canDo()
        { if (gameView == null)
          { return false;
          }
          return getName().equals("UNDO") ? gameView.getGame().canUndo() : gameView.getGame().canRedo();
        }

        public void doIt(ActionEvent evt)
        { gameView.fireStopEditEvent();
          Game g = gameView.getGame();
          if (!canDo())
          { return;
          }
          gameView.setCurrentLocation(getName().equals("UNDO") ? g.editUndo() : g.editRedo());
        }
    }

    /**
     * Choice of the board edit mode (see {@link #EDIT_MODES}).
     */
    class EditModeAction extends ActionBase
    {
        /** Board edit mode of {@link GameView}. */
        private int mode;
        /** Selection state, shared by the menu item. */
        private ButtonModel model = new JToggleButton.ToggleButtonModel();

        /** Create the action.
          * @param inx Index into {@link #EDIT_MODES}.
          */
        EditModeAction(int inx)
        { super(EDIT_MODES[inx]);
          mode = EDIT_MODE_VALUES[inx];
          model.setGroup(editModeGroup);
        }

        public boolean canDo()
        { return gameView != null;
        }

        public void doIt(ActionEvent evt)
        { gameView.setBoardEditMode(mode);
        }

        public void updateStatus()
        { super.updateStatus();
          model.setSelected(gameView != null && gameView.getBoardEditMode() == mode);
        }

        public ButtonModel getModel()
        { return model;
        }
    }

    /**
     * Dialogs on the diagram (figure) of the current node.
     */
    class FigureAction extends ActionBase
    {
        /** Create the action.
          * @param name <TT>"EDIT_DIAGRAM_ELEMENTS"</TT> or <TT>"EDIT_NUMBERING"</TT>.
          */
        FigureAction(String name)
        { super(name);
        }

        public boolean canDo()
        { return gameView != null && gameView.getCurrentNode() != null
              && gameView.getCurrentNode().getValueFigure() != null;
        }

        public void doIt(ActionEvent evt)
        { EditorWindowFactory f = EditorWindowFactory.getEditorWindowFactory();
          if (getName().equals("EDIT_NUMBERING"))
          { f.editMoveNumbering(gameView);
          }
          else
          { f.editDiagramElements(gameView);
          }
        }
    }

    /**
     * Export of the diagrams, game info and comments of the game to a
     * document file the user chooses: OpenDocument text or PDF.
     */
    class ExportAction extends ActionBase
    {
        /** File name extension, <TT>"odt"</TT> or <TT>"pdf"</TT>. */
        private String extension;

        /** Create the action.
          * @param name Action name.
          * @param extension File name extension, selects the format.
          */
        ExportAction(String name, String extension)
        { super(name);
          this.extension = extension;
        }

        public boolean canDo()
        { return gameView != null && gameView.getGame() != null;
        }

        public void doIt(ActionEvent evt)
        { JFileChooser fc = new JFileChooser();
          fc.setFileFilter(new FileNameExtensionFilter(extension.toUpperCase(), extension));
          File file = null;
          while (file == null && fc.showSaveDialog(gameView.getParent()) == JFileChooser.APPROVE_OPTION)
          { file = fc.getSelectedFile();
            if (!extension.equalsIgnoreCase(SGFUtil.getExtension(file)))
            { file = new File(file.getParentFile(), file.getName() + "." + extension);
            }
            if (file.exists() && !FileOperations.askOverwrite(gameView.getParent(), file))
            { file = null;
            }
          }
          if (file == null)
          { return;
          }
          ExportJob job;
          if (extension.equals("odt"))
          { OODocConfiguration conf = new OODocConfiguration();
            job = new ExportJob(file, conf.createContext(), conf.createMediaContext());
          }
          else
          { PdfDocConfiguration conf = new PdfDocConfiguration();
            job = new ExportJob(file, conf.createContext(), conf.createMediaContext());
          }
          job.addGame(gameView.getGame());
          try
          { job.run();
          }
          catch (PrinterException e)
          { SGFUtil.logWarning("Export failed", e);
            JOptionPane.showMessageDialog(gameView.getParent(), e.getLocalizedMessage(), (String) getValue(NAME),
                JOptionPane.ERROR_MESSAGE);
          }
        }
    }
}
