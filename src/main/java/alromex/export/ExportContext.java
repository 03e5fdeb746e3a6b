package alromex.export;

import alromex.gui.Utilities;
import alromex.gui.print.ExportJob;
import alromex.gui.view.BoardMetrics;
import alromex.gui.view.GuiDiagram;
import alromex.gui.view.SgfText;
import alromex.sgf.Game;
import alromex.sgf.Node;
import alromex.sgf.view.Diagram;
import alromex.sgf.view.TextComment;

import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

/**
 * Collects the content of an output (nodes, their diagrams and comments)
 * in print order and produces the pages of one kind of output.
 */
public abstract class ExportContext {

	/** Running number of the diagrams output so far. */
	protected int diagramNro;

	/** Diagram the latest output text belongs to. */
	protected Diagram lastDiagram;

	/** Return the kind of output of this context. */
	public abstract ExportGeneration getGeneration();

	/**
	 * Add a node to the output, in print order. Only added nodes are output.
	 * 
	 * @param n node.
	 */
	public abstract void addNode(Node n);

	/**
	 * Add the diagram printed at a node.
	 * 
	 * @param g game of the node.
	 * @param n node the diagram is printed at.
	 * @param d diagram.
	 * @param met metrics laying out the diagram.
	 */
	public abstract void addDiagram(Game g, Node n, GuiDiagram d, BoardMetrics met);

	/**
	 * Add a comment, printed at its node.
	 * 
	 * @param g game of the comment.
	 * @param txt comment.
	 */
	public abstract void addComment(Game g, TextComment txt);

	/**
	 * Return the number of pages of the content.
	 * 
	 * @param pageFormat page size and printable area.
	 * @return page count.
	 */
	public abstract int getPageCount(PageFormat pageFormat);

	/**
	 * Output one page. A printable context draws the page on the graphics of
	 * the media context.
	 * 
	 * @param job export job (target file).
	 * @param mc media context.
	 * @param pageFormat page size and printable area.
	 * @param pnro page index, 0 based.
	 * @return Printable.PAGE_EXISTS or Printable.NO_SUCH_PAGE.
	 * @throws PrinterException when the output fails.
	 */
	public int printPage(ExportJob job, MediaContext mc, PageFormat pageFormat, int pnro) throws PrinterException {
		if (pnro >= getPageCount(pageFormat)) {
			return Printable.NO_SUCH_PAGE;
		}
		Graphics2D g = mc.getGraphics2D();
		if (this instanceof Printable && g != null) {
			return ((Printable) this).print(g, pageFormat, pnro);
		}
		return Printable.PAGE_EXISTS;
	}

	/**
	 * Return the localized label of a property.
	 * 
	 * @param key property id, e.g. "C".
	 * @return label, the id itself when there is no label; empty for an
	 *         empty id.
	 */
	protected String getValueText(String key) {
		if (key == null || key.length() == 0) {
			return "";
		}
		String txt = Utilities.getString("alromex/text/FormatText", "PROP_" + key);
		return txt != null ? txt : key;
	}

	/**
	 * Return the reference to a diagram when the output text moves to
	 * another diagram, and remember the diagram.
	 * 
	 * @param d diagram of the following text.
	 * @return "(title)", null when the diagram did not change or has no
	 *         title.
	 */
	protected String checkDiagramReference(Diagram d) {
		if (d == null || d == lastDiagram) {
			return null;
		}
		Diagram old = lastDiagram;
		lastDiagram = d;
		if (old == null) {
			return null;
		}
		String title = SgfText.mergeDiagramRangeTitle(d);
		if (title == null || title.length() == 0) {
			return null;
		}
		return "(" + title + ")";
	}
}
