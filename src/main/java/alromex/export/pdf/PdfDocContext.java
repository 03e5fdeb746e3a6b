package alromex.export.pdf;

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
 * Export graphics in PDF document mode.
 * 
 */
public class PdfDocContext extends PrintContext {

	/** Configuration of this export. */
	private PdfDocConfiguration	conf;

	/** Place a diagram reference in the writing stream when this is true. */
	private transient boolean	makeRef;

	/** Output descriptor to write the document */
	protected PdfExportConvert	conv;

	/** Number of reference if embedded. */
	private int					refNro;

	/**
	 * Creates a new PdfDocContext and saves a reference to the configuration.
	 * 
	 * @param c
	 *            configuration
	 */
	PdfDocContext(PdfDocConfiguration c) {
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
		return PdfDocGeneration.getPdfDocGeneration();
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

	protected String writeGraphicsEmbed(MediaContext mc, String defTitle, String rid, int rNro, Diagram d, BoardItem item)
			throws IOException {

		MediaConfiguration mediaConf = mc.getConfiguration();
		PdfMediaContext pdfmc = new PdfMediaContext(mediaConf);

		// Output of the embed context is captured between pushStream and popStream and returned as
		// a string. The two calls must stay paired.
		conv.pushStream();

		PdfPathGraphics gg = new PdfPathGraphics(conv, pdfmc);
		pdfmc.startEmbed(conv, gg);

		BoardMetrics metrics = diagramMetrics.get(d);

		pdfmc.outputBoard(d, metrics, item);

		return conv.popStream();
	}

	protected String writeGraphics(MediaContext mc, String defTitle, String rid, int rNro, GuiDiagram d, BoardItem item)
			throws IOException {

		ByteArrayOutputStream out = new ByteArrayOutputStream(10000);

		mc.setOption("insideOOWrites", Boolean.TRUE);
		Rectangle2D rect = printDiagram(mc, out, d, item);

		out.flush();
		out.close();

		String title = ""; //$NON-NLS-1$
		// A title is only worked out for whole diagrams; it falls back to defTitle when the range
		// title is empty.
		if (item == null) {
			title = SgfText.mergeDiagramRangeTitle(d);
			if (title == null || title.length() == 0) {
				title = defTitle;
			}
		}

		String gtxt = out.toString("UTF-8"); //$NON-NLS-1$
		conv.embedDocumentLinkParagraph("application/vnd.oasis.opendocument.graphics", gtxt, rect.getWidth(), rect.getHeight());

		return null;
	}

	protected void writeString(String txt) throws IOException {
		// This goes through write_text, while outputText uses writeStringRaw because its pieces
		// are already encoded.
		conv.write_text(txt);
	}

	protected void writeStringRaw(String txt) throws IOException {
		conv.write_text_raw(txt);
	}

	private void checkDiagramReference(Diagram d, String preDstr, String postStr) throws IOException {
		// A title is written only when d differs from a non-null lastDiagram. lastDiagram is
		// updated even when nothing is written, so each diagram change prints at most one title.
		if (d != null && lastDiagram != d) {

			String title = SgfText.mergeDiagramRangeTitle(d);
			if (lastDiagram != null && lastDiagram != d) {
				if (title != null && title.length() > 0) {
					writeString(preDstr + "(" + title + ")" + postStr); //$NON-NLS-1$  //$NON-NLS-2$
				}
			}
			lastDiagram = d;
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
	 */
	protected void outputText(MediaContext mc, Diagram d, String key, String value, BoardObject bobj) throws IOException {

		StringBuilder paragraph = new StringBuilder();
		String keyName = getValueText(key);

		// Blank or whitespace-only values write nothing and leave makeRef set for the next value.
		if (value != null && value.trim().length() > 0) {
			if (makeRef && bobj != null) {
				BoardMetrics metrics = null;
				if (d != null) {
					metrics = diagramMetrics.get(d);
				}
				if (metrics != null) {
					if (conf.isGraphicReferences()) {
						BoardItem bi = d.findBoardObject(bobj);
						if (bi != null) {
							// Incremented before use, so the first embedded reference is number 1.
							refNro++;
							// Newlines are removed from the embed because the loop below splits
							// paragraphs on them.
							String em = writeGraphicsEmbed(mc, "", "r", refNro, d, bi);
							// Limit the embed string to one line.
							paragraph.append(em.replaceAll("\n", " "));
							makeRef = false;
						}
					}

					// The text reference is used when graphic references are off or the object is
					// not in the diagram.
					if (makeRef) {
						String ref = metrics.getReferenceString(bobj, true);
						paragraph.append(conv.encodeString(ref));

						checkDiagramReference(d, " ", "");
						paragraph.append(":  "); //$NON-NLS-1$
						makeRef = false;
					}
				}
			}

			if (keyName != null && keyName.length() > 0) {

				paragraph.append(conv.encodeString(keyName));

				checkDiagramReference(d, " ", ""); //$NON-NLS-1$ //$NON-NLS-2$
				if (value != null && value.length() > 0) {
					paragraph.append(":  "); //$NON-NLS-1$
				}
			}

			checkDiagramReference(d, " ", " "); //$NON-NLS-1$ //$NON-NLS-2$
			if (value != null && value.length() > 0) {
				paragraph.append(conv.encodeString(value));
			}

			// Each newline ends a paragraph, and empty lines are dropped. Example: "a\n\nb" writes
			// "a" and "b", while "a\n" writes "a" and then an empty string.
			for (;;) {
				int inx = paragraph.indexOf("\n");
				if (inx < 0) {
					writeStringRaw(paragraph.toString());
					paragraph.setLength(0);
					break;
				}

				if (inx > 0) {
					writeStringRaw(paragraph.substring(0, inx));
				}
				paragraph.delete(0, inx + 1);
			}
		}
	}

	protected void outputText(MediaContext mc, Diagram d, SortedMap<String, String> val, BoardObject bobj) throws IOException {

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
				outputText(mc, d, key, value, bobj);
			}
		}
	}

	protected void outputComment(MediaContext mc, Diagram d, TextComment txt, BoardObject bobj) throws IOException {
		// Long values are written before text values.
		outputText(mc, d, txt.getValue().getLongValues(), bobj);
		outputText(mc, d, txt.getValue().getTextValues(), bobj);
	}

	/**
	 * Process all nodes and create output for them.
	 * 
	 * @param mc
	 *            interfaces to production
	 */
	@Override
	protected void iterate(MediaContext mc) throws FileNotFoundException, IOException {

		pages.clear();
		areas.clear();
		boDiagrams.clear();

		// Starting cleared means no text gets a reference until a node with comments sets it.
		makeRef = false;
		for (int ct = 0; ct < nodes.size(); ct++) {
			NodeComments nc = nodeContent.get(nodes.get(ct));
			if (nc != null) {
				GuiDiagram d = nc.getDiagram();
				ArrayList<TextComment> cmt = nc.getComments();

				if (d != null) {
					// With lastDiagram set to the node's diagram, comments on that diagram get no
					// title, while comments on another diagram get one.
					lastDiagram = d;
				}

				if (cmt != null) {
					BoardObject bobj = nc.getReadingReference();
					for (int cc = 0; cc < cmt.size(); cc++) {
						TextComment txt = cmt.get(cc);
						Diagram diag = txt.getDiagram();
						if (txt.getValue() instanceof ValueInfo) {
							outputComment(mc, diag, txt, bobj);
						}
					}
				}

				if (d != null) {
					// Incremented before formatting, so the first diagram is titled with 1.
					diagramNro++;
					String title = MessageFormat.format(Utilities.getSgfString("TEXT_DIAGRAM_TITLE"), diagramNro); //$NON-NLS-1$

					writeGraphics(mc, title, "", diagramNro, d, null);
				}

				if (cmt != null) {
					// Only comments written after the diagram can get a reference prefix, and only
					// the first of them does.
					makeRef = true;
					BoardObject bobj = nc.getReadingReference();

					for (int cc = 0; cc < cmt.size(); cc++) {
						TextComment txt = cmt.get(cc);
						Diagram diag = txt.getDiagram();
						if (!(txt.getValue() instanceof ValueInfo)) {
							outputComment(mc, diag, txt, bobj);
						}
					}
				}

			}
		}
	}

	/**
	 * Write the whole document with one call.
	 * <p>
	 * Returns NO_SUCH_PAGE if the page is out of range and PAGE_EXISTS otherwise. IO exceptions
	 * are logged.
	 * 
	 * @param pnro
	 *            page number
	 * 
	 * @return page status_flag
	 */
	@Override
	public int printPage(ExportJob job, MediaContext mc, PageFormat pageFormat, int pnro) throws PrinterException {

		// Any page index of 1 or more is reported as missing.
		if (pnro >= getPageCount(pageFormat)) {
			return Printable.NO_SUCH_PAGE;
		}

		File file = job.getFile();
		try (FileOutputStream fos = new FileOutputStream(file)) {
			conv = new PdfExportConvert(0, 0, fos);
			conv.startWrite(conf, pageFormat);

			// Counters are reset on each run, so every document numbers diagrams and references
			// from 1.
			diagramNro = 0;
			refNro = 0;
			iterate(mc);

			conv.endWrite();
		} catch (IOException e) {
			// IO failures are logged, then rethrown as a PrinterException that keeps the cause.
			// The file stream is closed either way.
			SGFUtil.logInternal("", e); //$NON-NLS-1$
			PrinterException pe = new PrinterException(e.getLocalizedMessage());
			pe.initCause(e);
			throw pe;
		}

		return Printable.PAGE_EXISTS;
	}
}
