/*
 * Holds the state shared by key and mouse events. The id, timestamp and extended modifier word are
 * fixed at construction. Only the consumed flag changes afterwards, through consume. Each
 * is...Down query tests a single bit of the modifier word.
 */
package com.ralretia.gamelib.event;

import java.util.EventObject;

/**
 * Base of the mouse and key events: id, time, extended modifier flags and the consumed state.
 * The modifier flags use the values of java.awt.event.InputEvent's extended masks.
 */
public class InputEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Each modifier key has one bit, at bits 6 to 9. A word with several keys held has several
	 * bits set; for example shift plus ctrl is 64 + 128 = 192, and both isShiftDown and
	 * isControlDown are true.
	 */
	private static final int SHIFT_DOWN_MASK = 1 << 6;
	private static final int CTRL_DOWN_MASK = 1 << 7;
	private static final int META_DOWN_MASK = 1 << 8;
	private static final int ALT_DOWN_MASK = 1 << 9;

	private final int fID;
	private final long fWhen;
	private final int fModifiersEx;
	/**
	 * Starts false and can only be set, never cleared.
	 */
	private boolean fConsumed;

	public InputEvent(Object source, int id, long when, int modifiersEx) {
		super(source);
		fID = id;
		fWhen = when;
		fModifiersEx = modifiersEx;
	}

	public int getID() {
		return fID;
	}

	public long getWhen() {
		return fWhen;
	}

	public int getModifiersEx() {
		return fModifiersEx;
	}

	public boolean isShiftDown() {
		return (fModifiersEx & SHIFT_DOWN_MASK) != 0;
	}

	public boolean isControlDown() {
		return (fModifiersEx & CTRL_DOWN_MASK) != 0;
	}

	public boolean isMetaDown() {
		return (fModifiersEx & META_DOWN_MASK) != 0;
	}

	public boolean isAltDown() {
		return (fModifiersEx & ALT_DOWN_MASK) != 0;
	}

	/** Marks the event as handled, so later handlers can skip it. */
	public void consume() {
		fConsumed = true;
	}

	public boolean isConsumed() {
		return fConsumed;
	}
}
