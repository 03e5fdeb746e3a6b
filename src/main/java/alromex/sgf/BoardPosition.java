package alromex.sgf;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;

/** A point of the board, or the pass position. Instances are canonical:
 *  the same coordinates always give the same object, also after
 *  deserialization, so positions may be compared with <code>==</code>.
 *  Coordinates are 0-based; values outside the board are allowed.
 */
public final class BoardPosition implements Serializable {
  private static final long serialVersionUID = 1L;

  /** Size of the table of preallocated positions. */
  private static final int TABLE = 52;

  private static final BoardPosition[][] table = new BoardPosition[TABLE][TABLE];

  private static final HashMap<Long, BoardPosition> others = new HashMap<Long, BoardPosition>();

  private static final BoardPosition pass = new BoardPosition(-1, -1, true);

  private final int x;

  private final int y;

  private final boolean passMove;

  static {
    for (int cx = 0; cx < TABLE; cx++) {
      for (int cy = 0; cy < TABLE; cy++) {
        table[cx][cy] = new BoardPosition(cx, cy, false);
      }
    }
  }

  private BoardPosition(int x, int y, boolean passMove) {
    this.x = x;
    this.y = y;
    this.passMove = passMove;
  }

  /** Get the canonical position of the coordinates. */
  public static BoardPosition getPosition(int x, int y) {
    if (x >= 0 && y >= 0 && x < TABLE && y < TABLE) {
      return table[x][y];
    }
    Long key = Long.valueOf(((long)x << 32) | (y & 0xffffffffL));
    synchronized (others) {
      BoardPosition p = others.get(key);
      if (p == null) {
        p = new BoardPosition(x, y, false);
        others.put(key, p);
      }
      return p;
    }
  }

  /** Get the position of a pass move. */
  public static BoardPosition getPassPosition() {
    return pass;
  }

  public int getX() {
    return x;
  }

  public int getY() {
    return y;
  }

  /** Test for the pass position. */
  public boolean isPass() {
    return passMove;
  }

  /** Test for a point of a board, i.e. not a pass and not negative. */
  public boolean isBoard() {
    return !passMove && x >= 0 && y >= 0;
  }

  /** Test for a point inside the board of the given game. */
  public boolean isBoard(GameConf g) {
    return isBoard() && x < g.getXSize() && y < g.getYSize();
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof BoardPosition)) {
      return false;
    }
    BoardPosition p = (BoardPosition)o;
    return p.x == x && p.y == y && p.passMove == passMove;
  }

  @Override
  public int hashCode() {
    return passMove ? -1 : x * 97 + y;
  }

  @Override
  public String toString() {
    return passMove ? "pass" : "(" + x + "," + y + ")";
  }

  /** Keep the instances canonical on deserialization. */
  private Object readResolve() throws ObjectStreamException {
    return passMove ? pass : getPosition(x, y);
  }
}
