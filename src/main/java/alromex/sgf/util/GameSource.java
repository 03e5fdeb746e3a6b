package alromex.sgf.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/** Source of a game: a file, and the number of the game in it.
 */
public interface GameSource {
  /** Get the file containing the game. */
  File getFile();

  /** Get the 0-based number of the game in the file. */
  int getGameNro();

  /** Open the data of the file containing the game. */
  InputStream getStream() throws IOException;
}
