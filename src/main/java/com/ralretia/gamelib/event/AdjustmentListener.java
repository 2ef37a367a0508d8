/*
 * Callback interface through which a scrollbar reports each new value.
 */
package com.ralretia.gamelib.event;

import java.util.EventListener;

/**
 * Told when the value of a scrollbar changes.
 */
public interface AdjustmentListener extends EventListener {
	public void adjustmentValueChanged(AdjustmentEvent e);
}
