/*
 * Records where a node sits in one game tree as a list of child indexes, so the same place can be
 * found in another Game. The constructor walks the path to the start node once, and getNode(Game)
 * replays those indexes from that game's root.
 */
package alromex.sgf.util;

import alromex.sgf.Game;
import alromex.sgf.Location;
import alromex.sgf.Node;

/**
 * Saves a position in game tree. The position can be read back to another
 * Game instance.
 *
 */
public class SimplePosition implements GamePosition {
    private GamePosition pos;
    private Node node;
    private int [] childPos;

    public SimplePosition(GamePosition gamePos, Node startNode) {
        this.pos = gamePos;
        this.node = startNode;
        gamePos.getSGFGame();
        Location [] path = Game.getPath(startNode);
        // There is one index per step after the path's first element, so a path of root, A, B
        // stores two indexes.
        childPos = new int[path.length - 1];
        for (int ct = 1; ct < path.length; ct++) {
            childPos[ct-1] = path[ct].getParent().getIndex(path[ct]);
        }
    }

    public GameSource getGameSource() {
        return pos.getGameSource();
    }

    public Game getSGFGame() {
        return pos.getSGFGame();
    }

    public Node getNode() {
        return node;
    }

    public Node getNode(Game game) {
        Location lpos = game.getRoot();
        for (int ct = 0 ; ct < childPos.length; ct++) {
            int cp = childPos[ct];
            // If the other tree has fewer children here, the walk stops at the deepest match
            // instead of failing.
            if(lpos.getChildCount() <= cp ) break;
            lpos = lpos.getChildAt(cp);
        }
        if(lpos instanceof Node)
            return (Node) lpos;
        if(lpos.getParent() !=null)
            return (Node) lpos.getParent();
        return game.getRootNode();
    }
}
