/*
 * Holds one shared instance that forwards show and hide requests to whatever keyboard was last
 * set; while none is set, both requests do nothing.
 */
package com.ralretia.ui.controls;

public class VirtualKeyboardManager implements VirtualKeyboard {
	private static volatile VirtualKeyboardManager s_Instance = null;
	private VirtualKeyboard fVirtualKeyboard = null;
	
	private VirtualKeyboardManager()
	{
		
	}
	
	public static VirtualKeyboardManager getInstance()
	{
		// The volatile field lets this unlocked check see a fully built instance, and the second
		// check inside the lock stops two threads from each creating one.
		if (s_Instance == null)
			synchronized (VirtualKeyboardManager.class)
			{
				if (s_Instance == null)
					s_Instance = new VirtualKeyboardManager();
			}	
		return s_Instance;		
	}
	
	@Override
	public void showVirtualKeyboard(Control control) {
		if ( null != fVirtualKeyboard)
			 fVirtualKeyboard.showVirtualKeyboard(control);			
	}

	@Override
	public void hideVirtualKeyboard() {
		if ( null != fVirtualKeyboard)
			 fVirtualKeyboard.hideVirtualKeyboard();	
	}

	public void setVirtualKeyboard(VirtualKeyboard virtualKeyboard) {
		// Passing null turns forwarding off again.
		fVirtualKeyboard = virtualKeyboard;
	}
	
	public boolean hasVirtualKeyboard()
	{
		return fVirtualKeyboard != null;
	}
}
