package alromex.gui.print;

import alromex.gui.view.GuiDiagram;
import alromex.sgf.BoardObject;
import alromex.sgf.Game;
import alromex.sgf.Node;
import alromex.sgf.property.ValueMove;
import alromex.sgf.view.Diagram;
import alromex.sgf.view.TextComment;

import java.util.ArrayList;

/**
 * Content printed at one node: the diagram shown there (if any) and the
 * comments of the node.
 */
public class NodeComments {

    /** Game of the node. */
    private Game game;

    /** The node. */
    private Node node;

    /** Diagram printed at the node, or null. */
    private GuiDiagram diagram;

    /** Diagram the comments refer to. */
    private Diagram referenceDiagram;

    /** Comments of the node in print order. */
    private ArrayList<TextComment> comments = new ArrayList<TextComment>();

    /**
     * Create empty content of a node.
     * @param g game of the node
     * @param n the node
     */
    public NodeComments(Game g, Node n) {
        game = g;
        node = n;
    }

    /** @return game of the node */
    public Game getGame() {
        return game;
    }

    /** @return diagram printed at the node, or null */
    public GuiDiagram getDiagram() {
        return diagram;
    }

    /** @param d diagram printed at the node */
    public void setDiagram(GuiDiagram d) {
        diagram = d;
    }

    /** @param d diagram the comments of the node refer to */
    public void setReferenceDiagram(Diagram d) {
        referenceDiagram = d;
    }

    /** @return comments of the node, never null */
    public ArrayList<TextComment> getComments() {
        return comments;
    }

    /**
     * Get the move the comments are read at. It is printed before the first
     * comment.
     * @return move played at the node, or null if the node has none
     */
    public BoardObject getReadingReference() {
        ValueMove vm = node.getValueMove();
        return vm != null ? vm.getMove() : null;
    }
}
