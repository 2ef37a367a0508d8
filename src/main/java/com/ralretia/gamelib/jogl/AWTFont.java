/*
 * Wraps a java.awt.Font as the library Font. Name, style and size queries are answered from the
 * wrapped font, and every derive call produces a new wrapper. The nested Factory builds fonts from
 * a family name or loads TrueType files, resolving relative paths against FontFactory.basedir.
 */
package com.ralretia.gamelib.jogl;

import com.ralretia.gamelib.Font;
import com.ralretia.ui.FontFactory;

import java.io.File;

/**
 * Font over a java.awt.Font. The style flags have the same values in both (PLAIN 0, BOLD 1,
 * ITALIC 2).
 */
public class AWTFont extends Font<java.awt.Font> {

	public AWTFont(java.awt.Font font) {
		super(font);
	}

	@Override
	public int getStyle() {
		return platformFont.getStyle();
	}

	@Override
	public String getName() {
		return platformFont.getName();
	}

	@Override
	public int getSize() {
		return platformFont.getSize();
	}

	@Override
	public Font<?> deriveFont(float size) {
		// java.awt.Font is immutable, so each derive wraps a new AWT font and leaves this wrapper
		// and its font as they were.
		return new AWTFont(platformFont.deriveFont(size));
	}

	@Override
	public Font<?> deriveFont(int style, float size) {
		return new AWTFont(platformFont.deriveFont(style, size));
	}

	@Override
	public Font<?> deriveFont(int style) {
		return new AWTFont(platformFont.deriveFont(style));
	}

	@Override
	public String getFontName() {
		return platformFont.getFontName();
	}

	@Override
	public String toString() {
		return platformFont.toString();
	}

	/**
	 * Creates AWT fonts by family name, or loads TrueType files. A relative path is looked up under
	 * FontFactory.basedir when that is set.
	 */
	public static class Factory implements Font.Factory {

		public Font<?> createInstance(String familyName, int style, float size) {
			// The font is created at size 1 and then derived, so a fractional size such as 10.5 is
			// kept; the constructor's int size could not hold it.
			return new AWTFont(new java.awt.Font(familyName, style, 1).deriveFont(size));
		}

		/**
		 * The loaded font has a size of 1, like java.awt.Font.createFont gives.
		 */
		public Font<?> load(String path) throws Exception {
			File file = new File(path);
			if (!file.isAbsolute() && FontFactory.basedir != null) {
				file = new File(FontFactory.basedir, path);
			}
			// A file that is not a valid TrueType font makes createFont throw FontFormatException,
			// which load passes on to its caller.
			return new AWTFont(java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT, file));
		}

		public Font<?> load(String path, int style, float size) throws Exception {
			return load(path).deriveFont(style, size);
		}
	}
}
