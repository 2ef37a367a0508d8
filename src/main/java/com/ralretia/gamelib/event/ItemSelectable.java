/*
 * Contract for components whose items can be selected and which fire ItemEvents to registered
 * listeners.
 */
package com.ralretia.gamelib.event;

/**
 * A component holding items that can be selected, as java.awt.ItemSelectable.
 */
public interface ItemSelectable {
	public Object[] getSelectedObjects();
	public void addItemListener(ItemListener l);
	public void removeItemListener(ItemListener l);
}
