/*
 * Answers text measurement queries by delegating to a java.awt.FontMetrics. For a given font, the
 * metrics come from one shared off-screen Graphics2D, set up the same way as the glyph rasterizer,
 * so measured widths match rasterized advances. Access to that shared graphics is serialized.
 * stringHeight measures the actual glyph outlines rather than the font's nominal ascent and
 * descent.
 */
package com.ralretia.gamelib.jogl;

import com.ralretia.gamelib.Font;
import com.ralretia.gamelib.FontMetrics;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * FontMetrics over java.awt.FontMetrics. Metrics of a font are those of an antialiased image
 * graphics, the same the glyphs are rasterized with (see AWTPackRectFont).
 */
public class AWTFontMetrics extends FontMetrics {

	/**
	 * Created once when the class loads and never disposed; every metricsOf call goes through it.
	 */
	private static final Graphics2D fGraphics = createGraphics();

	private final java.awt.FontMetrics fMetrics;

	public AWTFontMetrics(java.awt.FontMetrics metrics) {
		fMetrics = metrics;
	}

	/**
	 * A graphics on a 1x1 image, with antialiased text and integer metrics.
	 */
	private static Graphics2D createGraphics() {
		Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
		return g;
	}

	static java.awt.FontMetrics metricsOf(java.awt.Font font) {
		// Locked so that concurrent callers never use the shared graphics at the same time.
		synchronized (fGraphics) {
			return fGraphics.getFontMetrics(font);
		}
	}

	@Override
	public int charWidth(char c) {
		return fMetrics.charWidth(c);
	}

	@Override
	public int charWidth(int c) {
		return fMetrics.charWidth(c);
	}

	@Override
	public int stringWidth(String str) {
		return fMetrics.stringWidth(str);
	}

	@Override
	public int getLeading() {
		return fMetrics.getLeading();
	}

	@Override
	public int getAscent() {
		return fMetrics.getAscent();
	}

	@Override
	public int getDescent() {
		return fMetrics.getDescent();
	}

	@Override
	public int getMaxAscent() {
		return fMetrics.getMaxAscent();
	}

	@Override
	public int getMaxDescent() {
		return fMetrics.getMaxDescent();
	}

	@Override
	public int getHeight() {
		return fMetrics.getHeight();
	}

	@Override
	public Font<?> getFont() {
		// Returns a new wrapper on each call, around the AWT metrics' own font.
		return new AWTFont(fMetrics.getFont());
	}

	@Override
	public Object getPlatformObject() {
		return fMetrics;
	}

	/**
	 * The larger of the string's own ascent and descent, from the visual bounds of its glyphs.
	 */
	@Override
	public int stringHeight(String str) {
		FontRenderContext frc = fMetrics.getFontRenderContext();
		Rectangle2D bounds = fMetrics.getFont().createGlyphVector(frc, str).getVisualBounds();
		// Visual bounds are relative to the baseline with y growing downward, so -y is the height
		// above the baseline and y + height the depth below it. Example: bounds with y -9.2 and
		// height 12 give ascent 10 and descent 3, so the result is 10.
		int ascent = (int) Math.ceil(-bounds.getY());
		int descent = (int) Math.ceil(bounds.getY() + bounds.getHeight());
		return Math.max(ascent, descent);
	}

	public static class Factory implements FontMetrics.Factory {

		public FontMetrics createInstance(Object fontMetrics) {
			return new AWTFontMetrics((java.awt.FontMetrics) fontMetrics);
		}

		public FontMetrics createInstanceForFont(Font font) {
			// The font's platform object must be a java.awt.Font, or the cast throws
			// ClassCastException.
			return new AWTFontMetrics(metricsOf((java.awt.Font) font.getPlatformObject()));
		}
	}
}
