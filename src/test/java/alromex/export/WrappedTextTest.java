package alromex.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import alromex.gui.view.GraphicsBase;

import java.awt.Font;
import java.awt.font.TextLayout;

import org.junit.Test;

/** Line breaking of titles and comment labels. */
public class WrappedTextTest {

	private static final Font FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 10);

	@Test
	public void breaksAtWidthAndLineFeeds() {
		WrappedText one = new WrappedText(GraphicsBase.neutralVectorFRC, "Diagram", FONT, 1000);
		WrappedText wt = new WrappedText(GraphicsBase.neutralVectorFRC, "first second third\nfourth", FONT, 45);
		assertEquals(1, one.getLayouts().size());
		assertTrue(wt.getLayouts().size() >= 4);
		for (TextLayout l : wt.getLayouts()) {
			assertTrue(l.getAdvance() <= 45);
		}
		double h = one.getHeight();
		assertEquals(wt.getLayouts().size() * h, wt.getHeight(), 0.01);
		// Spacing in multiples of the line height
		one.setLineSpacing(0.5, 1, 0.25);
		assertEquals(1.75 * h, one.getHeight(), 0.01);
		assertEquals(0.5 * h + wt.getLayouts().get(0).getAscent(), one.getBaseline(0), 0.01);
	}
}
