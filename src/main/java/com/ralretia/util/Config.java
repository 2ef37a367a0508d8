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

	public boolean getBooleanProperty(String key, boolean def) {
		String value = fProperties.getProperty(key);
		return value == null ? def : Boolean.parseBoolean(value.trim());
	}

}
