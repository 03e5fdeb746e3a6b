package alromex.gui.view;

import alromex.export.Media;
import alromex.export.MediaConfiguration;
import alromex.export.MediaContext;
import alromex.export.MediaFactory;
import alromex.sgf.BoardItem;
import alromex.sgf.view.Diagram;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * Media drawing onto a Graphics2D: screen, image, printer or preview.
 */
public class Graphics2DMedia extends Media {

	private static final Graphics2DMedia media = new Graphics2DMedia();

	/** Context drawing on one Graphics2D. */
	static class Graphics2DContext extends MediaContext {
		private Graphics2D graphics;

		Graphics2DContext(MediaConfiguration conf, Graphics2D g) {
			super(conf);
			graphics = g;
		}

		public Rectangle2D outputBoard(Diagram d, BoardMetrics met, BoardItem item) {
			met.setDiagram(d);
			met.updateDerived(this, item != null);
			if (graphics != null) {
				if (item == null) {
					met.paintBoard(this, null, null, null, null);
				} else {
					met.paintItem(item, d.getNumberOffset(), null, this, met.getMoveXSize() / 2,
							met.getMoveYSize() / 2);
				}
			}
			return new Rectangle2D.Double(0, 0, met.getTotalX(), met.getTotalY());
		}

		public Graphics2D getGraphics2D() {
			return graphics;
		}

		public void deletePaint() {
		}

		public String outputText() {
			return null;
		}
	}

	/** Return the media. */
	public static Graphics2DMedia getGraphics2DMedia() {
		return media;
	}

	/**
	 * Create a context without graphics, for layout and measuring only.
	 */
	public MediaContext createContext(MediaConfiguration conf) {
		return new Graphics2DContext(conf, null);
	}

	/**
	 * Create a context drawing on a graphics.
	 * 
	 * @param conf media configuration.
	 * @param g target graphics.
	 * @return context.
	 */
	public static MediaContext createContext(MediaConfiguration conf, Graphics2D g) {
		return new Graphics2DContext(conf, g);
	}

	/**
	 * Create a context drawing on a graphics.
	 * 
	 * @param configName name of a configuration of the MediaFactory.
	 * @param g target graphics.
	 * @return context.
	 */
	public static MediaContext createContext(String configName, Graphics2D g) {
		return new Graphics2DContext(MediaFactory.getFactory().getConfiguration(configName), g);
	}
}
