package alromex.sgf;

import java.util.Collection;

/** A property family whose values hold board objects, which can be
 *  added, deleted and listed per node.
 */
public interface BoardObjectSource {
  /** Add the objects of this family to the node.
   *  @return a copy of the previous value, or null
   */
  FamilyValue addBoardObject(Game game, Node node, Collection<? extends BoardObject> target);

  /** Delete the objects from the node.
   *  @return a copy of the previous value, or null
   */
  FamilyValue deleteBoardObject(Game game, Node node, Collection<? extends BoardObject> target);

  /** Collect the objects of the node; invisible ones are also put to <code>invisible</code>. */
  void getBoardObjects(Game game, Node node, Collection<BoardObject> target,
          Collection<BoardObject> invisible);
}
