/*
 * Draws selection outlines on a board's Graphics2D. The current dashed target rectangle is kept in
 * selectionRect and redrawn in XOR mode, so each new rectangle erases the previous one before
 * replacing it. Fixed selections are drawn as solid red outlines, and other areas as faint grey
 * dotted shadows.
 */
package alromex.gui.setting.graphic;

import alromex.gui.view.PaintArea;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/** Utility class to paint target selection rectangle. 
 *  Draws a rectangle with dashed stroke in XOR mode, erasing the previously drawn one.
 *  If called again with the same rectangle, nothing is painted.
 */
public class BoardAreaSelection
{

	protected Rectangle2D selectionRect;


	public void setSelectionRect(Graphics2D g, Rectangle2D newRect)
	{
		// An equal rectangle is skipped because drawing it twice in XOR mode would erase it.
		if (selectionRect != null && newRect != null && newRect.equals(selectionRect)) return;
		paintRect(g, newRect);
		// This assignment must come after paintRect, which reads the old selectionRect to erase
		// it; a null newRect only erases.
		selectionRect = newRect;
	}
	
	
	public void paintRect(Graphics2D g, Rectangle2D newRect)
	{
		g.setColor(Color.BLACK);
		g.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10f, new float[] {5,5}, 0f));
		// Drawing the same shape twice in XOR mode restores the original pixels.
		g.setXORMode(new Color(Color.BLACK.getRGB() ^ 0xffffff));
		if (selectionRect != null) g.draw(selectionRect);
		if (newRect != null) g.draw(newRect);
		g.setPaintMode();
	}

	
	public void paintSelection(Graphics2D g, Set<Rectangle2D> selection)
	{
		g.setColor(Color.red);
		g.setStroke(new BasicStroke(2));
		if (selection != null) {
			for (Rectangle2D rect : selection)
				g.draw(rect);
		}
	}

	
	public void paintSelection(Graphics2D g, PaintArea area)
	{
		g.setColor(Color.red);
		g.setStroke(new BasicStroke(2));
		if (area != null) {
			g.draw(area.getUserSelectionArea());
		}
	}


	private void paintShadowRect(Graphics2D g, Rectangle2D rect)
	{
		g.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10f, new float[] {2,2}, 0f));
		g.setColor(new Color(100, 100, 100, 80));
		// Copies the area's bounds into a new Double rectangle before drawing it.
		Rectangle2D shadowRect = new Rectangle2D.Double(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
		g.draw(shadowRect);
		g.setPaintMode();
	}
	
	
	public void paintShadowAreas(Graphics2D g, Collection<PaintArea> areas)
	{
		for (PaintArea area : areas)
			paintShadowRect(g, area.getUserSelectionArea());
	}
	
	
	public void paintShadows(Graphics2D g, Collection<LinkedHashSet<Rectangle2D>> rectSets)
	{
		for (Set<Rectangle2D> rects : rectSets)
			for (Rectangle2D rect : rects)
				paintShadowRect(g, rect);
	}
	
}
