/*
 * Copies text to and reads text from the system clipboard through AWT: setContent puts a string
 * selection on the clipboard, and getContent reads the clipboard's contents back as a String.
 */
package com.ralretia.ui;

import com.ralretia.ui.controls.ClipboardManager;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class AWTClipboardManager implements ClipboardManager {

	/**
	 * The system clipboard is fetched once, when the object is built; Toolkit throws
	 * HeadlessException at that point when no display is available.
	 */
	private final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
	
	/* (non-Javadoc)
	 * @see com.ralretia.ui.controls.ClipboardManager#setContent(java.lang.String)
	 */
	public void setContent(String content) {

		StringSelection clipString = new StringSelection(content);
		
		// The selection is passed as both the contents and the owner, so no separate owner object
		// is needed.
		clipboard.setContents(clipString, clipString);
	
	}

    /* (non-Javadoc)
     * @see com.ralretia.ui.controls.ClipboardManager#getContent()
     */
    public String getContent() {
        
        Transferable clipData = clipboard.getContents(this);

        // Returns null when the clipboard is empty, the contents cannot be provided as text or the
        // read fails.
        if (clipData == null) {
            return null;
        }
        try {
            // The string flavor gives the contents as a java.lang.String, which is why the cast
            // holds.
            return (String)(clipData.getTransferData(DataFlavor.stringFlavor));
        } catch(UnsupportedFlavorException e) {
        } catch(IOException e) {
        }

        return null;
    
    }

    
}
