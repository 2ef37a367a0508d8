/*
 * Keeps a position and size in public fields and answers containment, overlap and union questions.
 * All three go through the same isEmpty test, so degenerate rectangles behave alike.
 */
package com.ralretia.gamelib;

/**
 * A mutable integer rectangle: top-left corner (x, y) and size (width, height).
 * A rectangle with a width or height of 0 or less is empty: it contains no point, meets no other
 * rectangle, and adds nothing to a union.
 */
public class Rectangle {

	public int x;
	public int y;
	public int width;
	public int height;

	/** An empty rectangle at the origin. */
	public Rectangle() {
	}

	public Rectangle(int x, int y, int width, int height) {
		// Goes through setBounds, so the fields are set the same way as in later updates.
		setBounds(x, y, width, height);
	}

	public Rectangle(Rectangle r) {
		setBounds(r);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** With x 10 and width 25, the center is 22.5. */
	public double getCenterX() {
		return x + width / 2.0;
	}

	public double getCenterY() {
		return y + height / 2.0;
	}

	private boolean isEmpty() {
		// A negative width counts as empty too, for example after setSize(-5, 10).
		return width <= 0 || height <= 0;
	}

	public void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public void setBounds(Rectangle r) {
		setBounds(r.x, r.y, r.width, r.height);
	}

	public void setLocation(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void translate(int dx, int dy) {
		x += dx;
		y += dy;
	}

	/** True if p lies inside; the right and bottom edges are outside. */
	public boolean contains(Point p) {
		// For (0,0,10,10), the point (9,9) is inside but (10,0) is not.
		return !isEmpty() && p.x >= x && p.y >= y && p.x < x + width && p.y < y + height;
	}

	/** True if the two rectangles share some area. */
	public boolean intersects(Rectangle r) {
		// Touching edges share no area: (0,0,10,10) and (10,0,5,5) do not intersect, since 10 < 10
		// fails.
		return !isEmpty() && !r.isEmpty()
				&& r.x < x + width && x < r.x + r.width
				&& r.y < y + height && y < r.y + r.height;
	}

	/**
	 * Grows this rectangle to the union of both. Adding to an empty rectangle takes r's bounds, so a
	 * union can start from new Rectangle(); adding an empty r changes nothing.
	 */
	public void add(Rectangle r) {
		if (r.isEmpty()) {
			return;
		}
		if (isEmpty()) {
			setBounds(r);
			return;
		}
		// The far edges are taken before x and y move, because they need the old corner:
		// (0,0,10,10) plus (5,5,10,10) becomes (0,0,15,15).
		int x2 = Math.max(x + width, r.x + r.width);
		int y2 = Math.max(y + height, r.y + r.height);
		x = Math.min(x, r.x);
		y = Math.min(y, r.y);
		width = x2 - x;
		height = y2 - y;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Rectangle)) {
			return false;
		}
		Rectangle r = (Rectangle) o;
		return x == r.x && y == r.y && width == r.width && height == r.height;
	}

	@Override
	public int hashCode() {
		// Mixes all four fields, matching equals.
		return ((31 * x + y) * 31 + width) * 31 + height;
	}

	@Override
	public String toString() {
		// Uses the runtime class name, so a subclass prints its own name.
		return getClass().getName() + "[x=" + x + ",y=" + y + ",width=" + width + ",height=" + height + "]";
	}
}
