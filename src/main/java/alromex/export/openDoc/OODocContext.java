package alromex.export.openDoc;

import alromex.export.ExportGeneration;
import alromex.export.MediaConfiguration;
import alromex.export.MediaContext;
import alromex.gui.Utilities;
import alromex.gui.print.ExportJob;
import alromex.gui.print.NodeComments;
import alromex.gui.print.PrintContext;
import alromex.gui.view.BoardMetrics;
import alromex.gui.view.GuiDiagram;
import alromex.gui.view.SgfText;
import alromex.sgf.BoardItem;
import alromex.sgf.BoardObject;
import alromex.sgf.Game;
import alromex.sgf.SGFSettings;
import alromex.sgf.SGFUtil;
import alromex.sgf.property.ValueInfo;
import alromex.sgf.view.Diagram;
import alromex.sgf.view.TextComment;

import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.SortedMap;

/**
 * Export graphics in OpenDocument text mode.
 * 
 */
public class OODocContext extends PrintContext {

	/** Configuration of this export. */
	private OODocConfiguration	conf;

	/** Output descriptor to write OpenOffice.org commands */
	protected OOExportConvert	conv;

	/** Place a diagram reference in the writing stream when this is true. */
	private transient boolean	makeRef;

	/** Hold a string in stream until some other string comes. */
	private String				queuedString;

	/**
	 * Creates a new OODocContext and saves a reference to the configuration.
	 * 
	 * @param c
	 *            configuration
	 */
	OODocContext(OODocConfiguration c) {
		// The configuration must not be null. It is read later for the graphic reference setting,
		// and startWrite receives it.
		assert c != null;
		this.conf = c;
	}

	/**
	 * The printing part uses one page.
	 */
	@Override
	public int getPageCount(PageFormat pageFormat) {
		// printPage writes the whole document in one call, so only page index 0 exists.
		return 1;
	}

	/**
	 * @return document writing info
	 */
	@Override
	public ExportGeneration getGeneration() {
		return OODocGeneration.getOODocGeneration();
	}

	/**
	 * Output the diagram using the export MediaContext.
	 * 
	 * @param mc
	 *            MediaContext to use
	 * @param out
	 *            OutputStream to use for this section.
	 * @param diag
	 *            Diagram to output
	 * @param item
	 *            if null all diagram is to be output, else only the application BoardObject.
	 */
	protected Rectangle2D printDiagram(MediaContext mc, OutputStream out, GuiDiagram diag, BoardItem item) throws IOException {
		int outputs = mc.getOutputOptions();
		BoardMetrics metrics = diagramMetrics.get(diag);

		// When bit 4 of the output options is set, the media context writes straight into out.
		// Otherwise any text it produced is copied into out after drawing.
		if ((outputs & 4) != 0) {
			mc.setStream(out);
		}

		Rectangle2D rect = mc.outputBoard(diag, metrics, item);

		// The text flag is read again after outputBoard, not taken from the saved options value.
		if ((outputs & 4) == 0 && (mc.getOutputOptions() & MediaContext.OUTPUT_TEXT) != 0) {
			out.write(mc.outputText().getBytes("UTF-8")); //$NON-NLS-1$
		}

		mc.deletePaint();
		return rect;
	}

	protected String writeGraphicsEmbed(MediaContext mc, String defTitle, String rid, Diagram d, BoardItem item) throws IOException {

		MediaConfiguration ooconf = mc.getConfiguration();
		OOMediaContext oomc = new OOMediaContext(ooconf);

		// Everything the embed context writes goes to the pushed stream and comes back from
		// popStream as a string instead of entering the document. The push and pop must stay
		// paired.
		conv.pushStream();

		OOPathGraphics gg = new OOPathGraphics(conv, oomc);
		oomc.startEmbed(conv, gg);

		BoardMetrics metrics = diagramMetrics.get(d);

		oomc.outputBoard(d, metrics, item);

		return conv.popStream();
	}

	protected String writeGraphics(MediaContext mc, String defTitle, GuiDiagram d, BoardItem item) throws IOException {

		ByteArrayOutputStream out = new ByteArrayOutputStream(10000);

		mc.setOption("insideOOWrites", Boolean.TRUE);
		Rectangle2D rect = printDiagram(mc, out, d, item);

		out.flush();
		out.close();

		String gtxt = out.toString("UTF-8"); //$NON-NLS-1$
		// The diagram becomes an embedded graphics document sized to the rectangle from
		// outputBoard. The method always returns null.
		conv.embedDocumentLinkParagraph("application/vnd.oasis.opendocument.graphics", gtxt, rect.getWidth(), rect.getHeight());

		return null;
	}

