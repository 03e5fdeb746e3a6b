package alromex.sgf;

import java.io.Serializable;

/** A shift of board positions by an offset, limited to a board size.
 */
public class PositionTransform implements Serializable {
  private static final long serialVersionUID = 1L;

  private int dx;

  private int dy;

  private GameConf board;

  /** Test that the position stays on the board after the shift. */
  public boolean canTransform(BoardPosition pos) {
    if (pos == null || !pos.isBoard()) {
      return false;
    }
    return BoardPosition.getPosition(pos.getX() + dx, pos.getY() + dy).isBoard(board);
  }

  /** Get the shifted position; a pass or null stays unchanged. */
  public BoardPosition transform(BoardPosition pos) {
    if (pos == null || !pos.isBoard()) {
      return pos;
    }
    return BoardPosition.getPosition(pos.getX() + dx, pos.getY() + dy);
  }
}
