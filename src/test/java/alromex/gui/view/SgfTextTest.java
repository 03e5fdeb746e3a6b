/*
 * Tests SgfText.variation2Char against the main-variation letter held in the shared GuiSettings
 * object, and the placeholders of SgfText.formatTitle. The setting is global, so the old value is
 * restored in finally for other tests.
 */
package alromex.gui.view;

import static org.junit.Assert.assertEquals;

import alromex.gui.GuiSettings;
import alromex.sgf.Game;
import alromex.sgf.SGFFile;

import java.io.InputStream;

import org.junit.Test;

/** Variation letters and diagram title variables. */
public class SgfTextTest {

	@Test
	public void variationLettersFollowTheMainLineLetter() {
		GuiSettings set = GuiSettings.getGuiSettings();
		char old = set.getMainVariationChar();
		try {
			set.setMainVariationChar('A');
			assertEquals('A', SgfText.variation2Char(0));
			assertEquals('B', SgfText.variation2Char(1));
			set.setMainVariationChar('Z');
			// With 'Z' as the main line letter, variation 1 wraps round to 'A'. Index 26 gives 0,
			// as the next check shows.
			assertEquals('A', SgfText.variation2Char(1));
			assertEquals(0, SgfText.variation2Char(26));
			set.setMainVariationChar((char) 0);
			// With a main letter of 0, the main line gets 0, yet variation 3 still maps to 'C'.
			assertEquals(0, SgfText.variation2Char(0));
			assertEquals('C', SgfText.variation2Char(3));
		} finally {
			set.setMainVariationChar(old);
		}
	}

	@Test
	public void titleVariables() throws Exception {
		SGFFile f = new SGFFile();
		InputStream in = getClass().getResourceAsStream("replay.sgf");
		f.readFile(in);
		in.close();
		Game g = f.getGame(0);
		// %d becomes the diagram number 1, %g the game number 1, and %% a single percent sign.
		assertEquals("Dia 1 of game 1, 50%",
				SgfText.formatTitle(g, g.getRoot().getNodeAt(0), "Dia %d of game %g, 50%%", null));
	}
}
