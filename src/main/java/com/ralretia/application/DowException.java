/*
 * Unchecked exception that carries an alert code next to its message. Lobby's thread catches it
 * and shows that code's alert, unless the client has already shut down.
 */
package com.ralretia.application;

/**
 * Unchecked, so a request queue can throw it without its callers declaring it. The code is the
 * alert the program shows for it (6 = connection to the server lost).
 */
public class DowException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final int fCode;

    public DowException(int code, String message) {
        super(message);
        fCode = code;
    }

    public int getCode() {
        return fCode;
    }
}
