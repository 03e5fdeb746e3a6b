package alromex.sgf.parser;

/**
 * A syntax error in the SGF text, such as a missing bracket.
 */
public class SGFSyntaxError extends SGFReadError {

    public SGFSyntaxError(SGFTokenizer st, String key, String arg) {
        super(st, key, arg);
    }
}
