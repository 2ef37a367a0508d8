/*
 * Adds a position, a click count and a touch flag to the input event data. The position is the
 * only field that can change after construction.
 */
package com.ralretia.gamelib.event;

import com.ralretia.gamelib.Point;

/**
 * A mouse or touch event at (x, y). translatePoint moves the event itself, so a handler that
 * translates it to local coordinates must translate it back if the caller still uses it.
 */
public class MouseEvent extends InputEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * Not final, because translatePoint adds to them.
	 */
	private int fX;
	private int fY;
	private final int fClickCount;
	private final boolean fTouch;

	public MouseEvent(Object source, int id, long when, int modifiersEx, int x, int y, int clickCount, boolean touch) {
		super(source, id, when, modifiersEx);
		fX = x;
		fY = y;
		fClickCount = clickCount;
		fTouch = touch;
	}

	public int getX() {
		return fX;
	}

	public int getY() {
		return fY;
	}

	/** A new Point each call; changing it does not move the event. */
	public Point getPoint() {
		return new Point(fX, fY);
	}

	/** Adds dx and dy to the event's position, in place. */
	public void translatePoint(int dx, int dy) {
		// Example: an event at (50, 40) translated by (-10, -20) reads (40, 20), and translating
		// it by (10, 20) restores it.
		fX += dx;
		fY += dy;
	}

	public int getClickCount() {
		return fClickCount;
	}

	/** True when the event comes from a touch screen rather than a mouse. */
	public boolean isTouch() {
		return fTouch;
	}

	@Override
	public String toString() {
		// Prints the concrete class name, so a MouseWheelEvent shows as such, but its units to
		// scroll are left out.
		return getClass().getName() + "[id=" + getID() + ",(" + fX + "," + fY + "),clickCount=" + fClickCount
				+ ",touch=" + fTouch + ",modifiersEx=" + getModifiersEx() + "]";
	}
}
