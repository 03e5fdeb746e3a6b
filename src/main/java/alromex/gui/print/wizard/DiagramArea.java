package alromex.gui.print.wizard;

/**
 * Board area shown by the diagrams the wizard creates.
 */
public enum DiagramArea
{
	/** The whole board. */
	FULL,
	/** The part of the board used by the moves of each diagram. */
	GUESS,
	/** One area used by the moves of a line and all its variations. */
	GUESS_SAME
}
