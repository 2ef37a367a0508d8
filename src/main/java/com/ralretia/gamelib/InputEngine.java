package com.ralretia.gamelib;

import com.ralretia.util.Log;

import java.util.ArrayList;

/**
 * Events wait in fQueue until drain hands each one to dispatch.
 */
public abstract class InputEngine {

	/**
	 * The marker interface for generic events
	 * 
	 */
	public static interface GenericEvent {
	}

	final protected ArrayList<GenericEvent> fQueue = new ArrayList<GenericEvent>();

	public InputEngine() {
	}

	public abstract int getMouseX();

	public abstract int getMouseY();

	/**
	 * Drains the input event queue.
	 * 
	 */
	public void drain() {
		// The size is read on every pass, so events added during dispatch are handled in this same
		// drain.
		for (int i = 0; i < fQueue.size(); i++) {
			try {
				dispatch(fQueue.get(i));
			} catch (Exception e) {
				// a failing event is logged and the remaining events are still dispatched
				Log.logDebug(e);
			}
		}

		fQueue.clear();
	}

	/**
	 * Dispatches the generic event to the right corresponding event handler
	 */
	public abstract void dispatch(GenericEvent e);

}
