/*
 * Callback interface for selection changes, delivered as source-only ListSelectionEvents.
 */
package com.ralretia.gamelib.event;

import java.util.EventListener;

/**
 * Told when the selection of a list changes.
 */
public interface ListSelectionListener extends EventListener {
	public void valueChanged(ListSelectionEvent e);
}
