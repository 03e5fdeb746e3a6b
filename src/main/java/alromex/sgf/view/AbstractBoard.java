package alromex.sgf.view;

/** Board read as stone colours: 0 empty, 1 black, 2 white.
 */
public interface AbstractBoard {
	int getXSize();
	int getYSize();
	/** @return Colour of the stone at the point, 0 if none. */
	int getMoveColor(int x, int y);
}
