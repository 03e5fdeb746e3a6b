package alromex.export;

/**
 * Kind of output an export context generates (printing, OpenDocument,
 * PDF). Each kind is a singleton implementing this interface.
 */
public interface ExportGeneration {
}
