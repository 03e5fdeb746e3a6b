package alromex.sgf;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;

/** Event sent before the change event, listing the deleted locations and
 *  the location replacing each of them.
 */
public class GamePreChangeEvent extends EventObject {
  private static final long serialVersionUID = 1L;

  private final HashMap<Location, Location> replacements = new HashMap<Location, Location>();

  private final ArrayList<Location> deleted = new ArrayList<Location>();

  public GamePreChangeEvent(Game game) {
    super(game);
  }

  /** Record deleted locations which are replaced by <tt>replacement</tt>. */
  public void addDeletedLocation(Location[] locs, Location replacement) {
    for (Location l : locs) {
      if (!replacements.containsKey(l)) {
        deleted.add(l);
      }
      replacements.put(l, replacement);
    }
  }

  /** Get the location replacing a deleted location.
   *  @return null if the location was not deleted
   */
  public Location getReplacement(Location loc) {
    return replacements.get(loc);
  }

  /** Get all deleted locations. */
  public Location[] getDeletedLocations() {
    return deleted.toArray(new Location[deleted.size()]);
  }
}
