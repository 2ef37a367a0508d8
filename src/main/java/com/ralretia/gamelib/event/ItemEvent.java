/*
 * Reports one item's selection change. The source is typed ItemSelectable, so only such components
 * can fire it.
 */
package com.ralretia.gamelib.event;

import java.util.EventObject;

/**
 * An item of an ItemSelectable was selected (state 1) or deselected (state 2); id 701 as in
 * java.awt.event.ItemEvent.
 */
public class ItemEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final int fID;
	private final Object fItem;
	private final int fStateChange;

	public ItemEvent(ItemSelectable source, int id, Object item, int stateChange) {
		super(source);
		fID = id;
		fItem = item;
		fStateChange = stateChange;
	}

	public int getID() {
		return fID;
	}

	public Object getItem() {
		return fItem;
	}

	/**
	 * Returned as given; the constructor does not check that it is 1 or 2.
	 */
	public int getStateChange() {
		return fStateChange;
	}
}
