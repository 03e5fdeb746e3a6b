package alromex.sgf.parser;

/**
 * A problem in an SGF file that reading can correct or skip.
 */
public class SGFReadWarning extends SGFReadError {

    /** A warning without argument. */
    public SGFReadWarning(SGFTokenizer st, String key) {
        super(st, key, null);
    }

    /** A warning about property <code>arg</code>. */
    public SGFReadWarning(SGFTokenizer st, String key, String arg) {
        super(st, key, arg);
    }

    /**
     * A warning without argument.
     * @param dataLost false where the data is kept in another form; the
     * message is the same
     */
    public SGFReadWarning(SGFTokenizer st, String key, boolean dataLost) {
        super(st, key, null);
    }
}
