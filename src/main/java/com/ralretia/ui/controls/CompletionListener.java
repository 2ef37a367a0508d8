package com.ralretia.ui.controls;

/**
 * Supplies a Completion for the text carried by a CompletionEvent.
 */
public interface CompletionListener {
	/**
	 * Called when an autocompletion is requested
	 * @param ev the autocomplete event
	 * @return a completion description
	 */
	public Completion complete(CompletionEvent ev);
}
