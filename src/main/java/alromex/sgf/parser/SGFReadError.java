package alromex.sgf.parser;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * An error met while reading an SGF file. It keeps the message key, an
 * optional argument and the line number, not the tokenizer, so it can be
 * serialized with the game.
 */
public class SGFReadError extends Exception {

    private final String key;
    private final String arg;
    private final int line;

    /**
     * Creates an error at the current line of the tokenizer.
     * @param st tokenizer, may be null
     * @param key message key in the SgfText bundle
     * @param arg argument shown after the text, may be null
     */
    public SGFReadError(SGFTokenizer st, String key, String arg) {
        super(key);
        this.key = key;
        this.arg = arg;
        this.line = st != null ? st.getLineNumber() : 0;
    }

    /** The text of the key with the argument and the line number. */
    @Override
    public String getMessage() {
        String txt = key;
        try {
            txt = ResourceBundle.getBundle("alromex.text.SgfText").getString(key);
        } catch (MissingResourceException e) {
            // keep the key
        }
        if (arg != null && arg.length() > 0) {
            txt = txt + " " + arg;
        }
        return txt + " (line " + line + ")";
    }
}
