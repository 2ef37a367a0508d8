/*
 * Checks how a ScrollbarControl clamps its value and visible amount, fires adjustment events on
 * wheel moves, and sizes and places its thumb. setValues takes the value, the visible amount, the
 * minimum and the maximum, in that order.
 */
package com.ralretia.ui.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.ralretia.gamelib.Rectangle;
import com.ralretia.gamelib.event.AdjustmentEvent;
import com.ralretia.gamelib.event.MouseWheelEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ScrollbarControlTest {

	/**
	 * JUnit builds a new instance for each test, so every test starts with a fresh bar.
	 */
	private final ScrollbarControl bar = new ScrollbarControl(Fakes.view(), "sb", Fakes.ui(), Fakes.ui());

	@Test
	public void valuesAreClampedToTheRange() {
		// Value 25 with 10 visible in 0..30 is held to 30 - 10 = 20.
		bar.setValues(25, 10, 0, 30);
		assertEquals(20, bar.getValue());
		// 50 visible is cut to the range, 30, which leaves 0 as the only value.
		bar.setValues(-5, 50, 0, 30);
		assertEquals(30, bar.getVisibleAmount());
		assertEquals(0, bar.getValue());
		// A maximum below the minimum leaves an empty range: nothing visible, value at the minimum.
		bar.setValues(7, 3, 5, 2);
		assertEquals(0, bar.getVisibleAmount());
		assertEquals(5, bar.getValue());
	}

	@Test
	public void wheelFiresTheClampedValueOnlyWhenItChanges() {
		List<AdjustmentEvent> events = new ArrayList<>();
		bar.addAdjustmentListener(events::add);
		bar.setValues(0, 10, 0, 30);
		bar.setUnitIncrement(3);
		// setValues and setUnitIncrement fire nothing.
		assertEquals(0, events.size());

		bar.mouseWheelMoved(new MouseWheelEvent(bar, 507, 0, 0, 0, 0, 4));
		bar.mouseWheelMoved(new MouseWheelEvent(bar, 507, 0, 0, 0, 0, 4));
		bar.mouseWheelMoved(new MouseWheelEvent(bar, 507, 0, 0, 0, 0, 4));
		// The second move reaches 20, the largest value (30 - 10); the third changes nothing and
		// so fires nothing.
		assertEquals(2, events.size());
		assertSame(bar, events.get(1).getAdjustable());
		assertEquals(20, events.get(1).getValue());
	}

	@Test
	public void thumbTakesTheVisibleShareAndTravelsTheRest() {
		bar.setBounds(10, 20, 16, 200);
		bar.setValues(75, 25, 0, 100);
		Rectangle thumb = bar.getActualThumbSize();
		// The thumb is 25 / 100 of 200 = 50 high; value 75 is the end of 0..75, so it sits 150
		// below the top: 20 + 150 = 170.
		assertEquals(new Rectangle(10, 170, 16, 50), thumb);
		// Horizontal: a scrollbar of type h-scrollbar lies along its width.
		ScrollbarControl h = new HorizontalScrollbarControl(Fakes.view(), "h", Fakes.ui(), Fakes.ui());
		assertEquals(ScrollbarControl.HORIZONTAL, h.getOrientation());
	}
}
