package alromex.sgf.view;

/**
 * Sequence of texts for automatic labels.
 */
public interface CharacterSequence {
    /**
     * Get the label text of the given index, starting from 0.
     */
    String getPresentation(int index);
}
