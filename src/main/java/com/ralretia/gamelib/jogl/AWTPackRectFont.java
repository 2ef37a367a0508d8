/*
 * Turns characters into gray coverage bitmaps for the pack-rect glyph caches. getPackRectBounds
 * rasterizes a character on first request, stores the GrayChar in fCharHashMap, and returns a rect
 * of its size with the glyph as user data. The cache later calls renderTo to copy those bytes into
 * its texture wherever it packed the rect. Widths and height come from the same AWT metrics the
 * rasterizer uses, so laid-out text and bitmaps agree.
 */
package com.ralretia.gamelib.jogl;

import com.ralretia.gamelib.Font;
import com.ralretia.gamelib.FontMetrics;
import com.jogamp.opengl.util.packrect.Rect;
import com.jogamp.opengl.util.texture.TextureData;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;

/**
 * A java.awt.Font rasterized glyph by glyph into GrayChars for the pack-rect glyph caches. Each
 * glyph bitmap is ascent + descent rows high with the baseline at row ascent, so the caches draw it
 * from the top of the text; it is as wide as the advance, or as far right as the glyph's pixels
 * reach. The gray bytes are the antialiased coverage.
 */
public class AWTPackRectFont extends AbstractJOGLFont implements JOGLPackRectFont {

	private final Font<?> fFont;
	private final java.awt.Font fAWTFont;
	private final java.awt.FontMetrics fAWTMetrics;
	private final FontMetrics fMetrics;

	public AWTPackRectFont(Font<?> font) {
		fFont = font;
		fAWTFont = (java.awt.Font) font.getPlatformObject();
		// Taken from the shared antialiased graphics, so width queries match what rasterize draws.
		fAWTMetrics = AWTFontMetrics.metricsOf(fAWTFont);
		fMetrics = new AWTFontMetrics(fAWTMetrics);
	}

	public int getWidth(char c) {
		return fAWTMetrics.charWidth(c);
	}

	public int getWidth(String s) {
		return fAWTMetrics.stringWidth(s);
	}

	public int getHeight() {
		return fAWTMetrics.getHeight();
	}

	public Font getUnderlyingFont() {
		return fFont;
	}

	public FontMetrics getFontMetrics() {
		return fMetrics;
	}

	/**
	 * The glyph is rasterized on first use and kept, so get(c) returns the same GrayChar the rect
	 * carries.
	 */
	public Rect getPackRectBounds(char c) {
		GrayChar glyph = get(c);
		if (glyph == null) {
			glyph = rasterize(c);
			fCharHashMap.put(c, glyph);
		}
		// Only the size and the user data matter here; renderTo reads the position from the rect
		// it is handed.
		return new Rect(0, 0, glyph.w, glyph.h, glyph);
	}

	/**
	 * Writes the glyph's bytes into the one byte per texel data, at the rect, with rows as long as
	 * the data is wide.
	 */
	public GrayChar renderTo(TextureData data, char c, Rect rect) {
		GrayChar glyph = (GrayChar) rect.getUserData();
		ByteBuffer buffer = (ByteBuffer) data.getBuffer();
		int stride = data.getWidth();
		for (int row = 0; row < glyph.h; row++) {
			for (int col = 0; col < glyph.w; col++) {
				// Each byte goes to index (rect.y + row) * stride + rect.x + col through an
				// absolute put, so the buffer's position does not move. Example: for a rect at
				// (10, 2) in a 256 wide texture, row 0, col 0 lands at index 522.
				buffer.put((rect.y() + row) * stride + rect.x() + col, glyph.gray[row * glyph.w + col]);
			}
		}
		return glyph;
	}

	private GrayChar rasterize(char c) {
		String s = String.valueOf(c);
		int ascent = fAWTMetrics.getAscent();
		GrayChar glyph = new GrayChar();
		glyph.advance = fAWTMetrics.charWidth(c);
		// The pixel bounds at origin 0, 0 show how far right the ink reaches, which can be past
		// the advance for an overhanging glyph.
		java.awt.Rectangle pixels = fAWTFont.createGlyphVector(fAWTMetrics.getFontRenderContext(), s).getPixelBounds(null, 0, 0);
		// Example: advance 7 with ink reaching x 9 gives width 9; a glyph with no advance and no
		// ink still gets width 1.
		glyph.w = Math.max(1, Math.max(glyph.advance, pixels.x + pixels.width));
		glyph.h = Math.max(1, ascent + fAWTMetrics.getDescent());

		BufferedImage image = new BufferedImage(glyph.w, glyph.h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
		g.setFont(fAWTFont);
		g.setColor(Color.WHITE);
		// Drawn with the baseline at y = ascent, so the bitmap's top row is the top of the line
		// box.
		g.drawString(s, 0, ascent);
		g.dispose();

		glyph.gray = new byte[glyph.w * glyph.h];
		for (int y = 0; y < glyph.h; y++) {
			for (int x = 0; x < glyph.w; x++) {
				// White text on a transparent image leaves coverage only in the alpha channel, so
				// the top byte of each ARGB pixel is the gray value.
				glyph.gray[y * glyph.w + x] = (byte) (image.getRGB(x, y) >>> 24);
			}
		}
		return glyph;
	}

	@Override
	public String toString() {
		return "AWTPackRectFont[" + fAWTFont + "]";
	}

	/**
	 * The JOGLFontFactory the render loop is given.
	 */
	public static class Factory implements JOGLFontFactory {
		public JOGLFont create(Font font) {
			return new AWTPackRectFont(font);
		}
	}
}
