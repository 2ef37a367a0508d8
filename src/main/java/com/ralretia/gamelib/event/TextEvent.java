/*
 * Carries only an event id and the source control whose text changed, so the new text has to be
 * read from the source.
 */
package com.ralretia.gamelib.event;

import java.util.EventObject;

/**
 * The text of a text control changed.
 */
public class TextEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final int fID;

	public TextEvent(Object source, int id) {
		super(source);
		fID = id;
	}

	public int getID() {
		return fID;
	}
}
