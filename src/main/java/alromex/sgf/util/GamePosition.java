package alromex.sgf.util;

import alromex.sgf.Game;
import alromex.sgf.Node;

/** A position (node) in a game, which can be found again in another copy of the game.
 */
public interface GamePosition {
  /** Get the source of the game. */
  GameSource getGameSource();

  /** Get the game containing the position. */
  Game getSGFGame();

  /** Get the node of this position in the given game. */
  Node getNode(Game game);
}
