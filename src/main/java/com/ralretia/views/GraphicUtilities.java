/*
 * Every spec getter goes through parseInts, so they share its number rules and differ only in how
 * many values they accept. drawCellText and displayString restore the font or colour they change.
 * The image routines set nothing on the context. wordwrap measures with the caller's FontMetrics,
 * so its lines are only right for the font those metrics describe.
 */
package com.ralretia.views;

import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.Font;
import com.ralretia.gamelib.FontMetrics;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.util.DOWList;
import com.ralretia.util.UIProperties;

/**
 * Static helpers shared by the views and controls: parsing of the UI file's colour, rectangle,
 * dimension and font values, word wrap, and a few drawing routines on a GraphicContext.
 */
public final class GraphicUtilities {

	/** Marker in a chat line: the text after it is drawn in red. */
	private static final String RED_MARKER = "%r";

	private GraphicUtilities() {
	}

	/**
	 * "r,g,b" or "r,g,b,a", decimal 0-255. Null gives null; any other malformed value throws
	 * IllegalArgumentException (NumberFormatException for a non-number).
	 */
	public static Color getColor(String spec) {
		if (spec == null) {
			return null;
		}
		// Surrounding spaces on each part are allowed; "255, 0, 0" is red.
		int[] v = parseInts(spec);
		if (v.length == 3) {
			return new Color(v[0], v[1], v[2]);
		}
		if (v.length == 4) {
			return new Color(v[0], v[1], v[2], v[3]);
		}
		throw new IllegalArgumentException("not a colour: " + spec);
	}

	/** The colour stored under key, null if the key is absent. */
	public static Color getColor(UIProperties ui, String key) {
		return getColor(ui.getProperty(key));
	}

	/** "x,y,w,h"; negative values are kept. Null gives null. */
	public static Rectangle getRectangle(String spec) {
		if (spec == null) {
			return null;
		}
		int[] v = parseInts(spec);
		if (v.length != 4) {
			throw new IllegalArgumentException("not a rectangle: " + spec);
		}
		return new Rectangle(v[0], v[1], v[2], v[3]);
	}

	/** The rectangle stored under key, null if the key is absent. */
	public static Rectangle getRectangle(UIProperties ui, String key) {
		return getRectangle(ui.getProperty(key));
	}

	/** "[w,h]" or "w,h". Null gives null. */
	public static Dimension getDimension(String spec) {
		if (spec == null) {
			return null;
		}
		// Example: " [3,4] " trims to "[3,4]", loses its brackets and gives 3 by 4. A lone "[" or
		// "]" is kept and fails parsing.
		String s = spec.trim();
		if (s.startsWith("[") && s.endsWith("]")) {
			s = s.substring(1, s.length() - 1);
		}
		int[] v = parseInts(s);
		if (v.length != 2) {
			throw new IllegalArgumentException("not a dimension: " + spec);
		}
		return new Dimension(v[0], v[1]);
	}

	/**
	 * A view font from a "font" property: "name" or "name,size". The name is looked up through
	 * v.getFont (standard, small, bold..., a font.* key of the UI file, or a system family); a
	 * size derives the font at that size.
	 */
	public static Font<?> getFont(View v, String spec) {
		int comma = spec.indexOf(',');
		// Example: "bold,14" looks up bold, then derives it at 14f. An unknown name returns null
		// and any size is ignored.
		String name = (comma < 0 ? spec : spec.substring(0, comma)).trim();
		Font<?> font = v.getFont(name);
		if (comma >= 0 && font != null) {
			font = font.deriveFont(Float.parseFloat(spec.substring(comma + 1).trim()));
		}
		return font;
	}

	/** Same as wordwrap(text, width, fm, false). */
	public static DOWList wordwrap(String text, int width, FontMetrics fm) {
		return wordwrap(text, width, fm, false);
	}

