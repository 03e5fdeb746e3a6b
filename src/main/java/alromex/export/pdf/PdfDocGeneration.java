package alromex.export.pdf;

import alromex.export.ExportGeneration;

/**
 * Output kind of the export to PDF.
 */
public class PdfDocGeneration implements ExportGeneration {

	private static final PdfDocGeneration generation = new PdfDocGeneration();

	private PdfDocGeneration() {
	}

	/** @return the singleton */
	public static PdfDocGeneration getPdfDocGeneration() {
		return generation;
	}
}
