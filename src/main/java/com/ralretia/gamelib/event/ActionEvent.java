/*
 * Carries an event id and a command string from a control to its ActionListeners, with the control
 * as the event source.
 */
package com.ralretia.gamelib.event;

import java.util.EventObject;

/**
 * A command fired by a control; the usual id is 1001, as java.awt.event.ActionEvent.ACTION_PERFORMED.
 */
public class ActionEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Neither value is checked, so a null command passes through unchanged.
	 */
	private final int fID;
	private final String fCommand;

	public ActionEvent(Object source, int id, String command) {
		super(source);
		fID = id;
		fCommand = command;
	}

	public int getID() {
		return fID;
	}

	public String getActionCommand() {
		return fCommand;
	}
}
