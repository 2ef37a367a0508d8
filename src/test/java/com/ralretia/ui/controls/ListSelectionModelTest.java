/*
 * Checks that selection intervals combine as sets of indexes, and that a listener hears one event
 * for each call that changes the selection and none for a call that changes nothing.
 */
package com.ralretia.ui.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ralretia.gamelib.event.ListSelectionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ListSelectionModelTest {

	@Test
	public void intervalsAddUpAndEachChangeIsHeardOnce() {
		ListSelectionModel m = new ListSelectionModel();
		List<ListSelectionEvent> events = new ArrayList<>();
		m.addListSelectionListener(events::add);
		assertEquals(-1, m.getMinSelectionIndex());

		// Reversed bounds select 4..6; adding 9..10 gives {4,5,6,9,10}; removing 5..9 leaves
		// {4,10}.
		m.setSelectionInterval(6, 4);
		m.addSelectionInterval(9, 10);
		m.removeSelectionInterval(5, 9);
		assertEquals(4, m.getMinSelectionIndex());
		assertEquals(10, m.getMaxSelectionIndex());
		assertTrue(m.isSelectedIndex(4));
		assertFalse(m.isSelectedIndex(6));
		assertEquals(3, events.size());
		assertSame(m, events.get(0).getSource());

		// Selecting what is already selected changes nothing and is not told.
		m.setSelectionInterval(3, 3);
		// The first call turned {4,10} into {3} and fired; this one fires nothing.
		m.setSelectionInterval(3, 3);
		assertEquals(4, events.size());
		m.clearSelection();
		// An empty selection reports -1, as it did before anything was selected.
		assertEquals(-1, m.getMinSelectionIndex());
		assertEquals(5, events.size());
	}
}
