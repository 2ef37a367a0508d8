/*
 * Reads the Properties given at construction directly, so later changes to them show.
 */
package com.ralretia.util;

import java.util.Properties;

/**
 * The program's settings as typed lookups.
 */
public class Config {

	private final Properties fProperties;

	public Config(Properties properties) {
		fProperties = properties;
	}

	/**
	 * The setting, or def when it is not set.
	 */
	public String getProperty(String key, String def) {
		return fProperties.getProperty(key, def);
	}

	public boolean getBooleanProperty(String key, boolean def) {
		String value = fProperties.getProperty(key);
		// Trimmed, then only "true" in any case gives true; "yes" or "1" give false.
		return value == null ? def : Boolean.parseBoolean(value.trim());
	}

}
