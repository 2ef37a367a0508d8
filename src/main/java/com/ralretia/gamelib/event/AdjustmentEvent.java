/*
 * Immutable event carrying the new integer value of a scrollbar-like control.
 */
package com.ralretia.gamelib.event;

import java.util.EventObject;

/**
 * The value of an adjustable (a scrollbar) changed. getAdjustable returns the scrollbar that
 * fired it, which is also the event source.
 */
public class AdjustmentEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final int fValue;

	public AdjustmentEvent(Object adjustable, int value) {
		super(adjustable);
		fValue = value;
	}

	/**
	 * Returns getSource unchanged; no separate field holds the adjustable.
	 */
	public Object getAdjustable() {
		return getSource();
	}

	public int getValue() {
		return fValue;
	}
}
