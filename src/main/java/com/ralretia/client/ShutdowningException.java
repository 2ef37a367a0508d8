/*
 * Checked exception thrown by OnlineClientImpl once the application says to stop.
 */
package com.ralretia.client;

public class ShutdowningException extends Exception {

}
