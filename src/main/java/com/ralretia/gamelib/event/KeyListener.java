/*
 * Callback interface with one method per kind of key event: press, release and typed.
 */
package com.ralretia.gamelib.event;

import java.util.EventListener;

/**
 * Receives key events.
 */
public interface KeyListener extends EventListener {
	public void keyPressed(KeyEvent e);
	public void keyReleased(KeyEvent e);
	public void keyTyped(KeyEvent e);
}
