/*
 * Extends Swing's listener registry with a typed List view of the listeners of one class.
 */
package com.ralretia.gamelib.event;

import java.util.Arrays;
import java.util.EventListener;
import java.util.List;

/**
 * Swing's listener list, plus the listeners of one type as a List.
 */
public class EventListenerList extends javax.swing.event.EventListenerList {

	private static final long serialVersionUID = 1L;

	/** A snapshot: listeners added or removed later do not change it. */
	public <T extends EventListener> List<T> getListenersAsList(Class<T> t) {
		// Arrays.asList gives a fixed-size list, so add or remove on the result throws
		// UnsupportedOperationException.
		return Arrays.asList(getListeners(t));
	}
}
