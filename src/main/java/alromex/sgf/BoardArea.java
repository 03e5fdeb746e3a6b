package alromex.sgf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/** A rectangular area of the board; bounds are inclusive.
 *  Subclasses may include only some points of the rectangle.
 */
public class BoardArea implements Serializable {
  private static final long serialVersionUID = 1L;

  private final int loX;

  private final int loY;

  private final int hiX;

  private final int hiY;

  protected BoardArea(int loX, int loY, int hiX, int hiY) {
    this.loX = Math.min(loX, hiX);
    this.loY = Math.min(loY, hiY);
    this.hiX = Math.max(loX, hiX);
    this.hiY = Math.max(loY, hiY);
  }

  /** Get the rectangle with the given corners. */
  public static BoardArea getArea(int loX, int loY, int hiX, int hiY) {
    return new BoardArea(loX, loY, hiX, hiY);
  }

  public int getLowX() {
    return loX;
  }

  public int getLowY() {
    return loY;
  }

  public int getHighX() {
    return hiX;
  }

  public int getHighY() {
    return hiY;
  }

  /** Test that the point belongs to the area. */
  public boolean isIncluded(int x, int y) {
    return x >= loX && x <= hiX && y >= loY && y <= hiY;
  }

  /** Test for an area of one point. */
  public boolean isSingle() {
    return size() == 1;
  }

  /** Get the number of points in the area. */
  public int size() {
    return (hiX - loX + 1) * (hiY - loY + 1);
  }

  /** Get the points of the area. */
  public Set<BoardPosition> getAsPointSet() {
    return new LinkedHashSet<BoardPosition>(getAsPointList());
  }

  /** Get the points of the area, column by column. */
  public ArrayList<BoardPosition> getAsPointList() {
    ArrayList<BoardPosition> list = new ArrayList<BoardPosition>();
    for (int cx = loX; cx <= hiX; cx++) {
      for (int cy = loY; cy <= hiY; cy++) {
        if (isIncluded(cx, cy)) {
          list.add(BoardPosition.getPosition(cx, cy));
        }
      }
    }
    return list;
  }

  /** Test that every point of the area can be transformed. */
  public boolean canTransform(PositionTransform trans) {
    for (BoardPosition p : getAsPointList()) {
      if (!trans.canTransform(p)) {
        return false;
      }
    }
    return true;
  }

  /** Get the transformed area. */
  public BoardArea transform(PositionTransform trans) {
    ArrayList<BoardPosition> list = new ArrayList<BoardPosition>();
    for (BoardPosition p : getAsPointList()) {
      list.add(trans.transform(p));
    }
    return ComplexArea.createArea(list);
  }

  @Override
  public String toString() {
    return "[" + loX + "," + loY + "-" + hiX + "," + hiY + "]";
  }
}
