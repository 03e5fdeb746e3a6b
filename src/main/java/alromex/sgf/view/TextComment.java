package alromex.sgf.view;

import alromex.sgf.FamilyValue;
import alromex.sgf.Node;

/**
 * A text value of a node collected for a diagram, e.g. a comment or
 * the game information.
 */
public class TextComment {
    private final Diagram diagram;
    private final Node node;
    private final FamilyValue value;

    public TextComment(Diagram diagram, Node node, FamilyValue value) {
        this.diagram = diagram;
        this.node = node;
        this.value = value;
    }

    public Diagram getDiagram() {
        return diagram;
    }

    public Node getNode() {
        return node;
    }

    /**
     * @return the text value; a ValueInfo means game information
     */
    public FamilyValue getValue() {
        return value;
    }
}
