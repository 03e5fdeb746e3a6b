package alromex.gui.editor;

import alromex.sgf.Game;
import alromex.sgf.parser.NodeDataContainer;
import alromex.sgf.parser.SGFWriter;

import java.awt.Component;
import java.awt.Container;
import java.io.IOException;
import java.io.StringWriter;

import javax.swing.AbstractButton;

/**
 * Helpers of the editor tests.
 */
public final class EditTestUtil {

    private EditTestUtil() {
    }

    /** The game as written to an SGF file. */
    static String sgf(Game g) throws IOException {
        StringWriter w = new StringWriter();
        // Writes one game the way a file is written.
        new SGFWriter(new NodeDataContainer[] {g.writeGame()}, new Game[] {g}).writeFile(w);
        return w.toString();
    }

    /** The n-th component of a type inside a container (depth first). */
    static <T> T find(Container c, Class<T> type, int[] n) {
        for (Component k : c.getComponents()) {
            // The post-decrement returns the match when the counter was 0 and otherwise counts it.
            if (type.isInstance(k) && n[0]-- == 0) {
                return type.cast(k);
            }
            // A matching container is searched too, so its children count after it.
            if (k instanceof Container) {
                T t = find((Container) k, type, n);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The button with the text of an EditText key inside a container. */
    static AbstractButton button(Container c, String key) {
        String txt = EditUtil.getString(key);
        for (int n = 0;; n++) {
            AbstractButton b = find(c, AbstractButton.class, n);
            // Null ends the search when no button has the text. Without it the loop would not
            // stop.
            if (b == null || txt.equals(b.getText())) {
                return b;
            }
        }
    }

    /** The n-th component of a type inside a container. */
    public static <T> T find(Container c, Class<T> type, int n) {
        return find(c, type, new int[] {n});
    }
}
