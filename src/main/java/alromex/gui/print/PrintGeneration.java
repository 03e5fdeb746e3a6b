package alromex.gui.print;

import alromex.export.ExportGeneration;

/**
 * Output kind of printing and print preview.
 */
public class PrintGeneration implements ExportGeneration {

    private static final PrintGeneration generation = new PrintGeneration();

    private PrintGeneration() {
    }

    /** @return the singleton */
    public static PrintGeneration getPrintGeneration() {
        return generation;
    }
}
