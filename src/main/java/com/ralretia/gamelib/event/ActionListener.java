/*
 * Callback interface for the ActionEvents a control fires.
 */
package com.ralretia.gamelib.event;

import java.util.EventListener;

/**
 * Receives the commands fired by a control.
 */
public interface ActionListener extends EventListener {
	public void actionPerformed(ActionEvent e);
}
