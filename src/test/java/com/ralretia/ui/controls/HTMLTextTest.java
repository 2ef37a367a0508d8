/*
 * Checks the HTML text layout by drawing into a GraphicContext proxy that records what is drawn.
 * The proxy keeps the current font and colour in the test's fields, so each drawString entry
 * carries the style in force when it was drawn, and drawLine entries record underlines. prepare
 * lays the parsed nodes out for the zone, and display then draws that layout through the same
 * context.
 */
package com.ralretia.ui.controls;

import static org.junit.Assert.assertEquals;

import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.FixedWidthFont;
import com.ralretia.gamelib.Font;
import com.ralretia.gamelib.FontMetrics;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.util.DOWList;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Bold, italic, a link and a line break laid out centred in a 100 px wide zone, with characters
 * 6 px wide and lines 14 px high.
 */
public class HTMLTextTest {

	/**
	 * Start state of the context, read and replaced by setFont, getFont, setColor and getColor.
	 */
	private Font<?> font = new FixedWidthFont("dialog", Font.PLAIN, 12);
	private Color color = Color.black;
	private final List<String> drawn = new ArrayList<String>();

	/** Records strings (with their font style) and lines drawn. */
	private GraphicContext recorder() {
		return (GraphicContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { GraphicContext.class }, (p, m, a) -> {
			switch (m.getName()) {
			case "setFont":
				font = (Font<?>) a[0];
				return null;
			case "getFont":
				return font;
			case "setColor":
				color = (Color) a[0];
				return null;
			case "getColor":
				return color;
			case "getFontMetrics":
				// With no argument the current font is measured, otherwise the one given.
				return FontMetrics.createInstanceForFont(a == null ? font : (Font<?>) a[0]);
			case "drawString":
				// Kept as "text@x,y style n".
				drawn.add(a[0] + "@" + a[1] + "," + a[2] + " style " + font.getStyle());
				return null;
			case "drawLine":
				drawn.add("line " + a[0] + "," + a[1] + "-" + a[2] + "," + a[3]);
				return null;
			default:
				return m.getReturnType() == boolean.class ? false : null;
			}
		});
	}

	@Test
	public void laysOutBoldItalicLinkAndBreakCentred() throws Exception {
		// Installed before any metrics are made, so FontMetrics.createInstanceForFont measures
		// fixed-width characters.
		FixedWidthFont.install();
		GraphicContext g = recorder();
		Dimension size = new Dimension(100, 60);
		TextStyle centred = new TextStyle(12, 1, 0, Font.PLAIN);

		DOWList nodes = HTMLText.parse("<b>Hi</b> <i>you</i><br>see <a href=\"http://example.com/x\">this</a>");
		HTMLText.display(HTMLText.prepare(nodes, g, size, centred), g, size, centred);

		// Each piece starts where the last ended: "you" at 32 + 12 + 6 = 50, "this" at 26 + 24 =
		// 50 with an underline 4 × 6 = 24 px long, ending at 74; the second baseline is 12 + 14 =
		// 26.
		assertEquals(List.of(
				// "Hi you" is 36 px wide, so it starts at 32; the baseline is the ascent, 12
				"Hi@32,12 style " + Font.BOLD, " @44,12 style 0", "you@50,12 style " + Font.ITALIC,
				// "see this" is 48 px wide, one line lower; the link is underlined 2 px below
				"see @26,26 style 0", "this@50,26 style 0", "line 50,28-74,28"), drawn);
	}
}
