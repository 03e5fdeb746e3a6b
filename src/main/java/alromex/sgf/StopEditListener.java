package alromex.sgf;

import java.util.EventListener;

/** Listener notified when editing shall stop and the changes are committed.
 */
public interface StopEditListener extends EventListener {
  void editingStopped(StopEditEvent e);
}
