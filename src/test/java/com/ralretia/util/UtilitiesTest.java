/*
 * Checks Utilities.interpolate, which goes from its first value to its second as the ratio goes
 * from 0 to 1.
 */
package com.ralretia.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilitiesTest {

	/** The render loop's fades: linear, with the ratio clamped to 0..1. */
	@Test
	public void interpolateIsLinearAndClamped() {
		assertEquals(0.25f, Utilities.interpolate(0f, 1f, 10 / 40f), 0f);
		// Ratio -2 is held to 0, giving the start, 1; ratio 3 is held to 1, giving the end, 0.
		assertEquals(1f, Utilities.interpolate(1f, 0f, -2f), 0f);
		assertEquals(0f, Utilities.interpolate(1f, 0f, 3f), 0f);
	}
}
