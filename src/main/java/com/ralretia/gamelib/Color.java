/*
 * Stores four ints, one per channel, and compares colors by all four; a few shared constants cover
 * common colors.
 */
package com.ralretia.gamelib;

/**
 * A platform-neutral RGBA color, each channel 0-255 (alpha 255 is opaque).
 */
public class Color {

	public static final Color white = new Color(255, 255, 255);
	public static final Color lightGray = new Color(192, 192, 192);
	public static final Color gray = new Color(128, 128, 128);
	public static final Color darkGray = new Color(64, 64, 64);
	public static final Color black = new Color(0, 0, 0);
	public static final Color red = new Color(255, 0, 0);
	public static final Color blue = new Color(0, 0, 255);
	/**
	 * The upper-case names are the same objects as the lower-case ones, so == holds between them.
	 */
	public static final Color BLACK = black;
	public static final Color RED = red;
	public static final Color BLUE = blue;
	public static final Color GREEN = new Color(0, 255, 0);

	private final int fRed;
	private final int fGreen;
	private final int fBlue;
	private final int fAlpha;

	/** An opaque color. */
	public Color(int r, int g, int b) {
		this(r, g, b, 255);
	}

	public Color(int r, int g, int b, int a) {
		// No range check: values outside 0-255 are kept as given.
		fRed = r;
		fGreen = g;
		fBlue = b;
		fAlpha = a;
	}

	/** Channels given as 0..1, rounded to 0-255. */
	public Color(float r, float g, float b, float a) {
		// 0.5 becomes round(127.5) = 128, and 1 becomes 255.
		this(Math.round(r * 255), Math.round(g * 255), Math.round(b * 255), Math.round(a * 255));
	}

	public int getRed() {
		return fRed;
	}

	public int getGreen() {
		return fGreen;
	}

	public int getBlue() {
		return fBlue;
	}

	public int getAlpha() {
		return fAlpha;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Color)) {
			return false;
		}
		Color c = (Color) o;
		// Alpha counts, so opaque red does not equal red at alpha 128.
		return fRed == c.fRed && fGreen == c.fGreen && fBlue == c.fBlue && fAlpha == c.fAlpha;
	}

	@Override
	public int hashCode() {
		// Packs the channels as ARGB: opaque red gives 0xFFFF0000.
		return (fAlpha << 24) | ((fRed & 0xFF) << 16) | ((fGreen & 0xFF) << 8) | (fBlue & 0xFF);
	}
}
