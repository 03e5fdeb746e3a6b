package alromex.sgf;

import java.util.EventObject;

/** Event describing locations added to or removed from one parent location.
 */
public class GameTreeChangeEvent extends EventObject {
  private static final long serialVersionUID = 1L;

  private final boolean added;

  private final Location parent;

  private final Location[] locations;

  private final int[] positions;

  /** @param added true if the locations were added, false if removed
   *  @param parent the parent location
   *  @param locs the added or removed locations
   *  @param pos their positions in the parent
   */
  public GameTreeChangeEvent(Game game, boolean added, Location parent,
          Location[] locs, int[] pos) {
    super(game);
    this.added = added;
    this.parent = parent;
    this.locations = locs;
    this.positions = pos;
  }

  /** Get the parent location of the changed locations. */
  public Location getParent() {
    return parent;
  }
}
