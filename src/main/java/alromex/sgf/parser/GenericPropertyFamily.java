package alromex.sgf.parser;

/**
 * A family of SGF properties that are read into one value of a node.
 */
public interface GenericPropertyFamily {

    /**
     * Group bits: 2 = setup, 4 = move, 8 = root only, 0x10 = game info.
     */
    int getGroup();

    /** Whether a change of the family's value changes the game tree view. */
    boolean treeDataChanges();
}
