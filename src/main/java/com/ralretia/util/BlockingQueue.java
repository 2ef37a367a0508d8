/*
 * Only a holder: the nested unchecked exception lets close errors pass through calls without a
 * throws clause.
 */
package com.ralretia.util;

/**
 * Holds the exception the request layer throws when its queue is closed.
 */
public class BlockingQueue {

	/**
	 * Unchecked: thrown from dequeue calls once the queue is closed.
	 */
	@SuppressWarnings("serial")
	public static class TBClosedQueueException extends RuntimeException {
		public TBClosedQueueException(String message) {
			super(message);
		}
	}

}
