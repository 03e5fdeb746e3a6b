package alromex.gui.view;

import alromex.export.MediaContext;
import alromex.gui.Utilities;
import alromex.gui.setting.FontInfo;
import alromex.sgf.BoardItem;
import alromex.sgf.BoardObject;
import alromex.sgf.BoardPosition;
import alromex.sgf.board.BoardMove;
import alromex.sgf.view.BoardException;
import alromex.sgf.view.BoardItemImpl;
import alromex.sgf.view.Diagram;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * The text of one diagram exception (pass, move on a taken point, ko ...),
 * e.g. "12 at 5". The message is made of strings and board items; numbered
 * moves are shown as small stones.
 */
public class ExceptionView {

	private static final String BUNDLE = "alromex/text/SgfText";

	private Diagram diagram;

	private BoardException exception;

	private ArrayList<Object> message;

	private boolean last;

	private double[] partX;

	private double width;

	private double height;

	private double baseline;

	private ExceptionView(Diagram d, BoardException ex) {
		diagram = d;
		exception = ex;
	}

	/**
	 * Return the views of the exceptions of a diagram.
	 * 
	 * @param met metrics of the diagram.
	 * @param d diagram.
	 * @return new list, empty when there are none.
	 */
	public static ArrayList<ExceptionView> getExceptionView(BoardMetrics met, Diagram d) {
		ArrayList<ExceptionView> res = new ArrayList<ExceptionView>();
		if (d != null) {
			for (BoardException ex : d.getExceptions()) {
				res.add(new ExceptionView(d, ex));
			}
		}
		return res;
	}

	/**
	 * Combine this view with the following one.
	 * 
	 * @param met metrics of the diagram, may be null.
	 * @param next following view.
	 * @param allowKo whether a capture and its retake combine into a ko.
	 * @return combined view, null when the two do not combine.
	 */
	public ExceptionView merge(BoardMetrics met, ExceptionView next, boolean allowKo) {
		int type = exception.mergeType(next.exception, allowKo);
		if (type < 0) {
			return null;
		}
		ExceptionView v = new ExceptionView(diagram, exception.merge(next.exception, type));
		v.last = last || next.last;
		return v;
	}

	/** Mark the view as the last one (no separator after it). */
	public void setLast(boolean last) {
		this.last = last;
		message = null;
	}

	private static String text(String key) {
		String s = Utilities.getString(BUNDLE, key);
		return s == null ? key : s;
	}

	private Object targetPart(BoardMetrics met, BoardObject obj) {
		if (obj instanceof BoardMove) {
			BoardItem item = new BoardItemImpl();
			item.setStone((BoardMove) obj);
			item.setViewStoneNumber(true);
			return item;
		}
		return met.getReferenceString(obj);
	}

	private Object shownPart(BoardMetrics met, BoardPosition pos, BoardObject[] targets) {
		BoardItem shown = diagram.getBoard()[pos.getX()][pos.getY()];
		boolean target = false;
		for (BoardObject t : targets) {
			target |= shown.getStone() == t;
		}
		if (!target && ((shown.getStone() != null && shown.isViewStoneNumber()) || shown.hasText())) {
			return shown;
		}
		return met.getLocationText(diagram, pos);
	}

