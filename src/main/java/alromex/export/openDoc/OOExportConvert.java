package alromex.export.openDoc;

import alromex.export.PathGraphics;

import java.awt.print.PageFormat;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an OpenDocument text: paragraphs of game info and comments, and the
 * diagrams as embedded drawings. Also writes the content of such a drawing
 * (see {@link #drawingContent(String)}).
 */
public class OOExportConvert extends OOBase {

	/** OO_WRITE or OO_DRAW. */
	private int docType;

	/** Page layout (automatic style of styles.xml). */
	private String pageLayout = "";

	/** Master page using the page layout. */
	private String masterStyles = "";

	/** Output stream of the document. */
	private OutputStream out;

	/**
	 * Template of a drawing's content.xml. The first %s takes the automatic styles and the second
	 * the page shapes. Any other percent sign in the template would break String.format.
	 */
	private static final String DRAWING_CONTENT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<office:document-content xmlns:office=\"urn:oasis:names:tc:opendocument:xmlns:office:1.0\""
			+ " xmlns:style=\"urn:oasis:names:tc:opendocument:xmlns:style:1.0\""
			+ " xmlns:text=\"urn:oasis:names:tc:opendocument:xmlns:text:1.0\""
			+ " xmlns:draw=\"urn:oasis:names:tc:opendocument:xmlns:drawing:1.0\""
			+ " xmlns:fo=\"urn:oasis:names:tc:opendocument:xmlns:xsl-fo-compatible:1.0\""
			+ " xmlns:svg=\"urn:oasis:names:tc:opendocument:xmlns:svg-compatible:1.0\" office:version=\"1.2\">\n"
			+ "<office:automatic-styles>\n%s</office:automatic-styles>\n"
			+ "<office:body><office:drawing><draw:page draw:name=\"page1\">\n%s</draw:page></office:drawing></office:body>\n"
			+ "</office:document-content>\n";

	/**
	 * Creates the writer.
	 * 
	 * @param docType OO_WRITE or OO_DRAW
	 * @param org OO_ZIP or OO_XML
	 * @param out output stream of the document
	 */
	public OOExportConvert(int docType, int org, OutputStream out) {
		super(org, out);
		this.docType = docType;
		// Kept here so that endWrite can close the stream after the package is written.
		this.out = out;
	}

	/**
	 * Start the document: page size and margins from the page format.
	 * 
	 * @param conf export configuration
	 * @param pf page format
	 */
	public void startWrite(OODocConfiguration conf, PageFormat pf) {
		double w = pf.getWidth();
		double h = pf.getHeight();
		double left = pf.getImageableX();
		double top = pf.getImageableY();
		// Margins are derived from the imageable area. Example: height 842 with imageable y 72 and
		// height 698 gives a bottom margin of 72pt. A square page counts as portrait.
		pageLayout = "<style:page-layout style:name=\"alromex_page\"><style:page-layout-properties"
				+ " fo:page-width=\"" + pt(w) + "\" fo:page-height=\"" + pt(h) + "\" style:print-orientation=\""
				+ (w > h ? "landscape" : "portrait") + "\" fo:margin-top=\"" + pt(top) + "\" fo:margin-bottom=\""
				+ pt(h - top - pf.getImageableHeight()) + "\" fo:margin-left=\"" + pt(left) + "\" fo:margin-right=\""
				+ pt(w - left - pf.getImageableWidth()) + "\"/></style:page-layout>\n";
		// The master page finds its layout by the name alromex_page, so both names must match.
		masterStyles = "<office:master-styles><style:master-page style:name=\"Standard\""
				+ " style:page-layout-name=\"alromex_page\"/></office:master-styles>\n";
	}

	/** End the document: write the package and close the stream. */
	public void endWrite() throws IOException {
		// Every type other than OO_DRAW is written as a text document. The package must be
		// finished before the stream is closed.
		endDoc(docType == OO_DRAW ? MIMETYPE_DRAW : MIMETYPE_WRITE, "", pageLayout, masterStyles);
		out.close();
	}

	/** Return a length in points as ODF attribute value. */
	static String pt(double v) {
		return PathGraphics.num(v) + "pt";
	}

	/**
	 * Write one paragraph.
	 * 
	 * @param xml encoded paragraph content
	 * @param style paragraph style name, null for the default style
	 */
	public void write_text_raw(String xml, String style) {
		// The xml is inserted unescaped, so it must already be encoded, e.g. by encodeString.
		drawStream.print("<text:p text:style-name=\"" + (style != null ? style : "Standard") + "\">" + xml
				+ "</text:p>\n");
	}

	/**
	 * Encode plain text as paragraph content: XML escapes, tabs and runs of
	 * spaces as ODF elements. Line feeds are kept; they separate paragraphs.
	 */
	public String encodeString(String s) {
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int ct = 0; ct < s.length(); ct++) {
			char c = s.charAt(ct);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\t':
				sb.append("<text:tab/>");
				break;
			// ODF collapses runs of spaces. Inside a line the first space stays literal and the
			// rest go into text:s. At a line start the whole run goes into text:s. Example: "a
			// b" gives "a", a space, a count of 2, then "b". Either way ct ends past the run.
			case ' ':
				int n = 1;
				while (ct + n < s.length() && s.charAt(ct + n) == ' ') {
					n++;
				}
				boolean lineStart = ct == 0 || s.charAt(ct - 1) == '\n';
				if (!lineStart) {
					sb.append(' ');
					n--;
				}
				if (n > 0) {
					sb.append("<text:s text:c=\"").append(n).append("\"/>");
				}
				ct += lineStart ? n - 1 : n;
				break;
			default:
				// Other control characters, including carriage returns, are dropped because XML
				// does not allow them.
				if (c >= ' ' || c == '\n') {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}

	/** Return a bookmark element for the start of the next paragraph. */
	public String bookmarkText(String name) {
		return "<text:bookmark text:name=\"" + name.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;")
				+ "\"/>";
	}

	/**
	 * Embed a document and write a paragraph showing it.
	 * 
	 * @param mime media type of the embedded document
	 * @param xml content.xml of the embedded document
	 * @param w width in points
	 * @param h height in points
	 */
	public void embedDocumentLinkParagraph(String mime, String xml, double w, double h) {
		String name = embedDocument(mime, xml);
		String frameStyle = styleRefGraphic("draw", false, false, true);
		String paraStyle = styleRefParagraph("text", 0.5f, true);
		drawStream.print("<text:p " + paraStyle + "><draw:frame " + frameStyle + "draw:name=\"" + name
				+ "\" text:anchor-type=\"as-char\" svg:width=\"" + pt(w) + "\" svg:height=\"" + pt(h)
				+ "\" draw:z-index=\"0\"><draw:object xlink:href=\"./" + name
				+ "\" xlink:type=\"simple\" xlink:show=\"embed\" xlink:actuate=\"onLoad\"/></draw:frame></text:p>\n");
	}

	/**
	 * Return the content.xml of a drawing: its shapes and the automatic styles
	 * collected by this writer.
	 * 
	 * @param shapes draw elements of the page
	 */
	public String drawingContent(String shapes) {
		// Styles are read only here, so every style the shapes refer to must be registered before
		// this call. A percent sign in the shapes is inserted as it is.
		return String.format((java.util.Locale) null, DRAWING_CONTENT, getAutoStyleString(), shapes);
	}
}
