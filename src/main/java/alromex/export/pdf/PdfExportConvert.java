package alromex.export.pdf;

import alromex.export.ExportConvert;
import alromex.export.PathGraphics;

import java.awt.Color;
import java.awt.print.PageFormat;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Stack;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * Writes a PDF document: paragraphs and graphic blocks flow down the
 * printable area of the pages, a new page starting when one is full. Text is
 * set in the standard Type1 font Helvetica (WinAnsi encoding). Graphics are
 * PDF content operators in y-down coordinates of their own block (see
 * {@link PdfPathGraphics}); inside encoded text a graphic is marked as
 * {@link #GRAPHIC_START} "w h" {@link #GRAPHIC_OPS} operators
 * {@link #GRAPHIC_END}. At the end the pages, fonts, cross-reference table
 * and trailer are written.
 */
public class PdfExportConvert extends ExportConvert {

	/** Marks the start of an inline graphic in encoded text. */
	static final char GRAPHIC_START = '\u0001';

	/** Separates the size of an inline graphic from its operators. */
	static final char GRAPHIC_OPS = '\u0002';

	/** Marks the end of an inline graphic. */
	static final char GRAPHIC_END = '\u0003';

	/** Size of the text font in points. */
	static final float FONT_SIZE = 10f;

	/** Widths of Helvetica characters 32 to 126, in 1/1000 of the size. */
	private static final short[] WIDTHS = { 278, 278, 355, 556, 556, 889, 667, 191, 333, 333, 389, 584, 278, 333,
			278, 278, 556, 556, 556, 556, 556, 556, 556, 556, 556, 556, 278, 278, 584, 584, 584, 556, 1015, 667, 667,
			722, 722, 667, 611, 778, 722, 278, 500, 667, 556, 833, 722, 778, 667, 778, 722, 667, 611, 722, 667, 944,
			667, 667, 611, 278, 278, 278, 469, 556, 333, 556, 556, 500, 556, 556, 278, 556, 556, 222, 222, 500, 222,
			833, 556, 556, 556, 556, 333, 500, 278, 556, 500, 722, 500, 500, 500, 334, 260, 334, 584 };

	/** Characters of WinAnsi codes 128 to 159. */
	private static final String WIN_ANSI_128 = "\u20ac\u0000\u201a\u0192\u201e\u2026\u2020\u2021\u02c6\u2030\u0160"
			+ "\u2039\u0152\u0000\u017d\u0000\u0000\u2018\u2019\u201c\u201d\u2022\u2013\u2014\u02dc\u2122\u0161"
			+ "\u203a\u0153\u0000\u017e\u0178";

	/** Document stream. */
	private OutputStream out;

	/** Colour last written to the current stream, null if none. */
	private Color color;

	/** Streams of graphics being drawn. */
	private Stack<StringBuilder> streams = new Stack<StringBuilder>();

	/** Finished pages, content streams. */
	private ArrayList<String> pages = new ArrayList<String>();

	/** Content of the current page, null before the first output. */
	private StringBuilder page;

	private double pageWidth;
	private double pageHeight;
	private double left;
	private double top;
	private double width;
	private double bottom;

	/** Top of the next output, from the top of the page. */
	private double y;

	/**
	 * Creates the writer.
	 * 
	 * @param docType document type (only 0, a document)
	 * @param org file organization (only 0, a single file)
	 * @param out output stream of the document, null for a writer that only
	 *            collects graphics
	 */
	public PdfExportConvert(int docType, int org, OutputStream out) {
		this.out = out;
	}

	/**
	 * Start the document.
	 * 
	 * @param conf export configuration
	 * @param pf page size and printable area
	 */
	public void startWrite(PdfDocConfiguration conf, PageFormat pf) {
		pageWidth = pf.getWidth();
		pageHeight = pf.getHeight();
		left = pf.getImageableX();
		top = pf.getImageableY();
		width = pf.getImageableWidth();
		bottom = top + pf.getImageableHeight();
	}

	public void pushStream() {
		streams.push(new StringBuilder());
		color = null;
	}

	public String popStream() {
		color = null;
		return streams.pop().toString();
	}

	/** Return the stream graphics are written to. */
	StringBuilder getStream() {
		return streams.isEmpty() ? page : streams.peek();
	}

	/** Set the fill and stroke colour in the current stream, when it changed. */
	public void setColor(Color c) {
		if (c.equals(color)) {
			return;
		}
		color = c;
		String rgb = PathGraphics.num(c.getRed() / 255.0) + " " + PathGraphics.num(c.getGreen() / 255.0) + " "
				+ PathGraphics.num(c.getBlue() / 255.0);
		getStream().append(rgb).append(" rg ").append(rgb).append(" RG\n");
	}

	/** Return the width of a text in Helvetica, in 1/1000 of the font size. */
	static double textWidth(String s) {
		double w = 0;
		for (int ct = 0; ct < s.length(); ct++) {
			char c = s.charAt(ct);
			if (c > 126) {
				c = Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD).charAt(0);
			}
			w += c >= 32 && c <= 126 ? WIDTHS[c - 32] : 556;
		}
		return w;
	}

	/** Return a text as PDF string literal in WinAnsi encoding. */
	static String pdfString(String s) {
		StringBuilder sb = new StringBuilder(s.length() + 2).append('(');
		for (int ct = 0; ct < s.length(); ct++) {
			char c = s.charAt(ct);
			int b = c;
			if (c > 126 && (c < 160 || c > 255)) {
				int inx = WIN_ANSI_128.indexOf(c);
				b = inx >= 0 ? 128 + inx : '?';
			}
			if (b == '(' || b == ')' || b == '\\') {
				sb.append('\\').append((char) b);
			} else if (b < 32 || b > 126) {
				sb.append('\\').append(String.format("%03o", b));
			} else {
				sb.append((char) b);
			}
		}
		return sb.append(')').toString();
	}

	/** Encode plain text for write_text_raw: tabs become spaces, graphic marks are dropped. */
	public String encodeString(String s) {
		return s.replace('\t', ' ').replaceAll("[\u0001-\u0003]", "");
	}

	/** Write a paragraph of plain text. */
	public void write_text(String plain) {
		write_text_raw(encodeString(plain));
	}

	/** Start the next page. */
	private void newPage() {
		if (page != null) {
			pages.add(page.toString());
		}
		page = new StringBuilder();
		y = top;
	}

	/** Make room for a height, starting a page when it does not fit. */
	private void reserve(double h) {
		if (page == null || (y + h > bottom && y > top)) {
			newPage();
		}
	}

	/**
	 * Write a paragraph of encoded text, breaking it into lines. The text
	 * may hold inline graphics.
	 */
	public void write_text_raw(String encoded) {
		// Items of the lines: String words or graphics {w, h, ops}
		ArrayList<ArrayList<Object>> lines = new ArrayList<ArrayList<Object>>();
		ArrayList<Object> line = new ArrayList<Object>();
		double lineW = 0;
		double unit = FONT_SIZE / 1000.0;
		int pos = 0;
		while (pos < encoded.length()) {
			char c = encoded.charAt(pos);
			Object item;
			double w;
			if (c == GRAPHIC_START) {
				int opsInx = encoded.indexOf(GRAPHIC_OPS, pos);
				int end = encoded.indexOf(GRAPHIC_END, opsInx);
				String[] size = encoded.substring(pos + 1, opsInx).split(" ");
				// A small gap follows the graphic
				w = Double.parseDouble(size[0]) + 0.3 * FONT_SIZE;
				item = new Object[] { w, Double.parseDouble(size[1]), encoded.substring(opsInx + 1, end) };
				pos = end + 1;
			} else if (c == ' ') {
				pos++;
				if (!line.isEmpty()) {
					line.add(" ");
					lineW += textWidth(" ") * unit;
				}
				continue;
			} else {
				int end = pos;
				while (end < encoded.length() && encoded.charAt(end) != ' ' && encoded.charAt(end) != GRAPHIC_START) {
					end++;
				}
				String word = encoded.substring(pos, end);
				// A word longer than a line is broken
				while (word.length() > 1 && textWidth(word) * unit > width) {
					word = word.substring(0, word.length() - 1);
				}
				item = word;
				w = textWidth(word) * unit;
				pos += word.length();
			}
			if (lineW + w > width && !line.isEmpty()) {
				while (!line.isEmpty() && " ".equals(line.get(line.size() - 1))) {
					line.remove(line.size() - 1);
				}
				lines.add(line);
				line = new ArrayList<Object>();
				lineW = 0;
			}
			line.add(item);
			lineW += w;
		}
		lines.add(line);

		for (ArrayList<Object> l : lines) {
			double lineH = FONT_SIZE * 1.25;
			for (Object o : l) {
				if (o instanceof Object[]) {
					lineH = Math.max(lineH, (Double) ((Object[]) o)[1]);
				}
			}
			reserve(lineH);
			double baseline = y + (lineH + 0.7 * FONT_SIZE) / 2;
			double x = left;
			StringBuilder run = new StringBuilder();
			for (int ct = 0; ct <= l.size(); ct++) {
				Object o = ct < l.size() ? l.get(ct) : null;
				if (o instanceof String) {
					run.append(o);
					continue;
				}
				if (run.length() > 0) {
					page.append("BT /F1 ").append(PathGraphics.num(FONT_SIZE)).append(" Tf ")
							.append(PathGraphics.num(x)).append(' ').append(PathGraphics.num(pageHeight - baseline))
							.append(" Td ").append(pdfString(run.toString())).append(" Tj ET\n");
					x += textWidth(run.toString()) * unit;
					run.setLength(0);
				}
				if (o != null) {
					Object[] g = (Object[]) o;
					double gh = (Double) g[1];
					page.append("q 1 0 0 -1 ").append(PathGraphics.num(x)).append(' ')
							.append(PathGraphics.num(pageHeight - y - (lineH - gh) / 2)).append(" cm\n").append(g[2])
							.append("\nQ\n");
					x += (Double) g[0];
				}
			}
			y += lineH;
		}
		y += 0.4 * FONT_SIZE;
	}

	/**
	 * Place a graphic block in the text flow, scaled down to fit the
	 * printable area and centered.
	 * 
	 * @param mime not used
	 * @param content PDF operators drawing the block (y down from its top)
	 * @param w width in points
	 * @param h height in points
	 */
	public void embedDocumentLinkParagraph(String mime, String content, double w, double h) {
		double s = Math.min(1, Math.min(width / w, (bottom - top) / h));
		reserve(h * s);
		page.append("q ").append(PathGraphics.num(s)).append(" 0 0 ").append(PathGraphics.num(-s)).append(' ')
				.append(PathGraphics.num(left + (width - w * s) / 2)).append(' ')
				.append(PathGraphics.num(pageHeight - y)).append(" cm\n").append(content).append("\nQ\n");
		y += h * s + 0.5 * FONT_SIZE;
	}

	/**
	 * Write the document: pages, fonts, cross-reference table and trailer,
	 * then close the stream.
	 */
	public void endWrite() throws IOException {
		reserve(0);
		pages.add(page.toString());
		page = null;

		ByteArrayOutputStream doc = new ByteArrayOutputStream();
		ArrayList<Integer> offsets = new ArrayList<Integer>();
		write(doc, "%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
		StringBuilder kids = new StringBuilder();
		for (int ct = 0; ct < pages.size(); ct++) {
			kids.append(5 + 2 * ct).append(" 0 R ");
		}
		String[] head = { "<< /Type /Catalog /Pages 2 0 R >>",
				"<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " /MediaBox [0 0 "
						+ PathGraphics.num(pageWidth) + " " + PathGraphics.num(pageHeight) + "] >>",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica-Bold /Encoding /WinAnsiEncoding >>" };
		for (String obj : head) {
			offsets.add(doc.size());
			write(doc, offsets.size() + " 0 obj\n" + obj + "\nendobj\n");
		}
		for (String content : pages) {
			offsets.add(doc.size());
			write(doc, offsets.size() + " 0 obj\n<< /Type /Page /Parent 2 0 R /Resources << /Font << /F1 3 0 R"
					+ " /F2 4 0 R >> >> /Contents " + (offsets.size() + 1) + " 0 R >>\nendobj\n");
			ByteArrayOutputStream zip = new ByteArrayOutputStream();
			DeflaterOutputStream def = new DeflaterOutputStream(zip, new Deflater(Deflater.BEST_COMPRESSION));
			def.write(content.getBytes(StandardCharsets.ISO_8859_1));
			def.close();
			offsets.add(doc.size());
			write(doc, offsets.size() + " 0 obj\n<< /Length " + zip.size() + " /Filter /FlateDecode >>\nstream\n");
			zip.writeTo(doc);
			write(doc, "\nendstream\nendobj\n");
		}
		int xref = doc.size();
		StringBuilder sb = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
		for (int off : offsets) {
			sb.append(String.format((java.util.Locale) null, "%010d 00000 n \n", off));
		}
		sb.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
				.append(xref).append("\n%%EOF\n");
		write(doc, sb.toString());
		doc.writeTo(out);
		out.close();
	}

	private static void write(ByteArrayOutputStream doc, String s) {
		byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
		doc.write(b, 0, b.length);
	}
}
