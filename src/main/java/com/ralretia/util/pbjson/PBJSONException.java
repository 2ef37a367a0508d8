/*
 * The checked exception that both PB2JSON conversions throw, always carrying the library exception
 * as its cause.
 */
package com.ralretia.util.pbjson;

/**
 * A message that cannot be turned into JSON, or JSON that does not fit the message type.
 */
@SuppressWarnings("serial")
public class PBJSONException extends Exception {

	public PBJSONException(String message, Throwable cause) {
		super(message, cause);
	}

}
