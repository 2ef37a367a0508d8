/*
 * Unchecked exception that carries the numeric code of a failed reply in the public error field
 * and uses the server's message as its message. The constants name the codes: 1 to 5 are errors
 * and 10 to 13 are informational.
 */
package com.ralretia.application.api;

public class DowConnectException extends RuntimeException {
    // Holds error code for later use
    public final int error;
    
    /**
     * Error constants returned as part of the data.
     *
     */
    public static final int NO_ERROR = 0;
    public static final int ERR_CONNECTION = 1;
    public static final int ERR_BADDATA = 2;
    public static final int ERR_BADKEY = 3;
    public static final int ERR_NOACCOUNT = 4;
    public static final int ERR_EXISTING_EMAIL = 5;

    public static final int INFO_ACCOUNT_CREATED = 10;
    public static final int INFO_ACCOUNT_REUSED = 11;
    public static final int INFO_EMAIL_REUSED = 12;
    public static final int INFO_PASSWORD_RESET = 13;

	public DowConnectException(int error, String errorMessage) {
		super(errorMessage);
		this.error = error;
	}

}
