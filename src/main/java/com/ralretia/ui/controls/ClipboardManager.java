/*
 * Interface for storing and reading back a clipboard's text content.
 */
package com.ralretia.ui.controls;

public interface ClipboardManager {
	public void setContent(String content);
	public String getContent();
}
