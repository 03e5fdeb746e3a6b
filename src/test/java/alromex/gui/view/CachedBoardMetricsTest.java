package alromex.gui.view;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import alromex.sgf.board.BoardMove;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.JLabel;

import org.junit.Test;

/** Stone icons of the status and edit mode panels. */
public class CachedBoardMetricsTest {

	@Test
	public void moveIconIsAStoneOfItsColor() {
		CachedBoardMetrics met = CachedBoardMetrics.getIconRenderMetrics(new JLabel());
		BoardMove bm = new BoardMove();
		bm.setColor(1);
		bm.setCachedNumber(5);
		Icon black = met.getObjectIcon(bm, 0);
		assertSame(black, met.getObjectIcon(bm, 0));
		bm.setColor(2);
		Icon white = met.getObjectIcon(bm, 0);
		int s = black.getIconWidth();
		assertTrue(s >= 8 && s == black.getIconHeight());
		// Left of the number, inside the stone
		assertTrue((pixel(black, s / 5, s / 2) & 0xff) < 80);
		assertTrue((pixel(white, s / 5, s / 2) & 0xff) > 200);
	}

	private static int pixel(Icon icon, int x, int y) {
		BufferedImage im = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = im.createGraphics();
		g.setColor(java.awt.Color.gray);
		g.fillRect(0, 0, im.getWidth(), im.getHeight());
		icon.paintIcon(null, g, 0, 0);
		g.dispose();
		return im.getRGB(x, y);
	}
}
