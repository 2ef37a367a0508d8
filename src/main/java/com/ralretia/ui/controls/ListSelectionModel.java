/*
 * Wraps a Swing selection model and relays its notifications: every mutator delegates straight to
 * fSelection, Swing then calls the bridge installed in the constructor, and the bridge sends one
 * new event to this model's own listeners. Queries read fSelection directly, so a listener already
 * sees the new state when it runs.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.event.EventListenerList;
import com.ralretia.gamelib.event.ListSelectionEvent;
import com.ralretia.gamelib.event.ListSelectionListener;

import javax.swing.DefaultListSelectionModel;

/**
 * The selected rows of a list, as index intervals. Swing's DefaultListSelectionModel (multiple
 * intervals) keeps them; each change that alters the selection reaches the ListSelectionListeners
 * once, as a ListSelectionEvent whose source is this model. An empty selection has -1 as its
 * minimum and maximum index.
 */
public class ListSelectionModel {

	private final DefaultListSelectionModel fSelection = new DefaultListSelectionModel();
	private final EventListenerList fListeners = new EventListenerList();

	public ListSelectionModel() {
		// Swing's event details (first and last changed index, adjusting flag) are dropped, so
		// listeners must ask isSelectedIndex or the min and max for the new state. One event
		// object is shared by all listeners.
		fSelection.addListSelectionListener(e -> {
			ListSelectionEvent event = new ListSelectionEvent(this);
			for (ListSelectionListener l : fListeners.getListeners(ListSelectionListener.class)) {
				l.valueChanged(event);
			}
		});
	}

	public void addListSelectionListener(ListSelectionListener l) {
		fListeners.add(ListSelectionListener.class, l);
	}

	public void removeListSelectionListener(ListSelectionListener l) {
		fListeners.remove(ListSelectionListener.class, l);
	}

	/** Replaces the selection with the rows from index0 to index1, both included, in either order. */
	public void setSelectionInterval(int index0, int index1) {
		fSelection.setSelectionInterval(index0, index1);
	}

	/** Adds the rows from index0 to index1 to the selection. */
	public void addSelectionInterval(int index0, int index1) {
		fSelection.addSelectionInterval(index0, index1);
	}

	/** Removes the rows from index0 to index1 from the selection. */
	public void removeSelectionInterval(int index0, int index1) {
		// Removing from the middle splits an interval: with rows 2 to 8 selected, removing 4 to 5
		// leaves 2..3 and 6..8, while min and max stay 2 and 8.
		fSelection.removeSelectionInterval(index0, index1);
	}

	public void clearSelection() {
		fSelection.clearSelection();
	}

	public boolean isSelectedIndex(int index) {
		return fSelection.isSelectedIndex(index);
	}

	public int getMinSelectionIndex() {
		return fSelection.getMinSelectionIndex();
	}

	public int getMaxSelectionIndex() {
		return fSelection.getMaxSelectionIndex();
	}
}
