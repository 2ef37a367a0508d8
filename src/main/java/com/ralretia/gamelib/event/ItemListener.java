/*
 * Callback interface for the ItemEvents fired by an ItemSelectable.
 */
package com.ralretia.gamelib.event;

import java.util.EventListener;

/**
 * Told when an item is selected or deselected.
 */
public interface ItemListener extends EventListener {
	public void itemStateChanged(ItemEvent e);
}
