package alromex.sgf;

import alromex.sgf.board.BoardDimming;
import alromex.sgf.board.BoardLabel;
import alromex.sgf.board.BoardMarkup;
import alromex.sgf.board.BoardSetup;
import alromex.sgf.board.BoardTerritory;

/** The content of one point of a diagram board.
 */
public interface BoardItem {
  BoardSetup getStone();

  void setStone(BoardSetup stone);

  /** Test that the stone is shown with its move number. */
  boolean isViewStoneNumber();

  void setViewStoneNumber(boolean view);

  BoardLabel getLabel();

  BoardMarkup getSymbol();

  BoardTerritory getTerritory();

  BoardDimming getDimming();

  /** Get the generated text of a label without own text. */
  String getAutoLabel();

  void setAutoLabel(String label);

  /** Get the attribute bits; bit 2 means the point is viewed. */
  short getAttributes();

  void setAttributes(short attr);

  boolean isViewed();

  boolean isDimmed();

  /** Test that something is drawn on the point. */
  boolean hasContent();

  /** Test that a text (label or move number) is drawn on the point. */
  boolean hasText();

  /** Clear the content; the point becomes viewed. */
  void clearItem();

  /** Put the object to the point in the place of its kind. */
  void addBoardObject(BoardObject obj);

  /** Remove the object from the point if it is there. */
  void removeBoardObject(BoardObject obj);

  boolean hasBoardObject(BoardObject obj);
}
