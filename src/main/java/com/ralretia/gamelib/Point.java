/*
 * Holds x and y in public fields, with copying, moving, interpolation and value equality.
 */
package com.ralretia.gamelib;

/**
 * A mutable integer point. Unlike AWT, getX() returns an int.
 */
public class Point {

	public int x;
	public int y;

	public Point() {
	}

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public Point(Point p) {
		this(p.x, p.y);
	}

	public int getX() {
		return x;
	}

	public void setLocation(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void translate(int dx, int dy) {
		x += dx;
		y += dy;
	}

	/**
	 * Linear interpolation: fraction 0 gives a copy of p0, 1 a copy of p1, values between are rounded.
	 */
	public static Point interpolate(Point p0, Point p1, double fraction) {
		// From (0,0) to (10,5) at 0.5 gives (5,3), since 2.5 rounds up. Fractions outside 0-1
		// extrapolate beyond the two points.
		return new Point((int) Math.round(p0.x + (p1.x - p0.x) * fraction),
				(int) Math.round(p0.y + (p1.y - p0.y) * fraction));
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Point)) {
			return false;
		}
		Point p = (Point) o;
		return x == p.x && y == p.y;
	}

	@Override
	public int hashCode() {
		// (1,2) hashes to 31*1+2 = 33.
		return 31 * x + y;
	}
}
