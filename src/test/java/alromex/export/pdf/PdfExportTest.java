/*
 * Runs ExportJob with the PDF configuration on SGF text and checks three things: a directory as
 * target makes run throw PrinterException, PdfPathGraphics writes its own fill colour again after
 * a child graphics changed it, and a long export yields a PDF whose cross-reference offsets, page
 * count and decoded text are right. The long test reads the file as ISO-8859-1, so each byte is
 * one char and string offsets equal byte offsets.
 */
package alromex.export.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import alromex.gui.print.ExportJob;
import alromex.sgf.SGFFile;

import java.io.ByteArrayInputStream;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.print.PrinterException;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.InflaterInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Exports a small game whose comment is longer than a page to PDF and checks
 * the file structure, the page count and the text.
 */
public class PdfExportTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Parses the SGF from UTF-8 bytes and queues its first game; the caller decides when to run
	 * the job.
	 */
	private static ExportJob job(File file, String sgf) throws Exception {
		SGFFile sgfFile = new SGFFile();
		sgfFile.readFile(new ByteArrayInputStream(sgf.getBytes(StandardCharsets.UTF_8)));
		PdfDocConfiguration conf = new PdfDocConfiguration();
		ExportJob job = new ExportJob(file, conf.createContext(), conf.createMediaContext());
		job.addGame(sgfFile.getGame(0));
		return job;
	}

	/** A file that cannot be written is reported to the caller. */
	@Test(expected = PrinterException.class)
	public void unwritableFileFails() throws Exception {
		// newFolder returns an existing directory, which cannot be opened as a file for writing.
		job(tmp.newFolder(), "(;GM[1]FF[4]SZ[9];B[cc])").run();
	}

	/** A shape drawn after a child graphics used another colour is drawn in its own colour. */
	@Test
	public void colourWrittenAgainAfterChildGraphics() {
		// Operators drawn between pushStream and popStream are collected and returned as one
		// string.
		PdfExportConvert conv = new PdfExportConvert(0, 0, null);
		conv.pushStream();
		PdfPathGraphics g = new PdfPathGraphics(conv, null);
		g.setColor(Color.red);
		g.fillRect(0, 0, 1, 1);
		Graphics2D child = (Graphics2D) g.create();
		child.setColor(Color.blue);
		child.fillRect(0, 0, 1, 1);
		g.fillRect(0, 0, 1, 1);
		String ops = conv.popStream();
		// "rg" sets the fill colour as r g b, so red is "1 0 0 rg" and blue "0 0 1 rg"; the last
		// red must come after the last blue, showing the third fillRect set its colour again after
		// the child drew blue.
		assertTrue(ops, ops.lastIndexOf("1 0 0 rg") > ops.lastIndexOf("0 0 1 rg"));
	}

	@Test
	public void exportLongComment() throws Exception {
		StringBuilder comment = new StringBuilder();
		// Each sentence is about 34 characters, so 300 give some 10,000; the page count is checked
		// to be above one, and the parentheses test escaping in PDF strings.
		for (int ct = 0; ct < 300; ct++) {
			comment.append("Sentence ").append(ct).append(" of the (long) comment. ");
		}
		String sgf = "(;GM[1]FF[4]SZ[9]PB[Black Stone]PW[White Snow]" + ";B[cc]C[" + comment.toString().trim()
				+ "];W[gg];B[cg];W[gc])";
		File file = tmp.newFile("game.pdf");
		job(file, sgf).run();

		byte[] pdf = Files.readAllBytes(file.toPath());
		String doc = new String(pdf, StandardCharsets.ISO_8859_1);
		assertTrue(doc.startsWith("%PDF-1.4"));
		assertTrue(doc.endsWith("%%EOF\n"));
		// Cross-reference table: each entry points at its object
		Matcher m = Pattern.compile("startxref\n(\\d+)\n").matcher(doc);
		assertTrue(m.find());
		int xref = Integer.parseInt(m.group(1));
		// The section starts "xref\n0 N", so head[1] is "0 N" and size is N, the object count
		// including free object 0.
		assertTrue(doc.startsWith("xref\n0 ", xref));
		String[] head = doc.substring(xref).split("\n");
		int size = Integer.parseInt(head[1].split(" ")[1]);
		for (int obj = 1; obj < size; obj++) {
			int off = Integer.parseInt(head[2 + obj].substring(0, 10));
			assertTrue("object " + obj, doc.startsWith(obj + " 0 obj\n", off));
		}
		m = Pattern.compile("/Type /Pages /Kids \\[[^]]*\\] /Count (\\d+)").matcher(doc);
		assertTrue(m.find());
		assertTrue(Integer.parseInt(m.group(1)) > 1);

		// Text of the content streams
		StringBuilder text = new StringBuilder();
		// /Length gives the byte count of the deflated data right after "stream\n"; inflating
		// exactly that slice yields the page operators.
		m = Pattern.compile("/Length (\\d+) /Filter /FlateDecode >>\nstream\n").matcher(doc);
		while (m.find()) {
			InflaterInputStream in = new InflaterInputStream(
					new ByteArrayInputStream(pdf, m.end(), Integer.parseInt(m.group(1))));
			String ops = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
			// Matches literal strings shown by Tj, allowing backslash escapes such as \( inside;
			// replaceAll then removes the backslashes, so "(long)" comes back with its
			// parentheses.
			Matcher tj = Pattern.compile("\\(((?:[^()\\\\]|\\\\.)*)\\) Tj").matcher(ops);
			while (tj.find()) {
				text.append(tj.group(1).replaceAll("\\\\(.)", "$1")).append(' ');
			}
		}
		// Text split over several Tj strings is joined with spaces; collapsing runs of whitespace
		// lets the whole comment match as one sentence.
		String all = text.toString().replaceAll("\\s+", " ");
		assertTrue(all.contains("Black Stone"));
		assertTrue(all.contains("White Snow"));
		assertTrue(all.contains(comment.toString().trim()));
	}
}
