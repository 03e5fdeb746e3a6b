/*
 * Writes a game of four moves, with player names and a comment containing markup characters,
 * through ExportJob into a temporary .odt file, then reads the package back two ways. A
 * ZipInputStream sees the entries in file order, for the mimetype check, and a ZipFile opens
 * content.xml, styles.xml and the embedded drawing by name. The single draw:object in content.xml
 * points at the board drawing, where the stones are told from the smaller ellipses by their width.
 */
package alromex.export.openDoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import alromex.gui.print.ExportJob;
import alromex.sgf.SGFFile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Exports a small game (4 stones, game info, a comment) to an OpenDocument
 * text through the export job and reads the package back.
 */
public class OODocExportTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Namespace URI of the draw elements; lookups use getElementsByTagNameNS, so the prefix used
	 * in the file does not matter.
	 */
	private static final String DRAW = "urn:oasis:names:tc:opendocument:xmlns:drawing:1.0";

	/**
	 * Parses one package entry by name; the factory must be namespace aware, or the NS lookups
	 * below would find no elements.
	 */
	private static Document parse(ZipFile zip, String name) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		try (InputStream in = zip.getInputStream(zip.getEntry(name))) {
			return f.newDocumentBuilder().parse(in);
		}
	}

	@Test
	public void exportSmallGame() throws Exception {
		String sgf = "(;GM[1]FF[4]SZ[9]PB[Black Stone]PW[White Snow]"
				+ ";B[cc]C[Quiet <move> & more];W[gg];B[cg];W[gc])";
		SGFFile sgfFile = new SGFFile();
		sgfFile.readFile(new ByteArrayInputStream(sgf.getBytes(StandardCharsets.UTF_8)));
		File file = tmp.newFile("game.odt");
		OODocConfiguration conf = new OODocConfiguration();
		ExportJob job = new ExportJob(file, conf.createContext(), conf.createMediaContext());
		job.addGame(sgfFile.getGame(0));
		job.run();

		// The mimetype entry has to be the first entry and stored uncompressed, so its text sits
		// readable at the start of the archive; only a ZipInputStream shows the order of entries.
		try (ZipInputStream zin = new ZipInputStream(new FileInputStream(file))) {
			ZipEntry first = zin.getNextEntry();
			assertEquals("mimetype", first.getName());
			assertEquals(ZipEntry.STORED, first.getMethod());
			assertEquals("application/vnd.oasis.opendocument.text",
					new String(zin.readAllBytes(), StandardCharsets.US_ASCII));
		}
		try (ZipFile zip = new ZipFile(file)) {
			Document content = parse(zip, "content.xml");
			// getTextContent joins all text nodes after XML unescaping, so the comment's < and &
			// must come back exactly as written in the SGF.
			String text = content.getDocumentElement().getTextContent();
			assertTrue(text, text.contains("Black Stone"));
			assertTrue(text, text.contains("White Snow"));
			assertTrue(text, text.contains("Quiet <move> & more"));
			// styles.xml only has to exist and be well-formed; parse throws otherwise.
			parse(zip, "styles.xml");

			NodeList objects = content.getElementsByTagNameNS(DRAW, "object");
			assertEquals(1, objects.getLength());
			// substring(2) drops the first two characters of the href, taken to be "./", which
			// leaves the folder whose content.xml holds the board drawing.
			String href = ((Element) objects.item(0)).getAttributeNS("http://www.w3.org/1999/xlink", "href");
			Document drawing = parse(zip, href.substring(2) + "/content.xml");
			// Stones are the large ellipses (hoshi are small); a white stone may be filled and outlined
			NodeList ellipses = drawing.getElementsByTagNameNS(DRAW, "ellipse");
			// First pass finds the widest ellipse; in the second, an ellipse counts as a stone
			// when wider than 80% of it, e.g. stones of width 5 against hoshi of width 1 give a
			// threshold of 4.
			double max = 0;
			for (int ct = 0; ct < ellipses.getLength(); ct++) {
				max = Math.max(max, width((Element) ellipses.item(ct)));
			}
			// Keyed by position, so a white stone drawn as two ellipses at the same x,y counts
			// once; four moves give four keys.
			HashSet<String> stones = new HashSet<String>();
			for (int ct = 0; ct < ellipses.getLength(); ct++) {
				Element e = (Element) ellipses.item(ct);
				if (width(e) > 0.8 * max) {
					stones.add(e.getAttribute("svg:x") + "," + e.getAttribute("svg:y"));
				}
			}
			assertEquals(4, stones.size());
		}
	}

	/**
	 * Parses an svg:width by dropping its last two characters, so the value must end in a
	 * two-letter unit.
	 */
	private static double width(Element e) {
		String w = e.getAttribute("svg:width");
		return Double.parseDouble(w.substring(0, w.length() - 2));
	}
}
