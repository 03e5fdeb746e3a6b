package alromex.sgf;

import java.util.EventObject;

/** Event requesting to stop editing.
 */
public class StopEditEvent extends EventObject {
  private static final long serialVersionUID = 1L;

  public StopEditEvent(Object source) {
    super(source);
  }
}
