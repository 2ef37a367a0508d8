/*
 * Pins Rectangle's rules: containment with half-open edges, union starting from an empty
 * rectangle, and intersection only of areas.
 */
package com.ralretia.gamelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RectangleTest {

	@Test
	public void containsExcludesRightAndBottomEdges() {
		Rectangle r = new Rectangle(10, 20, 30, 40);
		assertTrue(r.contains(new Point(10, 20)));
		// x from 10 to 39 and y from 20 to 59 are inside; x + width and y + height are the first
		// coordinates outside.
		assertTrue(r.contains(new Point(39, 59)));
		assertFalse(r.contains(new Point(40, 30)));
		assertFalse(r.contains(new Point(20, 60)));
		assertFalse(r.contains(new Point(9, 30)));
	}

	/** As HTMLText lays out a link: the union starts from new Rectangle() and covers only the parts. */
	@Test
	public void unionFromEmptyRectangleCoversOnlyTheAddedRectangles() {
		Rectangle union = new Rectangle();
		union.add(new Rectangle(50, 20, 30, 10));
		assertEquals(new Rectangle(50, 20, 30, 10), union);
		union.add(new Rectangle(90, 25, 10, 15));
		// The union spans x from 50 to 100 and y from 20 to 40, so it is 50 wide and 20 high.
		assertEquals(new Rectangle(50, 20, 50, 20), union);
		union.add(new Rectangle());
		assertEquals(new Rectangle(50, 20, 50, 20), union);
	}

	@Test
	public void intersectsOnlyWhenAreasOverlap() {
		Rectangle r = new Rectangle(0, 0, 10, 10);
		assertTrue(r.intersects(new Rectangle(9, 9, 5, 5)));
		assertFalse(r.intersects(new Rectangle(10, 0, 5, 5)));
		// A rectangle of zero width has no area, so it doesn't intersect even where it lies inside
		// r.
		assertFalse(r.intersects(new Rectangle(5, 5, 0, 5)));
	}
}
