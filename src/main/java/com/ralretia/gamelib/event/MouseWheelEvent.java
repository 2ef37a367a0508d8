/*
 * Mouse event subtype for wheel turns, carrying the scroll amount.
 */
package com.ralretia.gamelib.event;

/**
 * A mouse wheel turn; getUnitsToScroll is the signed number of units (lines) to scroll.
 */
public class MouseWheelEvent extends MouseEvent {

	private static final long serialVersionUID = 1L;

	private final int fUnitsToScroll;

	public MouseWheelEvent(Object source, int id, long when, int modifiersEx, int x, int y, int unitsToScroll) {
		// A wheel turn always has click count 0 and is never marked as touch.
		super(source, id, when, modifiersEx, x, y, 0, false);
		fUnitsToScroll = unitsToScroll;
	}

	public int getUnitsToScroll() {
		return fUnitsToScroll;
	}
}
