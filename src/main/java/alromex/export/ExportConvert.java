package alromex.export;

/**
 * Base of the document writers of the exports (OpenDocument, PDF). A writer
 * collects the document in streams; a drawing or an inline graphic goes to a
 * stream of its own that is pushed, written and popped as text.
 */
public abstract class ExportConvert {

	/** Start a new output stream, keeping the current one for popStream. */
	public abstract void pushStream();

	/** End the current output stream and return what was written to it. */
	public abstract String popStream();
}
