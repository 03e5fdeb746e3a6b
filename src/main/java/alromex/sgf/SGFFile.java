package alromex.sgf;

import alromex.sgf.parser.NodeDataContainer;
import alromex.sgf.parser.SGFParser;
import alromex.sgf.parser.SGFReadError;
import alromex.sgf.parser.SGFTokenizer;
import alromex.sgf.view.DiagramFileCounters;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/** A file (collection) of games.
 */
public class SGFFile {
  /** Name of the property changed when games are inserted, deleted or reordered. */
  public static final String PROPERTY_GAME = "game";
  /** Name of the property changed when the file is saved or its game list edited. */
  public static final String PROPERTY_MODIFIED = "modified";

  private File file;

  /** Name shown while there is no file (games read from a URL). */
  private String name;

  private ArrayList<Game> games = new ArrayList<Game>();

  /** The game list was edited since the file was saved. */
  private boolean modified;

  private final PropertyChangeSupport propertyChange = new PropertyChangeSupport(this);

  public SGFFile() {
  }

  /** Create a file containing one game. */
  public SGFFile(Game game) {
    games.add(game);
    game.setSGFFile(this);
  }

  /** Get the parse format for a file name: 0 = SGF, 1 = UGI, 2 = NGF,
   *  3 = GIB (SGF and UGI are told apart by the content).
   *  @return -1 if the file type is not supported
   */
  public static int getFileType(String name) {
    String n = name.toLowerCase();
    if (n.endsWith(".sgf")) {
      return 0;
    }
    if (n.endsWith(".ugi") || n.endsWith(".ugf")) {
      return 1;
    }
    if (n.endsWith(".ngf")) {
      return 2;
    }
    if (n.endsWith(".gib")) {
      return 3;
    }
    return -1;
  }

  /** Read all games of a file.
   *  @param cs character set of foreign formats, <code>null</code> for the default
   *  @param maxNodes if positive, read only about the first nodes of each game (preview)
   */
  public void readFile(File f, String cs, int maxNodes) throws IOException, SGFReadError {
    InputStream in = new FileInputStream(f);
    try {
      readFile(f, in, cs, getFileType(f.getName()), maxNodes);
    } finally {
      in.close();
    }
  }

  /** Read an SGF (or UGI) stream. */
  public void readFile(InputStream in) throws IOException, SGFReadError {
    readFile(null, in, null, 0, 0);
  }

  /** Read all games from a stream.
   *  @param f the file the stream belongs to, may be <code>null</code>
   *  @param format format as returned by {@link #getFileType(String)}
   */
  public void readFile(File f, InputStream in, String cs, int format, int maxNodes)
          throws IOException, SGFReadError {
    file = f;
    // Text is read as 8 bit bytes; the games convert it by their character set.
    SGFTokenizer token = new SGFTokenizer(new InputStreamReader(
            new BufferedInputStream(in), "ISO-8859-1"));
    SGFParser parser = new SGFParser(token);
    ArrayList<Game> read = new ArrayList<Game>();
    int warnings = 0;
    parser.parseFile(format, cs, maxNodes);
    while (parser.hasNext()) {
      NodeDataContainer root = parser.next();
      Game g = Game.readGame(root, cs);
      g.setSGFFile(this);
      Collection<? extends SGFReadError> all = token.getWarnings();
      if (all != null) {
        int ct = 0;
        for (SGFReadError e : all) {
          if (ct++ >= warnings) {
            g.addError(e);
          }
        }
        warnings = ct;
      }
      read.add(g);
    }
    games = read;
  }

  /** Get the file the games were read from, may be <code>null</code>. */
  public File getFile() {
    return file;
  }

  /** Set the file the games belong to (after saving them there). */
  public void setFile(File f) {
    file = f;
  }

  /** Get the name of the file, else the name set for the games, may be <code>null</code>. */
  public String getName() {
    return file != null ? file.getName() : name;
  }

  /** Set the name shown while the games have no file; saving still asks for one. */
  public void setName(String n) {
    name = n;
  }

  /** Get all games. */
  public Game[] getGame() {
    return games.toArray(new Game[games.size()]);
  }

  /** Get a game by position. */
  public Game getGame(int inx) {
    return games.get(inx);
  }

  /** Get the number of games. */
  public int getGameCount() {
    return games.size();
  }

  /** Get the position of a game in this file, -1 if not present. */
  public int getGameIndex(Game g) {
    return games.indexOf(g);
  }

  /** Check for unsaved changes: the game list was edited or a game is modified. */
  public boolean isModified() {
    boolean m = modified;
    for (Game g : games) {
      m |= g.isModified();
    }
    return m;
  }

  /** Mark the game list as edited (true), or the file and all its games as saved (false). */
  public void setModified(boolean m) {
    boolean old = isModified();
    modified = m;
    if (!m) {
      for (Game g : games) {
        g.setModified(false);
      }
    }
    propertyChange.firePropertyChange(PROPERTY_MODIFIED, old, isModified());
  }

  /** Get the diagram counters of a game, continuing those of the previous games. */
  public DiagramFileCounters getDiagramCounter(int inx) {
    DiagramFileCounters cnt = null;
    for (int ct = 0; ct <= inx; ct++) {
      cnt = new DiagramFileCounters(cnt, games.get(ct));
    }
    return cnt;
  }

  /** Insert games at a position. */
  public void editInsertGames(int pos, Game[] newGames) {
    Game[] old = getGame();
    games.addAll(pos, Arrays.asList(newGames));
    for (Game g : newGames) {
      g.setSGFFile(this);
    }
    setModified(true);
    propertyChange.firePropertyChange(PROPERTY_GAME, old, getGame());
  }

  /** Delete the games at the given positions. */
  public void editDeleteGames(int[] inx) {
    Game[] old = getGame();
    int[] sorted = inx.clone();
    Arrays.sort(sorted);
    for (int ct = sorted.length - 1; ct >= 0; ct--) {
      games.remove(sorted[ct]);
    }
    setModified(true);
    propertyChange.firePropertyChange(PROPERTY_GAME, old, getGame());
  }

  /** Reorder the games: the new game at position i is the old game at <tt>perm[i]</tt>. */
  public void editReorderGames(int[] perm) {
    Game[] old = getGame();
    ArrayList<Game> n = new ArrayList<Game>(perm.length);
    for (int p : perm) {
      n.add(old[p]);
    }
    games = n;
    setModified(true);
    propertyChange.firePropertyChange(PROPERTY_GAME, old, getGame());
  }

  /** Listen to changes of the game list (property "game"). */
  public void addPropertyChangeListener(PropertyChangeListener l) {
    propertyChange.addPropertyChangeListener(l);
  }

  /** Stop listening to changes of the game list. */
  public void removePropertyChangeListener(PropertyChangeListener l) {
    propertyChange.removePropertyChangeListener(l);
  }
}
