/*
 * Unchecked exception that carries an alert code and its parameters from a disconnection to the
 * client, which reads them back through the synchronized getters. The parameters array is kept as
 * given.
 */
package com.ralretia.client;

/**
 * Exception messaged from disconnection to client.
 * 
 */
public class DisconnectionException extends RuntimeException {

    private static final long serialVersionUID = -1329042664911920012L;

    private Object[] fAlertParams;

    private int fAlertCode;

    public DisconnectionException(int code, Object[] params) {
        fAlertParams = params;
        fAlertCode = code;
    }

    /**
     * @return the fAlertParams
     */
    public synchronized Object[] getAlertParams() {
        return fAlertParams;
    }

    /**
     * @return the fAlertCode
     */
    public synchronized int getAlertCode() {
        return fAlertCode;
    }

}
