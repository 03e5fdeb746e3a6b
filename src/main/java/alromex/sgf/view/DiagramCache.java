package alromex.sgf.view;

import alromex.sgf.BoardArea;

/**
 * Source of the diagram of the current position.
 */
public interface DiagramCache {
    /**
     * Get the diagram of the current node; with a null area the
     * cached one.
     */
    Diagram getCurrentDiagram(BoardArea displayPos);
}
