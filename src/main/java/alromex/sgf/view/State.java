package alromex.sgf.view;

import alromex.sgf.property.ValueFigure;

/**
 * State of a running diagram generation: where the node being applied
 * lies relative to the figure, and the options derived from the figure
 * and the generation.
 */
public class State {
    private boolean cacheUpdate;
    private boolean inDiagram;
    private boolean includeMoves;
    private boolean collectComment;
    private int nodesLeft;
    private ValueFigure figure;
    private DiagramGeneration generation;

    /**
     * Reset for a new generation; the cache update mode is kept.
     */
    public void clear() {
        inDiagram = false;
        includeMoves = false;
        collectComment = false;
        nodesLeft = 0;
        figure = null;
        generation = null;
    }

    /**
     * Cache mode: the pass only computes move numbers, ko and next color.
     */
    public boolean isCacheUpdate() {
        return cacheUpdate;
    }

    public void setCacheUpdate(boolean cacheUpdate) {
        this.cacheUpdate = cacheUpdate;
    }

    /**
     * The current node is inside the figure (or no figure is used).
     */
    public boolean isInDiagram() {
        return inDiagram;
    }

    public void setInDiagram(boolean inDiagram) {
        this.inDiagram = inDiagram;
    }

    /**
     * Moves of the current node count for the move range.
     */
    public boolean isIncludeMoves() {
        return includeMoves;
    }

    public void setIncludeMoves(boolean includeMoves) {
        this.includeMoves = includeMoves;
    }

    public void setFigure(ValueFigure figure) {
        this.figure = figure;
    }

    public DiagramGeneration getGeneration() {
        return generation;
    }

    public void setGeneration(DiagramGeneration generation) {
        this.generation = generation;
    }

    /**
     * Comments of the figure nodes are collected to the diagram.
     */
    public boolean isCollectComment() {
        return collectComment;
    }

    public void setCollectComment(boolean collectComment) {
        this.collectComment = collectComment;
    }

    /**
     * @param left number of nodes after the current one
     */
    public void setNodesLeft(int left) {
        nodesLeft = left;
    }

    /**
     * The node being applied is the last one of the diagram; never in
     * cache mode, which passes whole variations.
     */
    public boolean isCurrentNode() {
        return !cacheUpdate && nodesLeft == 0;
    }

    /**
     * Moves are shown with numbers: in a printed figure by its option,
     * otherwise for the last moves given by the generation.
     */
    public boolean isShowNumbers() {
        if (cacheUpdate || !includeMoves)
            return false;
        if (isFigureOptions())
            return figure.isShowNumbers();
        return generation != null && nodesLeft < generation.getShowLastNumbers();
    }

    /**
     * Move numbers of a printed figure are shown modulo 100.
     */
    public boolean isScaleNumbers() {
        return isFigureOptions() && figure.isScaleNumbers();
    }

    /**
     * Captured stones are removed: always in the interactive view and
     * before a figure starts, inside a printed figure by its option.
     */
    public boolean isRemoveCaptured() {
        if (cacheUpdate || !isFigureOptions() || !inDiagram)
            return true;
        return figure.isRemoveCaptured();
    }

    private boolean isFigureOptions() {
        return figure != null && generation != null && !generation.isInteractive();
    }

    /**
     * Board errors are reported as exceptions inside the diagram.
     */
    public boolean isShowErrors() {
        return !cacheUpdate && inDiagram;
    }
}
