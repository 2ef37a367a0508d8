package com.ralretia.ui.controls;

/**
 * An event describing the completion request.
 * @see CompletionListener
 */
public class CompletionEvent {

	/**
	 * ctx stays null when the one-argument constructor is used.
	 */
	private CharSequence sequence;
	private CompletionContext ctx;

	public CompletionEvent(CharSequence sequence) {
		this.sequence = sequence;
	}
	
	public CompletionEvent(CharSequence sequence, CompletionContext context) {
		this.sequence = sequence;
		this.ctx = context;
	}
	
	/**
	 * @return the character sequence containing the text associated with the
	 * completion event.
	 */
	public CharSequence getText() {
		return this.sequence;
	}
	
		
	public CompletionContext getContext() {
		return this.ctx;
	}
	
}
