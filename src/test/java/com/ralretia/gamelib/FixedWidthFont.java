/*
 * Gives tests a font with predictable metrics. install() replaces the global Font and FontMetrics
 * factories, so every font created, loaded or derived afterwards is a FixedWidthFont, and every
 * metrics request wraps it in Metrics. Each instance stores only name, style and integer size, and
 * Metrics derives all widths and heights from that size. install() must run before the code under
 * test asks for fonts. A metrics request for any other Font kind then fails on the cast.
 */
package com.ralretia.gamelib;

/**
 * A test font whose every character is half its size wide, with ascent = size and descent 2, so
 * layouts can be computed by hand. install() makes it what Font.newFont and the font metrics give.
 */
public class FixedWidthFont extends Font<String> {

	private final String fName;
	private final int fStyle;
	private final int fSize;

	public FixedWidthFont(String name, int style, int size) {
		// The superclass gets name, style and size joined by slashes, e.g. "Serif/1/14" for name
		// Serif, style 1, size 14.
		super(name + "/" + style + "/" + size);
		fName = name;
		fStyle = style;
		fSize = size;
	}

	public static void install() {
		Font.setFactory(new Font.Factory() {
			public Font<?> createInstance(String familyName, int style, float size) {
				// Fractional sizes are truncated, so 12.9 becomes 12, whose characters are then 6
				// wide.
				return new FixedWidthFont(familyName, style, (int) size);
			}

			public Font<?> load(String absolutePath) {
				// A font loaded without style or size takes PLAIN at 12, so its characters are 6
				// wide.
				return new FixedWidthFont(absolutePath, PLAIN, 12);
			}

			public Font<?> load(String absolutePath, int style, float size) {
				return new FixedWidthFont(absolutePath, style, (int) size);
			}
		});
		FontMetrics.setFactory(new FontMetrics.Factory() {
			public FontMetrics createInstance(Object fontMetrics) {
				// Only metrics built from a Font are supported; wrapping a platform metrics object
				// throws.
				throw new UnsupportedOperationException();
			}

			public FontMetrics createInstanceForFont(Font font) {
				return new Metrics((FixedWidthFont) font);
			}
		});
	}

	public int getStyle() {
		return fStyle;
	}

	public String getName() {
		return fName;
	}

	public int getSize() {
		return fSize;
	}

	public String getFontName() {
		return fName;
	}

	public Font<?> deriveFont(float size) {
		return new FixedWidthFont(fName, fStyle, (int) size);
	}

	public Font<?> deriveFont(int style, float size) {
		return new FixedWidthFont(fName, style, (int) size);
	}

	public Font<?> deriveFont(int style) {
		return new FixedWidthFont(fName, style, fSize);
	}

	public static class Metrics extends FontMetrics {
		private final FixedWidthFont fFont;

		public Metrics(FixedWidthFont font) {
			fFont = font;
		}

		public int charWidth(char c) {
			// Integer division: an odd size 13 gives width 6, so stringWidth of "abc" is 18.
			return fFont.fSize / 2;
		}

		public int charWidth(int c) {
			return fFont.fSize / 2;
		}

		public int stringWidth(String str) {
			return str.length() * (fFont.fSize / 2);
		}

		public int getLeading() {
			return 0;
		}

		public int getAscent() {
			return fFont.fSize;
		}

		public int getDescent() {
			return 2;
		}

		public int getMaxAscent() {
			return fFont.fSize;
		}

		public int getMaxDescent() {
			return 2;
		}

		/**
		 * Ascent plus descent with no leading: size 12 gives 14.
		 */
		public int getHeight() {
			return fFont.fSize + 2;
		}

		public Font<?> getFont() {
			return fFont;
		}

		public Object getPlatformObject() {
			return fFont;
		}

		/**
		 * Ignores the string and returns the size, without the descent.
		 */
		public int stringHeight(String str) {
			return fFont.fSize;
		}
	}
}
