package alromex.sgf;

import java.util.EventListener;

/** Listener notified of deleted locations before the game change event is sent.
 */
public interface GamePreChangeListener extends EventListener {
  void gamePreModification(GamePreChangeEvent e);
}
