/*
 * Application exception for a lost connection that always carries the game connection-lost alert
 * code plus a message.
 */
package com.ralretia.client;

import com.ralretia.application.DowException;
import com.ralretia.ui.controls.AbstractController;

/**
 * Exception thrown when a disconnection has occurred.
 * 
 */
public class DisconnectException extends DowException {

    private static final long serialVersionUID = 5614325804391861042L;

    public DisconnectException(String msg) {
        super(AbstractController.ALERT_SERVER_CONNECTIONLOST_GAME, msg);
    }

}
