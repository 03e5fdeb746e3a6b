package alromex.gui.view;

import alromex.gui.GuiSettings;
import alromex.gui.Utilities;
import alromex.sgf.Game;
import alromex.sgf.Node;
import alromex.sgf.property.ValueInfo;
import alromex.sgf.view.Diagram;
import alromex.sgf.view.DiagramCounters;
import alromex.sgf.view.DiagramElements;

import java.text.MessageFormat;
import java.util.SortedMap;
import java.util.SortedSet;

/**
 * Texts made from game records for display and print: diagram titles,
 * property values, game summaries and variation letters.
 */
public class SgfText {

	private static String format(String key, Object... args) {
		String pattern = Utilities.getSgfString(key);
		return MessageFormat.format(pattern == null ? key : pattern, args);
	}

	/**
	 * Return the title of a diagram with its move range, as selected by the
	 * elements of the diagram.
	 * 
	 * @param d diagram.
	 * @return title, null when there is none.
	 */
	public static String mergeDiagramRangeTitle(Diagram d) {
		DiagramElements elem = d.getCurrentElem();
		if (elem == null) {
			return null;
		}
		String title = elem.isTitle() ? d.getDiagramTitle() : null;
		if (title != null && title.length() == 0) {
			title = null;
		}
		String range = null;
		if (elem.isAddMoveRange() && d.isMoveNumberSet()) {
			int first = d.getFirstMoveNumber() - d.getNumberOffset();
			int last = d.getLastMoveNumber() - d.getNumberOffset();
			if (first == last) {
				range = format("DIAGRAM_MOVE", Integer.toString(first));
			} else {
				range = format("DIAGRAM_MOVES", Integer.toString(first), Integer.toString(last));
			}
		}
		if (title == null) {
			return range;
		}
		if (range == null) {
			return title;
		}
		return format("DIAGRAM_TITLE_RANGE", title, range);
	}

	/**
	 * Return the value of a property for display.
	 * 
	 * @param key property id.
	 * @param values property values by id.
	 * @return value, empty when the property is not there.
	 */
	public static String getPropertyValue(String key, SortedMap<String, String> values) {
		String v = values == null ? null : values.get(key);
		return v == null ? "" : v;
	}

	/**
	 * Replace the variables of a diagram title: %d diagram number, %g game
	 * number, %f file number, %% a percent sign.
	 * 
	 * @param g game of the diagram.
	 * @param n figure node of the diagram.
	 * @param template title with variables.
	 * @param counts counters of earlier games and files, may be null.
	 * @return title.
	 */
	public static String formatTitle(Game g, Node n, String template, DiagramCounters counts) {
		int mainStart = counts == null ? 0 : counts.getMainStart();
		int varStart = counts == null ? 0 : counts.getVarStart();
		int diagram;
		if (counts != null && counts.isCombineCounts()) {
			diagram = mainStart + varStart + index(g.getDiagramNodes(), n);
		} else if (g.getDiagramVarNodes().contains(n)) {
			diagram = varStart + index(g.getDiagramVarNodes(), n);
		} else {
			diagram = mainStart + index(g.getDiagramMainNodes(), n);
		}
		StringBuilder sb = new StringBuilder();
		for (int ct = 0; ct < template.length(); ct++) {
			char ch = template.charAt(ct);
			char next = ct + 1 < template.length() ? template.charAt(ct + 1) : 0;
			if (ch != '%' || "dgf%".indexOf(next) < 0 || next == 0) {
				sb.append(ch);
				continue;
			}
			ct++;
			if (next == 'd') {
				sb.append(diagram + 1);
			} else if (next == 'g') {
				sb.append(counts == null ? 1 : counts.getGameNro() + 1);
			} else if (next == 'f') {
				sb.append(counts == null ? 1 : counts.getFileNro() + 1);
			} else {
				sb.append('%');
			}
		}
		return sb.toString();
	}

	private static int index(SortedSet<Node> set, Node n) {
		return set.contains(n) ? set.headSet(n).size() : set.size();
	}

	/**
	 * Return a one line summary of a game: its name, else the players.
	 * 
	 * @param g game.
	 * @return summary, empty when the game has no information.
	 */
	public static String getGameSummaryShort(Game g) {
		ValueInfo info = g.getFirstGameinfo();
		if (info == null) {
			return "";
		}
		String name = getPropertyValue("GN", info.getTextValues());
		if (name.length() > 0) {
			return name;
		}
		String black = info.getBlackPlayer();
		String white = info.getWhitePlayer();
		if (black == null && white == null) {
			return "";
		}
		return format("GAME_SUMMARY_SHORT", black == null ? "" : black, white == null ? "" : white);
	}

	/**
	 * Return the letter of a variation.
	 * 
	 * @param var 0 for the main line, else the variation number from 1.
	 * @return letter, 0 when the variation has none.
	 */
	public static char variation2Char(int var) {
		char main = GuiSettings.getGuiSettings().getMainVariationChar();
		if (var == 0) {
			return main;
		}
		char ch = (char) ((main == 'A' ? 'A' : 'A' - 1) + var);
		if (ch > 'Z' || (main == 'Z' && ch == 'Z')) {
			return 0;
		}
		return ch;
	}
}
