package alromex.sgf.parser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Splits SGF input into symbols <code>( ) ; [ ] :</code>, property names and
 * property values. The reader should deliver the bytes of the file as
 * characters (ISO-8859-1): text values are decoded later with the character
 * set of the game ({@link NodeDataContainer#doInputConversion}). Also reads
 * plain lines for the line based import formats.
 */
public class SGFTokenizer {

    private static final int EOF = 0;
    private static final int SYMBOL = 1;
    private static final int NAME = 2;
    private static final int VALUE = 3;

    private final BufferedReader in;
    private int back = -2;
    private int line = 1;
    private int kind = EOF;
    private char symbol;
    private String text;
    private char pending;
    private ArrayList<SGFReadError> warnings;

    public SGFTokenizer(Reader rdr) {
        in = rdr instanceof BufferedReader ? (BufferedReader) rdr : new BufferedReader(rdr);
    }

    private int read() throws IOException {
        int c;
        if (back != -2) {
            c = back;
            back = -2;
        } else {
            c = in.read();
        }
        if (c == '\n') {
            line++;
        }
        return c;
    }

    private void unread(int c) {
        back = c;
        if (c == '\n') {
            line--;
        }
    }

    /**
     * Reads the next symbol or property name.
     * @throws SGFSyntaxError at the end of the input
     */
    public void getSGFNextToken() throws SGFReadError, IOException {
        text = null;
        if (pending != 0) {
            kind = SYMBOL;
            symbol = pending;
            pending = 0;
            return;
        }
        for (;;) {
            int c = read();
            if (c < 0) {
                kind = EOF;
                throw new SGFSyntaxError(this, "SGF_WARN_EOF", "");
            }
            if ("();[]:".indexOf(c) >= 0) {
                kind = SYMBOL;
                symbol = (char) c;
                return;
            }
            if (Character.isLetter(c)) {
                StringBuilder name = new StringBuilder();
                StringBuilder upper = new StringBuilder();
                while (c >= 0 && Character.isLetter(c)) {
                    name.append((char) c);
                    if (!Character.isLowerCase(c)) {
                        upper.append((char) c);
                    }
                    c = read();
                }
                unread(c);
                kind = NAME;
                // Lower case letters of old formats are not part of the id
                text = upper.length() > 0 ? upper.toString() : name.toString().toUpperCase();
                return;
            }
            // white space and stray characters between tokens are skipped
        }
    }

    /** The current property name or value text; null for a symbol. */
    public String getSGFToken() {
        return kind == NAME || kind == VALUE ? text : null;
    }

    /** Whether the current token is the symbol <code>ch</code>. */
    public boolean isSGFSymbol(char ch) {
        return kind == SYMBOL && symbol == ch;
    }

    /**
     * Reads a value after <code>[</code> up to <code>]</code>, or up to
     * <code>:</code> when <code>multi</code>. An empty value makes the end
     * symbol current; otherwise the text is current and the end symbol
     * follows as the next token.
     * @param multi whether the value may be composed
     * @param allowNewLine keep line breaks (text), else they become spaces
     * @param allowSpace keep spaces, else all white space is removed
     */
    public void getSGFVariable(boolean multi, boolean allowNewLine, boolean allowSpace)
            throws SGFReadError, IOException {
        StringBuilder sb = new StringBuilder();
        for (;;) {
            int c = read();
            if (c < 0) {
                kind = EOF;
                throw new SGFSyntaxError(this, "SGF_WARN_MISSING", "]");
            }
            if (c == ']' || (multi && c == ':')) {
                pending = (char) c;
                break;
            }
            if (c == '\\') {
                c = read();
                if (c < 0) {
                    continue;
                }
                if (c == '\r' || c == '\n') {
                    // soft line break
                    int n = read();
                    if (n != (c == '\r' ? '\n' : '\r')) {
                        unread(n);
                    }
                    continue;
                }
                sb.append((char) c);
                continue;
            }
            if (c == '\r' || c == '\n') {
                int n = read();
                if (n != (c == '\r' ? '\n' : '\r')) {
                    unread(n);
                }
                c = '\n';
            }
            if (Character.isWhitespace(c)) {
                if (!allowSpace) {
                    continue;
                }
                if (c != '\n' || !allowNewLine) {
                    c = ' ';
                }
            }
            sb.append((char) c);
        }
        if (sb.length() == 0) {
            kind = SYMBOL;
            symbol = pending;
            pending = 0;
            text = null;
        } else {
            kind = VALUE;
            text = sb.toString();
        }
    }

    /** The current line, counted from 1. */
    public int getLineNumber() {
        return line;
    }

    /**
     * Skips anything before the first <code>(</code>, which is left to be
     * read. A line <code>[Header]</code> marks a UGI file and is left too.
     * @return 1 for UGI, 0 for SGF
     */
    public int skipSGFHeader() throws IOException {
        boolean lineStart = true;
        for (;;) {
            if (lineStart) {
                in.mark(16);
                char[] buf = new char[8];
                int n = 0;
                while (n < buf.length) {
                    int r = in.read(buf, n, buf.length - n);
                    if (r < 0) {
                        break;
                    }
                    n += r;
                }
                in.reset();
                if (n == buf.length && "[Header]".equals(new String(buf))) {
                    return 1;
                }
            }
            in.mark(1);
            int c = in.read();
            if (c < 0) {
                return 0;
            }
            if (c == '(') {
                in.reset();
                return 0;
            }
            if (c == '\n') {
                line++;
            }
            lineStart = c == '\n' || c == '\r';
        }
    }

    /** Reads one line without its end, or null at the end of the input. */
    public String readLine() throws IOException {
        StringBuilder sb = new StringBuilder();
        int c = read();
        if (c < 0) {
            return null;
        }
        while (c >= 0 && c != '\n') {
            if (c != '\r') {
                sb.append((char) c);
            }
            c = read();
        }
        return sb.toString();
    }

    /** Records a problem found while reading. */
    public void addWarning(SGFReadError err) {
        if (warnings == null) {
            warnings = new ArrayList<SGFReadError>();
        }
        warnings.add(err);
    }

    /** The recorded problems, or null if there are none. */
    public Collection<? extends SGFReadError> getWarnings() {
        return warnings;
    }
}
