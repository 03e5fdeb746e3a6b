package alromex.gui;

import alromex.sgf.Game;
import alromex.sgf.SGFFile;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * The file of a main window: the game collection and which of its games
 * is shown in the window's {@link GameView}.
 */
public class FileView
{
    /** Property: the collection instance was replaced. */
    public static final String PROPERTY_FILE = "file";
    /** Property: another game of the collection is shown. */
    public static final String PROPERTY_CURRENT_GAME = "currentGame";
    /** The collection. */
    private SGFFile file;
    /** The game shown. */
    private Game currentGame;
    /** The view that shows the current game. */
    private GameView gameView;
    /** Property support. */
    private PropertyChangeSupport propertyChange = new PropertyChangeSupport(this);

    /** Create the file model of a view.
      * @param gv The view that shows the current game.
      */
    public FileView(GameView gv)
    { gameView = gv;
    }

    /** @return The collection shown. */
    public SGFFile getFile()
    { return file;
    }

    /** Replace the collection and show its first game.
      * @param f The new collection; an empty collection gets a new 19x19 game.
      */
    public void setFile(SGFFile f)
    { SGFFile old = file;
      file = f;
      if (f.getGameCount() == 0)
      { f.editInsertGames(0, new Game[] { new Game(19, 19) });
      }
      propertyChange.firePropertyChange(PROPERTY_FILE, old, f);
      setCurrentGame(f.getGame(0));
    }

    /** @return The view that shows the current game. */
    public GameView getGameView()
    { return gameView;
    }

    /** @return The game shown. */
    public Game getCurrentGame()
    { return currentGame;
    }

    /** Show a game of the collection in the view (synchronously).
      * @param g The game.
      */
    public void setCurrentGame(Game g)
    { Game old = currentGame;
      currentGame = g;
      gameView.setGame(g);
      propertyChange.firePropertyChange(PROPERTY_CURRENT_GAME, old, g);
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
