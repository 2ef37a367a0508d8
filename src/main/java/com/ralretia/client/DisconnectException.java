package com.ralretia.client;

import com.ralretia.application.DowException;

/**
 * Exception thrown when a disconnection has occurred.
 * 
 */
public class DisconnectException extends DowException {

    private static final long serialVersionUID = 5614325804391861042L;

    public DisconnectException(String msg) {
        super(6, msg);
    }

}
