package alromex.export.openDoc;

import alromex.export.ExportGeneration;

/**
 * Output kind of the export to OpenDocument text.
 */
public class OODocGeneration implements ExportGeneration {

	private static final OODocGeneration generation = new OODocGeneration();

	private OODocGeneration() {
	}

	/** @return the singleton */
	public static OODocGeneration getOODocGeneration() {
		return generation;
	}
}