	/**
	 * Splits text into lines no wider than width. Lines break at spaces and at every "\n". A word
	 * wider than width is cut between characters, unless keepLongWords is set: then it stands alone
	 * on its own, wider, line. Null text gives an empty list.
	 */
	public static DOWList wordwrap(String text, int width, FontMetrics fm, boolean keepLongWords) {
		DOWList lines = new DOWList();
		if (text == null) {
			return lines;
		}
		// The -1 limit keeps trailing empty paragraphs, so "a\n" yields the lines "a" and "".
		for (String paragraph : text.split("\n", -1)) {
			StringBuilder line = new StringBuilder();
			for (String word : paragraph.split(" ")) {
				// Runs of spaces split into empty words, which are skipped, so the words end up
				// joined by single spaces.
				if (word.isEmpty()) {
					continue;
				}
				String candidate = line.length() == 0 ? word : line + " " + word;
				// If the word still fits on the current line it joins it, and the loop moves on to
				// the next word.
				if (fm.stringWidth(candidate) <= width) {
					line.setLength(0);
					line.append(candidate);
					continue;
				}
				// The current line is full: flush it, so the word starts a fresh line.
				if (line.length() > 0) {
					lines.add(line.toString());
					line.setLength(0);
				}
				// The word alone is too wide: cut it, keeping at least one character per line.
				while (!keepLongWords && fm.stringWidth(word) > width) {
					// Example: width 10, every character 3 wide, word "abcdefg": cut grows to 3
					// ("abc" is 9), giving "abc" and then "def"; "g" fits and starts the next
					// line. Starting at 1 keeps progress even when one character is wider than
					// width.
					int cut = 1;
					while (cut < word.length() && fm.stringWidth(word.substring(0, cut + 1)) <= width) {
						cut++;
					}
					lines.add(word.substring(0, cut));
					word = word.substring(cut);
				}
				// Whatever is left of the word (all of it, with keepLongWords set) starts the new
				// line.
				line.append(word);
			}
			// Each paragraph adds its last line even when empty, so blank lines in the text
			// survive as empty entries.
			lines.add(line.toString());
		}
		return lines;
	}

	/**
	 * Draws one line of text in the cell, vertically centred on its baseline. align: 0 left, 1
	 * centre, 2 right (any other value is left). A non-null font is used for this call only.
	 */
	public static void drawCellText(GraphicContext g, Rectangle cell, String text, Font<?> font, int align) {
		Font<?> old = null;
		if (font != null) {
			old = g.getFont();
			g.setFont(font);
		}
		FontMetrics fm = g.getFontMetrics();
		int w = fm.stringWidth(text);
		int x = cell.x;
		if (align == 1) {
			// Centre and right alignment use integer pixels; text wider than the cell gets a
			// negative offset and starts left of cell.x.
			x += (cell.width - w) / 2;
		} else if (align == 2) {
			x += cell.width - w;
		}
		// Example: cell y 100, height 20, font height 14, ascent 11 gives baseline 100 + 3 + 11 =
		// 114.
		int y = cell.y + (cell.height - fm.getHeight()) / 2 + fm.getAscent();
		g.drawString(text, x, y);
		if (font != null) {
			g.setFont(old);
		}
	}

	/**
	 * Draws a chat line at (x, baseline y): the speaker, up to and including the first ": ", in the
	 * bold font, the rest in the normal font. The text after a "%r" marker (set by ChatClient when
	 * a message names the player) is drawn in red; the marker itself is not drawn. The context's
	 * font and colour are restored.
	 */
	public static void displayString(GraphicContext g, String s, int x, int y, Font<?> bold, Font<?> normal) {
		Font<?> oldFont = g.getFont();
		Color oldColor = g.getColor();
		int colon = s.indexOf(": ");
		int marker = s.indexOf(RED_MARKER);
		// A marker before the first ": " means the colon belongs to the red part, so the line gets
		// no bold speaker.
		if (marker >= 0 && colon > marker) {
			colon = -1;
		}
		// Example: "Bob: hi %rthere" draws "Bob: " bold, "hi " normal, then "there" in red.
		String speaker = colon < 0 ? "" : s.substring(0, colon + 2);
		String rest = s.substring(speaker.length());
		if (!speaker.isEmpty()) {
			g.setFont(bold);
			g.drawString(speaker, x, y);
			x += g.getFontMetrics().stringWidth(speaker);
		}
		g.setFont(normal);
		// Only the first marker in the rest is acted on.
		int m = rest.indexOf(RED_MARKER);
		if (m >= 0) {
			String before = rest.substring(0, m);
			g.drawString(before, x, y);
			// The red part is placed after the measured width of the normal part, in the normal
			// font.
			x += g.getFontMetrics().stringWidth(before);
			g.setColor(Color.red);
			rest = rest.substring(m + RED_MARKER.length());
		}
		g.drawString(rest, x, y);
		g.setFont(oldFont);
		g.setColor(oldColor);
	}

