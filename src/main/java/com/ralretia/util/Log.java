/*
 * Sends every message to one slf4j logger named after Log. logCritical writes at error level
 * behind a [CRITICAL] prefix, and logDebug(Throwable) logs the throwable's string together with
 * its stack trace.
 */
package com.ralretia.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static logging helpers for the engine code, over slf4j like the rest of the tree.
 */
public class Log {

	private static final Logger log = LoggerFactory.getLogger(Log.class);

	public static void logDebug(String message) {
		log.debug(message);
	}

	public static void logDebug(Throwable t) {
		log.debug(String.valueOf(t), t);
	}

	public static void logInfo(String message) {
		log.info(message);
	}

	public static void logCritical(String message) {
		log.error("[CRITICAL] {}", message);
	}

}
