/*
 * Checks that translatePoint shifts the event's own coordinates and that shifting back restores
 * them.
 */
package com.ralretia.gamelib.event;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.ralretia.gamelib.Point;

public class MouseEventTest {

	/** Controls translate the caller's event to local coordinates and back. */
	@Test
	public void translatePointMovesTheEventItself() {
		MouseEvent e = new MouseEvent(this, 501, 0L, 0, 120, 45, 1, false);
		e.translatePoint(-100, -40);
		// 120 - 100 = 20 and 45 - 40 = 5.
		assertEquals(20, e.getX());
		assertEquals(new Point(20, 5), e.getPoint());
		e.translatePoint(100, 40);
		assertEquals(new Point(120, 45), e.getPoint());
	}
}
