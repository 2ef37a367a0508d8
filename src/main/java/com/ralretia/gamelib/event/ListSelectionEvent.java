/*
 * Carries no data besides its source, so the new selection has to be read from the source itself.
 */
package com.ralretia.gamelib.event;

import java.util.EventObject;

/**
 * The selection of a list changed.
 */
public class ListSelectionEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public ListSelectionEvent(Object source) {
		super(source);
	}
}
