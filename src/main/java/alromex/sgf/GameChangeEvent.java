package alromex.sgf;

import java.util.EventObject;
import java.util.HashSet;

/** Event describing a completed modification of a game.
 */
public class GameChangeEvent extends EventObject {
  private static final long serialVersionUID = 1L;

  private final HashSet<Location> modifiedLocations = new HashSet<Location>();

  private final HashSet<Node> modifiedDiagrams = new HashSet<Node>();

  private boolean boardChanged;

  private boolean treeDataChanged;

  public GameChangeEvent(Game game) {
    super(game);
  }

  /** Record a location whose data was modified. */
  public void addModifiedLocation(Location loc) {
    modifiedLocations.add(loc);
  }


  /** Record a node added to or removed from the diagram list. */
  public void addModifiedDiagram(Node n) {
    modifiedDiagrams.add(n);
  }



  /** Mark that the board display may have changed. */
  public void setBoardChanged(boolean changed) {
    boardChanged = changed;
  }


  /** Mark that data shown in the game tree (moves, diagrams, tree shape) changed. */
  public void setTreeDataChanged(boolean changed) {
    treeDataChanged = changed;
  }
}
