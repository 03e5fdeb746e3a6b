package alromex.sgf;

import java.util.Collection;
import java.util.HashSet;

/** An area made of any set of board points. The bounds are those of the
 *  smallest rectangle holding all points.
 */
public class ComplexArea extends BoardArea {
  private static final long serialVersionUID = 1L;

  private final HashSet<BoardPosition> points;

  private ComplexArea(int loX, int loY, int hiX, int hiY, HashSet<BoardPosition> points) {
    super(loX, loY, hiX, hiY);
    this.points = points;
  }

  /** Create the area of the given board points (passes are ignored).
   *  @return a plain rectangle if the points fill one, null if there are no points
   */
  public static BoardArea createArea(Collection<BoardPosition> pos) {
    HashSet<BoardPosition> set = new HashSet<BoardPosition>();
    int loX = Integer.MAX_VALUE;
    int loY = Integer.MAX_VALUE;
    int hiX = Integer.MIN_VALUE;
    int hiY = Integer.MIN_VALUE;
    for (BoardPosition p : pos) {
      if (p == null || !p.isBoard()) {
        continue;
      }
      set.add(p);
      loX = Math.min(loX, p.getX());
      loY = Math.min(loY, p.getY());
      hiX = Math.max(hiX, p.getX());
      hiY = Math.max(hiY, p.getY());
    }
    if (set.isEmpty()) {
      return null;
    }
    if (set.size() == (hiX - loX + 1) * (hiY - loY + 1)) {
      return getArea(loX, loY, hiX, hiY);
    }
    return new ComplexArea(loX, loY, hiX, hiY, set);
  }

  @Override
  public boolean isIncluded(int x, int y) {
    return points.contains(BoardPosition.getPosition(x, y));
  }

  @Override
  public int size() {
    return points.size();
  }
}
