/*
 * Checks how GraphicUtilities parses colour, rectangle and dimension strings from the UI file and
 * how it wraps text into lines, measured with the FM metrics.
 */
package com.ralretia.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.Font;
import com.ralretia.gamelib.FontMetrics;
import com.ralretia.gamelib.Rectangle;

import java.util.List;

import org.junit.Test;

public class GraphicUtilitiesTest {

	/** Every character is 10 px wide. */
	private static final FontMetrics FM = new FontMetrics() {
		public int charWidth(char c) { return 10; }
		public int charWidth(int c) { return 10; }
		public int stringWidth(String str) { return 10 * str.length(); }
		public int getLeading() { return 0; }
		public int getAscent() { return 10; }
		public int getDescent() { return 2; }
		public int getMaxAscent() { return 10; }
		public int getMaxDescent() { return 2; }
		public int getHeight() { return 12; }
		public Font<?> getFont() { return null; }
		public Object getPlatformObject() { return null; }
		public int stringHeight(String str) { return 10; }
	};

	@Test
	public void parsesTheValuesOfTheUiFile() {
		// Spaces after the commas are allowed; three numbers give an opaque colour.
		assertEquals(new Color(255, 128, 0), GraphicUtilities.getColor("255, 128,0"));
		// A fourth number is the alpha.
		assertEquals(new Color(0, 0, 0, 128), GraphicUtilities.getColor("0,0,0,128"));
		assertNull(GraphicUtilities.getColor((String) null));
		// Negative values pass through as they are.
		assertEquals(new Rectangle(5, 0, -10, 0), GraphicUtilities.getRectangle("5,0,-10,0"));
		// The brackets are optional.
		Dimension bracketed = GraphicUtilities.getDimension("[200,100]");
		Dimension plain = GraphicUtilities.getDimension("16,234");
		assertEquals(List.of(200, 100, 16, 234), List.of(bracketed.width, bracketed.height, plain.width, plain.height));
		assertNull(GraphicUtilities.getDimension(null));
	}

	/**
	 * A value that is not numbers fails with NumberFormatException rather than giving null.
	 */
	@Test(expected = NumberFormatException.class)
	public void anImagePathIsNotAColour() {
		// PanelHelper tries a "back" value as an image, then as a colour
		GraphicUtilities.getColor("img/panel.png");
	}

	@Test
	public void wrapsAtSpacesAndNewlinesAndCutsLongWords() {
		// 75 px holds 7 characters: "aaa bbb" is 70 px, and adding " cccc" would pass 75; the
		// newline starts "dd" on a line of its own.
		assertEquals(List.of("aaa bbb", "cccc", "dd"), GraphicUtilities.wordwrap("aaa bbb cccc\ndd", 75, FM));
		// 50 px holds 5 characters, so "cdefghijklm" (11) is cut into 5, 5 and 1.
		assertEquals(List.of("ab", "cdefg", "hijkl", "m"), GraphicUtilities.wordwrap("ab cdefghijklm", 50, FM, false));
	}
}
