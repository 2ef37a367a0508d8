/*
 * Callback interface for text changes of a text control.
 */
package com.ralretia.gamelib.event;

import java.util.EventListener;

/**
 * Told when the text of a text control changes.
 */
public interface TextListener extends EventListener {
	public void textValueChanged(TextEvent e);
}
