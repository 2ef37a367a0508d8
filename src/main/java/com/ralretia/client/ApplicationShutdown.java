/*
 * Polled through shouldContinue by running code to decide whether to keep working.
 */
package com.ralretia.client;

public interface ApplicationShutdown {

    static public final int CHECK_PACE=100;
    
    boolean shouldContinue();
    
}
