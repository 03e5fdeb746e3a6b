package alromex.sgf;

import java.util.EventListener;

/** Listener notified when locations are added to or removed from the game tree.
 */
public interface GameTreeChangeListener extends EventListener {
  void gameTreeModified(GameTreeChangeEvent e);
}
