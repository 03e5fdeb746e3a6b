package alromex.gui.print.wizard;

/**
 * What the diagram wizard does with the diagrams already in a game.
 */
public enum OldDiagrams
{
	/** Remove the old diagrams; new ones are placed everywhere. */
	REMOVE,
	/** Keep the old diagrams and set their titles and ranges like new ones. */
	UPDATE,
	/** Keep the old diagrams unchanged; new ones are placed between them. */
	KEEP
}