	protected void writeStringRaw(String txt, String style) throws IOException {

		// A null txt only flushes a pending bookmark. With nothing queued it writes nothing;
		// otherwise the bookmark is written with empty text.
		if (txt == null) {
			if (queuedString == null) {
				return;
			}
			txt = ""; //$NON-NLS-1$
		}

		// A queued bookmark is prefixed to the next text, so both land in the same paragraph.
		if (queuedString != null) {
			txt = queuedString + txt;
			queuedString = null;
		}

		conv.write_text_raw(txt, style);
	}

	protected void writeString(String txt) throws IOException {
		// Text is encoded here. Callers whose text is already encoded use writeStringRaw directly.
		writeStringRaw(conv.encodeString(txt), null);
	}

	protected void writeBookmark(String name) {
		// Only one bookmark is held, so a second call before any text replaces the first.
		queuedString = conv.bookmarkText(name);
	}

	/**
	 * Output a string reference to the supplied diagram if the diagram is not equal to the
	 * previous diagram.
	 * 
	 * @param d
	 *            Diagram to reference
	 * @param preDstr
	 *            String to write before reference
	 * @param postStr
	 *            String to write after reference
	 * @throws IOException
	 */
	protected void writeDiaRef(Diagram d, String preDstr, String postStr) throws IOException {

		String s = checkDiagramReference(d);
		if (s != null) {
			writeString(preDstr + s + postStr);
		}
	}

	/**
	 * Output one text value for a BoardItem.
	 * 
	 * @param d
	 *            Diagram
	 * @param key
	 *            property key
	 * @param value
	 *            text value
	 * @param bobj
	 *            BoardObject reference
	 * @param info
	 *            true for game info, false for comments
	 */
	protected void outputText(MediaContext mc, Diagram d, String key, String value, BoardObject bobj, boolean info)
			throws IOException {

		StringBuilder paragraph = new StringBuilder();
		String style = info ? "alromex_gameinfo" : "alromex_comment"; //$NON-NLS-1$ //$NON-NLS-2$
		String keyName = getValueText(key);

		// Blank or whitespace-only values write nothing and leave makeRef set, so the reference
		// moves to the next value that has text.
		if (value != null && value.trim().length() > 0) {
			// The reference prefix appears once per node. makeRef is set before the node's plain
			// comments and cleared after the first reference is written.
			if (makeRef && bobj != null) {
				BoardMetrics metrics = null;
				if (d != null) {
					metrics = diagramMetrics.get(d);
				}
				// Without a diagram or its metrics, no reference is written and makeRef stays set.
				if (metrics != null) {
					if (conf.isGraphicReferences()) {
						BoardItem bi = d.findBoardObject(bobj);
						if (bi != null) {
							// Newlines in the embed must go because the loop below turns each
							// newline into a paragraph break.
							String em = writeGraphicsEmbed(mc, "", "r", d, bi); //$NON-NLS-1$ //$NON-NLS-2$
							// Limit the embed string to one line.
							paragraph.append(em.replaceAll("\n", " ")); //$NON-NLS-1$ //$NON-NLS-2$
							makeRef = false;
						}
					}

					// The text reference is used when graphic references are off or the object is
					// not found in the diagram.
					if (makeRef) {
						String ref = metrics.getReferenceString(bobj, true);
						paragraph.append(conv.encodeString(ref));

						writeDiaRef(d, " ", ""); //$NON-NLS-1$ //$NON-NLS-2$
						paragraph.append(":  "); //$NON-NLS-1$
						makeRef = false;
					}
				}
			}

			if (keyName != null && keyName.length() > 0) {

				paragraph.append(conv.encodeString(keyName));

				writeDiaRef(d, " ", ""); //$NON-NLS-1$ //$NON-NLS-2$
				if (value != null && value.length() > 0) {
					paragraph.append(":  "); //$NON-NLS-1$
				}
			}

			writeDiaRef(d, " ", " "); //$NON-NLS-1$ //$NON-NLS-2$
			if (value != null && value.length() > 0) {
				paragraph.append(conv.encodeString(value));
			}

			// Each newline ends a paragraph, and empty lines are dropped. Example: "a\n\nb" writes
			// "a" and "b", while "a\n" writes "a" and then an empty string.
			for (;;) {
				int inx = paragraph.indexOf("\n"); //$NON-NLS-1$
				if (inx < 0) {
					writeStringRaw(paragraph.toString(), style);
					paragraph.setLength(0);
					break;
				}

				if (inx > 0) {
					writeStringRaw(paragraph.substring(0, inx), style);
				}
				paragraph.delete(0, inx + 1);
			}
		}
	}

