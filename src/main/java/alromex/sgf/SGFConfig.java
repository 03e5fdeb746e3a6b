package alromex.sgf;

import java.io.Serializable;

/** Options applied when SGF data is read into a game.
 */
public class SGFConfig implements Serializable {
  private static final long serialVersionUID = 1L;

  private boolean ignoreCGobanCircle;

  private boolean cgobanFile;

  public SGFConfig() {
  }

  /** Set the option to drop the circle CGoban puts on each move. */
  public void setIgnoreCGobanCircle(boolean ignore) {
    ignoreCGobanCircle = ignore;
  }

  /** Mark the data as written by CGoban (from the AP property). */
  public void setCGobanFile(boolean cgoban) {
    cgobanFile = cgoban;
  }

  /** Test whether the circle on the moves shall be dropped now: the option
   *  is set and the data comes from CGoban. */
  public boolean getIgnoreCGobanCircleNow() {
    return ignoreCGobanCircle && cgobanFile;
  }
}
