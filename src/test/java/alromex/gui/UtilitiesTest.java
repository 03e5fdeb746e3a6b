package alromex.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import alromex.sgf.BoardItem;
import alromex.sgf.board.BoardLabel;
import alromex.sgf.board.BoardMove;
import alromex.sgf.view.BoardItemImpl;

import org.junit.Test;

/**
 * Text look-ups, coordinate texts and move references.
 */
public class UtilitiesTest {

    @Test
    public void missingKeyGivesNull() {
        assertNull(Utilities.getString("NO_SUCH_KEY"));
        assertNull(Utilities.getString("alromex/text/NoSuchBundle", "KEY"));
        assertEquals("Diagram {0}", Utilities.getSgfString("TEXT_DIAGRAM_TITLE"));
    }

    @Test
    public void coordinates() {
        assertEquals("H", Utilities.getCoord2ASCII(8));
        assertEquals("J", Utilities.getCoord2ASCII(9));
        assertEquals("Z", Utilities.getCoord2ASCII(25));
        assertEquals("AA", Utilities.getCoord2ASCII(26));
        assertEquals("\u5341", Utilities.getCoord2Japanese(10));
        assertEquals("\u5341\u4e5d", Utilities.getCoord2Japanese(19));
        assertEquals("\u4e8c\u5341\u4e00", Utilities.getCoord2Japanese(21));
        assertEquals("05", Utilities.getFixedLengthValue(5, 2));
    }

    @Test
    public void referenceOfNumberedMoveOrLabel() {
        BoardItem bi = new BoardItemImpl();
        BoardMove m = new BoardMove();
        m.setColor(2);
        m.setCachedNumber(12);
        bi.setStone(m);
        assertNull(Utilities.getReferenceObject(bi));
        BoardLabel l = new BoardLabel();
        l.setLabel("a");
        bi.addBoardObject(l);
        assertSame(l, Utilities.getReferenceObject(bi));
        bi.setViewStoneNumber(true);
        assertSame(m, Utilities.getReferenceObject(bi));
        assertEquals("White 12", Utilities.getMoveReferenceLong(m.getColor(), m.getCachedNumber()));
        assertEquals("12", Utilities.getMoveReference(m.getColor(), m.getCachedNumber()));
    }
}