	protected void outputText(MediaContext mc, Diagram d, SortedMap<String, String> val, BoardObject bobj, boolean info)
			throws IOException {

		// Keys come in sorted order, and those in the no-print set are skipped.
		if (val != null && !val.isEmpty()) {
			SGFSettings set = SGFSettings.getSGFSettings();
			Iterator<String> iter = val.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				if (set.getNoPrintPropertySet().contains(key)) {
					continue;
				}
				String value = SgfText.getPropertyValue(key, val);
				outputText(mc, d, key, value, bobj, info);
			}
		}
	}

	protected void outputComment(MediaContext mc, Diagram d, TextComment txt, BoardObject bobj, boolean info) throws IOException {
		// Long values are written before text values.
		outputText(mc, d, txt.getValue().getLongValues(), bobj, info);
		outputText(mc, d, txt.getValue().getTextValues(), bobj, info);
	}

	/**
	 * Override games print.
	 */
	@Override
	protected void iterateGameChange(MediaContext mc, Game g, int gnro, NodeComments nc, Game gOld) throws IOException {

		if (g != null) {
			// The bookmark is queued and goes out with the next text written. A null game writes
			// nothing.
			writeBookmark("alromex_game" + gnro); //$NON-NLS-1$
		}
	}

	/**
	 * Process one node and create output for it.
	 * 
	 * @param mc
	 *            interfaces to production
	 * @param nc
	 *            node to process
	 */
	@Override
	protected void iterateNode(MediaContext mc, NodeComments nc) throws FileNotFoundException, IOException {

		GuiDiagram d = nc.getDiagram();
		ArrayList<TextComment> cmt = nc.getComments();

		if (d != null) {
			// The node's diagram becomes lastDiagram before any comment is written.
			lastDiagram = d;
		}

		// Game info comments come before the diagram and other comments after it.
		if (cmt != null) {
			BoardObject bobj = nc.getReadingReference();
			for (int cc = 0; cc < cmt.size(); cc++) {
				TextComment txt = cmt.get(cc);
				Diagram diag = txt.getDiagram();
				if (txt.getValue() instanceof ValueInfo) {
					outputComment(mc, diag, txt, bobj, true);
				}
			}
		}

		if (d != null) {
			String title = MessageFormat.format(Utilities.getSgfString("TEXT_DIAGRAM_TITLE"), diagramNro); //$NON-NLS-1$

			writeGraphics(mc, title, d, null);
		}

		if (cmt != null) {
			// Only comments written after the diagram can get a reference prefix.
			makeRef = true;
			BoardObject bobj = nc.getReadingReference();

			for (int cc = 0; cc < cmt.size(); cc++) {
				TextComment txt = cmt.get(cc);
				Diagram diag = txt.getDiagram();
				if (!(txt.getValue() instanceof ValueInfo)) {
					outputComment(mc, diag, txt, bobj, false);
				}
			}
		}
	}

	/**
	 * Write the whole document with one call.
	 * <p>
	 * Returns NO_SUCH_PAGE if the page is out of range and PAGE_EXISTS otherwise.
	 * 
	 * @param pnro
	 *            page number
	 * 
	 * @exception PrinterException
	 *                IO exceptions mapped to Printer exceptions
	 */
	@Override
	public int printPage(ExportJob job, MediaContext mc, PageFormat pageFormat, int pnro) throws PrinterException {

		// Any page index of 1 or more is reported as missing.
		if (pnro >= getPageCount(pageFormat)) {
			return Printable.NO_SUCH_PAGE;
		}

		File file = job.getFile();
		try (FileOutputStream fos = new FileOutputStream(file)) {
			conv = new OOExportConvert(OOBase.OO_WRITE, OOBase.OO_ZIP, fos);
			conv.startWrite(conf, pageFormat);

			// Starting cleared means no text gets a reference until a node with comments sets it.
			makeRef = false;
			iterate(mc);
			// This flushes a bookmark still queued when no text followed the last game.
			writeStringRaw(null, null);

			conv.endWrite();

		} catch (IOException e) {
			// IO failures are logged, then rethrown as a PrinterException that keeps the cause.
			SGFUtil.logInternal("", e); //$NON-NLS-1$
			PrinterException pe = new PrinterException(e.getLocalizedMessage());
			pe.initCause(e);
			throw pe;
		}

		return Printable.PAGE_EXISTS;
	}
}
