/*
 * Checks that FontFallbackCharIterator splits text into font runs. A font that rejects only 'x'
 * keeps "axxb" at index 0 and switches to a Dialog font for indices 1 and 2, so the two runs end
 * at 1 and at 3.
 */
package alromex.gui.util;

import static org.junit.Assert.assertEquals;

import java.awt.Font;
import java.awt.font.TextAttribute;

import org.junit.Test;

public class FontFallbackCharIteratorTest {

    /** Characters the preferred font lacks form one run in a fallback font. */
    @Test
    public void missingCharactersGetFallbackRun() {
        Font font = new Font(Font.SERIF, Font.PLAIN, 10) {
            @Override
            public boolean canDisplay(int cp) {
                return cp != 'x';
            }
        };
        FontFallbackCharIterator iter = new FontFallbackCharIterator("axxb", font);
        assertEquals(font, iter.getAttribute(TextAttribute.FONT));
        assertEquals(1, iter.getRunLimit(TextAttribute.FONT));
        iter.setIndex(1);
        assertEquals(Font.DIALOG, ((Font) iter.getAttribute(TextAttribute.FONT)).getName());
        // Both 'x' characters share the fallback font, so the run that starts at 1 ends at 3,
        // where 'b' goes back to the given font.
        assertEquals(3, iter.getRunLimit(TextAttribute.FONT));
    }
}
