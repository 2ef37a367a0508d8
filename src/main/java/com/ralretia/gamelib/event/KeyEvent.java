/*
 * Adds the key code and the typed character to the common input event data; both are fixed at
 * construction.
 */
package com.ralretia.gamelib.event;

/**
 * A key event. Key codes are the java.awt.event.KeyEvent VK_ values, and a key with no character
 * has the char '\uffff'.
 */
public class KeyEvent extends InputEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * Both values stay as given; the constructor neither checks nor maps them.
	 */
	private final int fKeyCode;
	private final char fKeyChar;

	public KeyEvent(Object source, int id, long when, int modifiersEx, int keyCode, char keyChar) {
		super(source, id, when, modifiersEx);
		fKeyCode = keyCode;
		fKeyChar = keyChar;
	}

	public int getKeyCode() {
		return fKeyCode;
	}

	public char getKeyChar() {
		return fKeyChar;
	}
}
