package alromex.sgf.view;

/**
 * Source of the diagram of the current position.
 */
public interface DiagramCache {
}