	/**
	 * Build the message parts.
	 * 
	 * @param met metrics of the diagram, used for reference texts.
	 */
	public void parseMessage(BoardMetrics met) {
		message = new ArrayList<Object>();
		BoardObject[] targets = exception.getTargets();
		int type = exception.getType();
		if (type == BoardException.TYPE_NON_VISIBLE || type == BoardException.TYPE_ON_TOP_OF
				|| type == BoardException.TYPE_ON_TOP_OF_WARNING || type == BoardException.TYPE_KO) {
			// Targets grouped by their point: "12 14 at 5"
			LinkedHashMap<BoardPosition, ArrayList<BoardObject>> groups = new LinkedHashMap<BoardPosition, ArrayList<BoardObject>>();
			for (BoardObject t : targets) {
				BoardPosition p = t.getPosition();
				if (groups.get(p) == null) {
					groups.put(p, new ArrayList<BoardObject>());
				}
				groups.get(p).add(t);
			}
			boolean first = true;
			for (BoardPosition p : groups.keySet()) {
				if (!first) {
					message.add(text("EXCEPTION_SEPARATOR"));
				}
				first = false;
				for (BoardObject t : groups.get(p)) {
					message.add(targetPart(met, t));
				}
				if (p != null && p.isBoard()) {
					message.add(text("EXCEPTION_AT"));
					message.add(shownPart(met, p, targets));
				}
			}
			if (type == BoardException.TYPE_KO) {
				message.add(text("EXCEPTION_KO"));
			}
		} else {
			for (BoardObject t : targets) {
				message.add(targetPart(met, t));
			}
			message.add(text("EXCEPTION_" + (type < 0 || type > BoardException.TYPE_KO ? 0 : type)));
		}
		if (!last) {
			message.add(text("EXCEPTION_SEPARATOR"));
		}
	}

	/**
	 * Return the message parts: Strings and BoardItems.
	 * 
	 * @param met metrics of the diagram.
	 */
	public ArrayList<Object> getMessage(BoardMetrics met) {
		if (message == null) {
			parseMessage(met);
		}
		return message;
	}

	/**
	 * Measure the view.
	 * 
	 * @param met metrics giving the stone size.
	 * @param frc render context for measuring.
	 * @param font font of the text.
	 */
	public void buildGraphics(BoardMetrics met, FontRenderContext frc, Font font) {
		ArrayList<Object> msg = getMessage(met);
		TextLayout space = new TextLayout(" ", font, frc);
		double gap = space.getAdvance();
		double textHeight = space.getAscent() + space.getDescent();
		height = textHeight;
		partX = new double[msg.size()];
		double x = 0;
		for (int ct = 0; ct < msg.size(); ct++) {
			Object part = msg.get(ct);
			boolean sep = ct == msg.size() - 1 && !last;
			if (ct > 0 && !sep) {
				x += gap;
			}
			partX[ct] = x;
			if (part instanceof BoardItem) {
				x += met.getMoveXSize();
				height = Math.max(height, met.getMoveYSize());
			} else {
				String s = (String) part;
				if (s.length() > 0) {
					x += new TextLayout(s, font, frc).getAdvance();
				}
			}
		}
		if (!last) {
			x += 2 * gap;
		}
		width = x;
		baseline = (height - textHeight) / 2 + space.getAscent();
	}

	/** Return the width after buildGraphics. */
	public double getWidth() {
		return width;
	}

	/** Return the height after buildGraphics. */
	public double getHeight() {
		return height;
	}

	/**
	 * Paint the view.
	 * 
	 * @param mc media context.
	 * @param g graphics to use, null for the graphics of the context.
	 * @param met metrics painting the stones.
	 * @param x left edge.
	 * @param y top edge.
	 * @param selected selected objects shown as selected, may be null.
	 * @param font font of the text.
	 */
	public void paint(MediaContext mc, Graphics2D g, BoardMetrics met, double x, double y,
			Set<BoardObject> selected, FontInfo font) {
		if (g == null) {
			g = mc.getGraphics2D();
		}
		ArrayList<Object> msg = getMessage(met);
		for (int ct = 0; ct < msg.size(); ct++) {
			Object part = msg.get(ct);
			double px = x + partX[ct];
			if (part instanceof BoardItem) {
				met.paintItem((BoardItem) part, diagram.getNumberOffset(), selected, mc,
						px + met.getMoveXSize() / 2, y + height / 2);
			} else {
				mc.setPaintPhase(64);
				mc.setFont(font);
				g.setColor(Color.black);
				mc.printAligned(px, y + baseline, 0, -1, (String) part, 0);
			}
		}
	}
}
