package alromex.sgf.view;

import alromex.sgf.Game;

public class DiagramFileCounters {
	protected Game currentGame;
	protected int gameNro;			// 0-based game number in current file, for diagram file stuff
	protected int mainStart = 0;	// starting main segment for current game
	protected int varStart = 0;		// starting var segment for current game

	protected DiagramFileCounters() {}
	
	public DiagramFileCounters(DiagramFileCounters previous, Game game) {
		currentGame = game;
		if (previous != null) {
			gameNro = previous.gameNro + 1;
			mainStart = previous.getMainTotal();
			varStart = previous.getVarTotal();
		}
	}

	public void resetAll() {
		gameNro = 0;
		mainStart = 0;
		varStart = 0;
	}

	public int getGameNro() {
		return gameNro;
	}

	public int getMainStart() {
		return mainStart;
	}

	public int getVarStart() {
		return varStart;
	}

	public int getMainTotal() {
		return mainStart + currentGame.getDiagramMainNodes().size();
	}

	public int getVarTotal() {
		return varStart + currentGame.getDiagramVarNodes().size();
	}
	
}
