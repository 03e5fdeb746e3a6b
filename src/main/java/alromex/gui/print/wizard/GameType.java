package alromex.gui.print.wizard;

/**
 * Kind of game records the diagram wizard works on.
 */
public enum GameType
{
	/** Games: a main line with variations, diagrams every few moves. */
	GAME_SET
}
