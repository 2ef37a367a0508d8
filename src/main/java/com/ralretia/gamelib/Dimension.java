/*
 * Holds a width and height in public fields, compared by value.
 */
package com.ralretia.gamelib;

/**
 * A mutable integer size. Unlike AWT, getWidth() returns an int.
 */
public class Dimension {

	public int width;
	public int height;

	public Dimension() {
	}

	public Dimension(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Dimension)) {
			return false;
		}
		Dimension d = (Dimension) o;
		return width == d.width && height == d.height;
	}

	@Override
	public int hashCode() {
		// 2 by 3 hashes to 31*2+3 = 65, while 3 by 2 gives 95, so swapped sizes differ.
		return 31 * width + height;
	}
}
