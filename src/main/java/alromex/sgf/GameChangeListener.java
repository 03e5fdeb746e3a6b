package alromex.sgf;

import java.util.EventListener;

/** Listener notified after a game was modified.
 */
public interface GameChangeListener extends EventListener {
  void gameModified(GameChangeEvent e);
}
