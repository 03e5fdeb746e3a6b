package alromex.sgf;

/** Board configuration of a game.
 */
public interface GameConf {
  /** Get the board width. */
  int getXSize();

  /** Get the board height. */
  int getYSize();
}
