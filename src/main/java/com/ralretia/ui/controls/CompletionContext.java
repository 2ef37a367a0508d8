package com.ralretia.ui.controls;

/**
 * A marker interface for arbitrary data a listener or completion wants to
 * attach to a completion event/completion result.
 *
 * @see CompletionEvent
 */
public interface CompletionContext {

}