	/**
	 * Draws img as a horizontal three-slice at (x, y), w by h screen pixels: the left and right caps
	 * (in image pixels, shown at scale) keep their width, the middle part is stretched to fill w.
	 * The context scales the span sizes it is given by its own ratio, the view's scale.
	 */
	public static void displayStrechableImage(GraphicContext g, int x, int y, int w, int h, Pixmap img,
			int leftCap, int rightCap, float scale) {
		int iw = img.getWidth();
		int ih = img.getHeight();
		// Example: scale 2, caps 4 and 4, w 100: left and right are 8 screen pixels and the middle
		// is 84. It is passed as round(84 / 2) = 42, which the context scales back up to 84.
		int left = (int) (leftCap * scale);
		int right = (int) (rightCap * scale);
		int nh = Math.round(h / scale);
		g.drawImageSpan(img, x, y, leftCap, nh, 0, 0, leftCap, ih);
		int middle = w - left - right;
		// When the caps alone fill w, the middle is skipped and the two caps may overlap.
		if (middle > 0) {
			g.drawImageSpan(img, x + left, y, Math.round(middle / scale), nh, leftCap, 0, iw - leftCap - rightCap, ih);
		}
		g.drawImageSpan(img, x + w - right, y, rightCap, nh, iw - rightCap, 0, rightCap, ih);
	}

	/** The vertical form of displayStrechableImage: top and bottom caps, the middle stretched to h. */
	public static void displayStrechableVerticalImage(GraphicContext g, int x, int y, int w, int h, Pixmap img,
			int topCap, int bottomCap, float scale) {
		int iw = img.getWidth();
		int ih = img.getHeight();
		int top = (int) (topCap * scale);
		int bottom = (int) (bottomCap * scale);
		int nw = Math.round(w / scale);
		// Mirrors the horizontal routine with the axes swapped: caps keep their height, and the
		// width is given unscaled through nw.
		g.drawImageSpan(img, x, y, nw, topCap, 0, 0, iw, topCap);
		int middle = h - top - bottom;
		if (middle > 0) {
			g.drawImageSpan(img, x, y + top, nw, Math.round(middle / scale), 0, topCap, iw, ih - topCap - bottomCap);
		}
		g.drawImageSpan(img, x, y + h - bottom, nw, bottomCap, 0, ih - bottomCap, iw, bottomCap);
	}

	/**
	 * Draws the decimal digits of number (its absolute value) with the digit images 0-9, each at
	 * scale, side by side and centred on zone.x + zone.width/2 + offset.x, at zone.y + offset.y.
	 * Returns the left x of the first digit.
	 */
	public static int displayCenteredNumber(GraphicContext g, int number, Rectangle zone, Rectangle offset,
			Pixmap[] digits, float scale) {
		String text = Integer.toString(Math.abs(number));
		int total = 0;
		for (int i = 0; i < text.length(); i++) {
			// Each character's offset from '0' picks its digit image; a null image adds no width.
			Pixmap d = digits[text.charAt(i) - '0'];
			total += d == null ? 0 : (int) (d.getWidth() * scale);
		}
		// Example: number 42, each digit 10 wide at scale 1.5, so total 30; zone x 100 width 50
		// and offset x 0 centre on 125, so left is 110.
		int left = zone.x + zone.width / 2 + offset.x - total / 2;
		int x = left;
		for (int i = 0; i < text.length(); i++) {
			Pixmap d = digits[text.charAt(i) - '0'];
			if (d != null) {
				int dw = (int) (d.getWidth() * scale);
				g.drawImage(d, x, zone.y + offset.y, dw, (int) (d.getHeight() * scale));
				x += dw;
			}
		}
		return left;
	}

	/** dst becomes its intersection with clip; with no overlap its width or height is <= 0. */
	public static void intersectRect(Rectangle dst, Rectangle clip) {
		int x1 = Math.max(dst.x, clip.x);
		int y1 = Math.max(dst.y, clip.y);
		int x2 = Math.min(dst.x + dst.width, clip.x + clip.width);
		int y2 = Math.min(dst.y + dst.height, clip.y + clip.height);
		// Example: dst (0,0,10,10) clipped by (5,5,10,10) becomes (5,5,5,5). dst (0,0,5,5) clipped
		// by (10,0,5,5) gets width -5.
		dst.setBounds(x1, y1, x2 - x1, y2 - y1);
	}

	/** True if inner lies entirely inside outer (shared edges included). */
	public static boolean contains(Rectangle outer, Rectangle inner) {
		return inner.x >= outer.x && inner.y >= outer.y
				&& inner.x + inner.width <= outer.x + outer.width
				&& inner.y + inner.height <= outer.y + outer.height;
	}

	private static int[] parseInts(String spec) {
		// split drops trailing empty strings, so "1,2,3," parses as three values. An empty part in
		// the middle, as in "1,,2", throws NumberFormatException.
		String[] parts = spec.split(",");
		int[] v = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			v[i] = Integer.parseInt(parts[i].trim());
		}
		return v;
	}
}
