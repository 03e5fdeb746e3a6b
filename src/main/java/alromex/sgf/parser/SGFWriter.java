package alromex.sgf.parser;

import alromex.sgf.Game;
import alromex.sgf.GenericProperty;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

/**
 * Writes raw node trees as an SGF collection. Text values are encoded with
 * the character set of their game into 8 bit characters, so the writer
 * should put each character out as one byte (ISO-8859-1).
 */
public class SGFWriter {

    private static final int LINE_LENGTH = 72;

    private final NodeDataContainer[] roots;
    private final Game[] games;
    private Writer out;
    private GameIOConfig conf;
    private int column;

    /**
     * @param roots the root container of each game
     * @param games the game of each root, gives the character set
     */
    public SGFWriter(NodeDataContainer[] roots, Game[] games) {
        this.roots = roots;
        this.games = games;
    }

    /** Writes all games. */
    public void writeFile(Writer wrt) throws IOException {
        out = wrt;
        for (int ct = 0; ct < roots.length; ct++) {
            conf = games != null && ct < games.length && games[ct] != null
                    ? games[ct].getConfig() : null;
            column = 0;
            writeTree(roots[ct]);
            write("\n");
        }
        out.flush();
    }

    /** A sequence of nodes in parenthesis, with its variations. */
    private void writeTree(NodeDataContainer first) throws IOException {
        write("(");
        for (NodeDataContainer n = first; n != null; n = n.getNextContainer()) {
            writeNode(n);
            if (n.getFirstChild() != null) {
                if (n.getNextContainer() != null) {
                    write("\n");
                    writeTree(n.getNextContainer());
                }
                for (NodeDataContainer c = n.getFirstChild(); c != null; c = c.getSibling()) {
                    write("\n");
                    writeTree(c);
                }
                break;
            }
        }
        write(")");
    }

    private void writeNode(NodeDataContainer n) throws IOException {
        if (column > LINE_LENGTH) {
            write("\n");
        }
        write(";");
        Iterator iter = n.getPropertyIterator();
        while (iter.hasNext()) {
            GenericProperty prop = (GenericProperty) iter.next();
            if (column > LINE_LENGTH) {
                write("\n");
            }
            write(prop.getSGFId());
            for (PropertyValue val : n.getProperty(prop)) {
                write("[");
                int count = val.getValueCount();
                if (count > 0) {
                    write(valueText(val.getValue1(), count == 2));
                }
                if (count == 2) {
                    write(":");
                    write(valueText(val.getValue2(), false));
                }
                write("]");
            }
        }
    }

    /** The value encoded and escaped. */
    private String valueText(ElementaryValue val, boolean composed) {
        String txt = val.getString();
        if (!val.isText()) {
            return txt;
        }
        if (conf != null) {
            txt = conf.encode(txt);
        }
        StringBuilder sb = new StringBuilder(txt.length() + 8);
        for (int ct = 0; ct < txt.length(); ct++) {
            char ch = txt.charAt(ct);
            if (ch == '\\' || ch == ']' || (composed && ch == ':')) {
                sb.append('\\');
            }
            sb.append(ch);
        }
        return sb.toString();
    }

    private void write(String txt) throws IOException {
        out.write(txt);
        int nl = txt.lastIndexOf('\n');
        column = nl >= 0 ? txt.length() - nl - 1 : column + txt.length();
    }
}
