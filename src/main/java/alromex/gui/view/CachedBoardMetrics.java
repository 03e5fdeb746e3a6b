package alromex.gui.view;

import alromex.export.MediaContext;
import alromex.export.MediaFactory;
import alromex.sgf.BoardItem;
import alromex.sgf.BoardObject;
import alromex.sgf.GameConf;
import alromex.sgf.board.BoardMove;
import alromex.sgf.board.BoardSetup;
import alromex.sgf.view.BoardItemImpl;
import alromex.sgf.view.DiagramElements;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Metrics rendering single board objects as icons (stones for status and
 * editing panels). Icons are kept until the settings change.
 */
public class CachedBoardMetrics extends BoardMetrics {

	private static HashMap<Integer, CachedBoardMetrics> iconMetrics = new HashMap<Integer, CachedBoardMetrics>();

	private HashMap<String, Icon> icons;

	private int iconSize;

	private GuiDiagram iconDiagram;

	private boolean dirty = true;

	private CachedBoardMetrics(int size) {
		iconSize = size;
		icons = new HashMap<String, Icon>();
		GraphicStyle style = new GraphicStyle();
		style.setGridSize(size);
		style.setUseMargins(false);
		setStyle(style);
		iconDiagram = new GuiDiagram();
		iconDiagram.setGameConf(new GameConf() {
			public int getXSize() {
				return 1;
			}

			public int getYSize() {
				return 1;
			}
		});
		iconDiagram.setElements(new DiagramElements(0));
		setDiagram(iconDiagram);
	}

	/**
	 * Return the icon metrics fitting the font of a component.
	 * 
	 * @param c component showing the icons.
	 * @return shared metrics.
	 */
	public static synchronized CachedBoardMetrics getIconRenderMetrics(Component c) {
		Font f = c.getFont();
		int size = f == null ? 16 : Math.max(8, Math.round(f.getSize2D() * 4 / 3));
		CachedBoardMetrics met = iconMetrics.get(size);
		if (met == null) {
			met = new CachedBoardMetrics(size);
			iconMetrics.put(size, met);
		}
		return met;
	}

	void updateSettings() {
		super.updateSettings();
		dirty = true;
		if (icons != null) {
			icons.clear();
		}
	}

	/**
	 * Return the icon of a stone; a move with a positive number shows it.
	 * 
	 * @param obj stone (BoardSetup or BoardMove).
	 * @param numOffset subtracted from the shown move number.
	 * @return icon of the icon size.
	 */
	public Icon getObjectIcon(BoardObject obj, int numOffset) {
		BoardItem item = new BoardItemImpl();
		int color = 0;
		int number = 0;
		if (obj instanceof BoardSetup) {
			item.setStone((BoardSetup) obj);
			color = ((BoardSetup) obj).getColor();
		}
		if (obj instanceof BoardMove) {
			number = ((BoardMove) obj).getCachedNumber() - numOffset;
			item.setViewStoneNumber(number > 0);
		}
		String key = color + ":" + number;
		Icon icon = icons.get(key);
		if (icon != null) {
			return icon;
		}
		BufferedImage im = new BufferedImage(iconSize, iconSize, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = im.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		MediaContext mc = Graphics2DMedia.createContext(MediaFactory.getFactory().getScreenConfiguration(), g);
		setDiagram(iconDiagram);
		if (dirty || updateNeeded(iconDiagram)) {
			updateDerived(mc, true);
			dirty = false;
		}
		paintItem(item, numOffset, null, mc, iconSize / 2.0, iconSize / 2.0);
		g.dispose();
		icon = new ImageIcon(im);
		icons.put(key, icon);
		return icon;
	}
}
