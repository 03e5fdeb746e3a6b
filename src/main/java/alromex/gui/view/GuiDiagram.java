package alromex.gui.view;

import alromex.gui.UserSettings;
import alromex.sgf.BoardArea;
import alromex.sgf.Game;
import alromex.sgf.Node;
import alromex.sgf.property.ValueFigure;
import alromex.sgf.view.Diagram;

import java.util.List;

/**
 * Diagram shown or printed by the program: labels follow the upper case
 * letter sequence, generation and elements come from the user settings.
 * Compares by identity.
 */
public class GuiDiagram extends Diagram {

	/** Create an empty diagram with upper case automatic labels. */
	public GuiDiagram() {
		setLabelSequence(BoardCharSequence.characterSequence("A"));
	}

	/**
	 * Create a diagram configured with the user's generation and elements.
	 */
	public static GuiDiagram createConfigured() {
		UserSettings set = UserSettings.getSettings();
		GuiDiagram d = new GuiDiagram();
		d.setGeneration(set.getDiagramGeneration(0));
		d.setElements(set.getDiagramElements(0));
		return d;
	}

	/**
	 * Create the print diagram of the figure containing a node.
	 * 
	 * @param g game.
	 * @param includeNode node in the figure.
	 * @param collectComment whether the comments of the figure are collected.
	 * @return generated diagram.
	 */
	public static GuiDiagram createPrintDiagram(Game g, Node includeNode, boolean collectComment) {
		Node end = g.findFigureEnd(includeNode);
		if (end == null) {
			end = includeNode;
		}
		GuiDiagram d = createConfigured();
		d.generateDiagram(g, Game.getLinearSequence(end, end), true, collectComment, null);
		return d;
	}

	/**
	 * Generate the diagram of a node sequence from a given figure start.
	 * 
	 * @see Game#generateDiagram(Diagram, List, Node, ValueFigure, boolean,
	 *      boolean, BoardArea)
	 */
	public void generateDiagram(Game g, List<Node> lin, Node figStart, ValueFigure fval, boolean figElements,
			boolean collectComment, BoardArea area) {
		g.generateDiagram(this, lin, figStart, fval, figElements, collectComment, area);
	}

	/**
	 * Generate the diagram of a node sequence; the figure start is searched
	 * from the sequence.
	 * 
	 * @see Game#generateDiagram(Diagram, List, boolean, boolean, BoardArea)
	 */
	public void generateDiagram(Game g, List<Node> lin, boolean figElements, boolean collectComment,
			BoardArea area) {
		g.generateDiagram(this, lin, figElements, collectComment, area);
	}
}
