package alromex.export;

import alromex.gui.util.FontFallbackCharIterator;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextLayout;
import java.util.ArrayList;
import java.util.List;

/**
 * Text broken into lines of a given width. Line feeds in the text start
 * new lines.
 */
public class WrappedText {

	private ArrayList<TextLayout> layouts = new ArrayList<TextLayout>();

	private double top;

	private double extra;

	private double bottom;

	/**
	 * Break the text into lines.
	 * 
	 * @param frc render context used for measuring.
	 * @param text text to break.
	 * @param font font of the text.
	 * @param width maximum line width.
	 */
	public WrappedText(FontRenderContext frc, String text, Font font, double width) {
		for (String para : text.split("\n", -1)) {
			if (para.length() == 0) {
				continue;
			}
			LineBreakMeasurer measurer = new LineBreakMeasurer(
					new FontFallbackCharIterator(para, font), frc);
			while (measurer.getPosition() < para.length()) {
				layouts.add(measurer.nextLayout((float) width, para.length(), false));
			}
		}
	}

	/**
	 * Set the spacing of the lines, in multiples of the line height.
	 * 
	 * @param top space above the first line.
	 * @param extra space between lines.
	 * @param bottom space below the last line.
	 */
	public void setLineSpacing(double top, double extra, double bottom) {
		this.top = top;
		this.extra = extra;
		this.bottom = bottom;
	}

	/** Return the lines. */
	public List<TextLayout> getLayouts() {
		return layouts;
	}

	private double getLineHeight() {
		if (layouts.isEmpty()) {
			return 0;
		}
		TextLayout l = layouts.get(0);
		return l.getAscent() + l.getDescent() + l.getLeading();
	}

	/**
	 * Return the distance from the top of the text to the baseline of a line.
	 * 
	 * @param line line index.
	 * @return baseline offset.
	 */
	public double getBaseline(int line) {
		double lh = getLineHeight();
		double y = top * lh;
		for (int ct = 0; ct < line; ct++) {
			TextLayout l = layouts.get(ct);
			y += l.getAscent() + l.getDescent() + l.getLeading() + extra * lh;
		}
		return y + layouts.get(line).getAscent();
	}

	/** Return the total height including the spacing. */
	public double getHeight() {
		if (layouts.isEmpty()) {
			return 0;
		}
		int last = layouts.size() - 1;
		TextLayout l = layouts.get(last);
		return getBaseline(last) + l.getDescent() + l.getLeading() + bottom * getLineHeight();
	}
}
