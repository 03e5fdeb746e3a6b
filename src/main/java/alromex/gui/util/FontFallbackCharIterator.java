/*
 * Builds an attributed copy of the text in which each run of adjacent code points needing the same
 * font carries that font as its FONT attribute, then answers every iterator call by forwarding to
 * that copy's iterator. The constructor walks the text and asks fontFor about each code point;
 * fontFor tries the given font, then each fallback family in turn.
 */
package alromex.gui.util;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.Map;
import java.util.Set;

/**
 * Character iterator over a text in one font, where the characters the font
 * cannot show get a fallback font of the same size and style.
 */
public class FontFallbackCharIterator implements AttributedCharacterIterator {

	/**
	 * Order matters: the first family that can display a code point wins.
	 */
	private static final String[] FALLBACKS = { Font.DIALOG, Font.SANS_SERIF, Font.SERIF };

	private AttributedCharacterIterator iter;

	/**
	 * Create an iterator over the text.
	 * 
	 * @param text text.
	 * @param font preferred font.
	 */
	public FontFallbackCharIterator(String text, Font font) {
		AttributedString as = new AttributedString(text);
		int start = 0;
		while (start < text.length()) {
			Font f = fontFor(text.codePointAt(start), font);
			int end = start;
			// The run grows by whole code points, so a surrogate pair never splits; for "abXc",
			// where only a fallback shows X, the runs are [0,2), [2,3) and [3,4).
			while (end < text.length() && f.equals(fontFor(text.codePointAt(end), font))) {
				end += Character.charCount(text.codePointAt(end));
			}
			as.addAttribute(TextAttribute.FONT, f, start, end);
			start = end;
		}
		iter = as.getIterator();
	}

	private FontFallbackCharIterator(AttributedCharacterIterator iter) {
		this.iter = iter;
	}

	private static Font fontFor(int cp, Font font) {
		if (font.canDisplay(cp)) {
			return font;
		}
		for (String name : FALLBACKS) {
			Font f = fallback(name, font);
			if (f.canDisplay(cp)) {
				return f;
			}
		}
		// If no fallback can display the code point either, the preferred font is kept.
		return font;
	}

	private static Font fallback(String name, Font font) {
		// The Font constructor takes an int size, so deriveFont restores a fractional size, e.g.
		// 10.5 stays 10.5 rather than 10.
		return new Font(name, font.getStyle(), font.getSize()).deriveFont(font.getSize2D());
	}

	public int getRunStart() {
		return iter.getRunStart();
	}

	public int getRunStart(Attribute attribute) {
		return iter.getRunStart(attribute);
	}

	public int getRunStart(Set<? extends Attribute> attributes) {
		return iter.getRunStart(attributes);
	}

	public int getRunLimit() {
		return iter.getRunLimit();
	}

	public int getRunLimit(Attribute attribute) {
		return iter.getRunLimit(attribute);
	}

	public int getRunLimit(Set<? extends Attribute> attributes) {
		return iter.getRunLimit(attributes);
	}

	public Map<Attribute, Object> getAttributes() {
		return iter.getAttributes();
	}

	public Object getAttribute(Attribute attribute) {
		return iter.getAttribute(attribute);
	}

	public Set<Attribute> getAllAttributeKeys() {
		return iter.getAllAttributeKeys();
	}

	public char first() {
		return iter.first();
	}

	public char last() {
		return iter.last();
	}

	public char current() {
		return iter.current();
	}

	public char next() {
		return iter.next();
	}

	public char previous() {
		return iter.previous();
	}

	public char setIndex(int position) {
		return iter.setIndex(position);
	}

	public int getBeginIndex() {
		return iter.getBeginIndex();
	}

	public int getEndIndex() {
		return iter.getEndIndex();
	}

	public int getIndex() {
		return iter.getIndex();
	}

	/**
	 * The copy wraps a clone of the inner iterator rather than sharing it, so moving one does not
	 * move the other.
	 */
	public Object clone() {
		return new FontFallbackCharIterator((AttributedCharacterIterator) iter.clone());
	}
}
