/*
 * Extends Properties with a key order kept beside the map. put, remove and clear mirror each key
 * into fOrder, and keys, getKeys and getValues walk that order instead of the hash order. load
 * fills the map through put, so the order is the file's. The typed getters parse the raw string,
 * read either straight by key or through getPropertyOrDefault's name-then-type fallback, and
 * return the caller's default only when no value is set.
 */
package com.ralretia.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * The UI and message files of a view: a .properties file with typed getters. Control settings are
 * read from "name.prop" first and then from the fallback group "type.prop". Keys enumerate in file
 * order, which is the order a view creates its controls in, and so their paint order in a layer.
 */
@SuppressWarnings("serial")
public class UIProperties extends Properties {

	/**
	 * Insertion-ordered. Putting a key that is already present keeps its first position, so a key
	 * repeated in the file stays where it first appeared while its later value wins.
	 */
	private final Set<Object> fOrder = Collections.synchronizedSet(new LinkedHashSet<Object>());

	public UIProperties() {
	}

	/**
	 * Reads the stream in the given charset. A missing stream (null) is an IOException, as any other
	 * read failure.
	 */
	public void load(InputStream in, String charset) throws IOException {
		// Checked before the try, so the finally never has to close a null stream.
		if (in == null) {
			throw new FileNotFoundException("no properties stream");
		}
		try {
			// An unknown charset name fails in the InputStreamReader constructor with an
			// IOException; the finally still closes the stream.
			load(new InputStreamReader(in, charset));
		} finally {
			in.close();
		}
	}

	/**
	 * Null if absent.
	 */
	public String getString(String key) {
		return getProperty(key);
	}

	/**
	 * Reads "name.prop", then "type.prop"; null if neither is set.
	 */
	public String getPropertyOrDefault(String prop, String name, String type) {
		// Example: prop "width", name "okbutton", type "button" reads okbutton.width, and only if
		// that is unset button.width.
		String value = getProperty(name + "." + prop);
		if (value == null) {
			value = getProperty(type + "." + prop);
		}
		return value;
	}

	public boolean getBoolean(String key) {
		// An absent key, or any text other than true in any letter case, gives false.
		return Boolean.parseBoolean(getProperty(key));
	}

	public boolean getBoolean(String prop, String name, String type) {
		return Boolean.parseBoolean(getPropertyOrDefault(prop, name, type));
	}

	public boolean getBoolean(String prop, String name, String type, boolean def) {
		String value = getPropertyOrDefault(prop, name, type);
		// Trimmed before parsing. Only an absent value gets def; a present value that is not true
		// reads as false.
		return value == null ? def : Boolean.parseBoolean(value.trim());
	}

	public int getInt(String key, int def) {
		String value = getProperty(key);
		// A present value that is not an integer throws NumberFormatException instead of giving
		// def.
		return value == null ? def : Integer.parseInt(value.trim());
	}

	public int getInt(String prop, String name, String type, int def) {
		String value = getPropertyOrDefault(prop, name, type);
		return value == null ? def : Integer.parseInt(value.trim());
	}

	public float getFloat(String key, float def) {
		String value = getProperty(key);
		return value == null ? def : Float.parseFloat(value.trim());
	}

	public float getFloat(String prop, String name, String type, float def) {
		String value = getPropertyOrDefault(prop, name, type);
		return value == null ? def : Float.parseFloat(value.trim());
	}

	public double getDouble(String prop, String name, String type, double def) {
		String value = getPropertyOrDefault(prop, name, type);
		return value == null ? def : Double.parseDouble(value.trim());
	}

	@Override
	public synchronized Object put(Object key, Object value) {
		fOrder.add(key);
		return super.put(key, value);
	}

	@Override
	public synchronized Object remove(Object key) {
		fOrder.remove(key);
		return super.remove(key);
	}

	@Override
	public synchronized void clear() {
		fOrder.clear();
		super.clear();
	}

	@Override
	public synchronized Enumeration<Object> keys() {
		// Hands out a copy of fOrder, so puts or removes made during the enumeration do not
		// disturb it.
		return Collections.enumeration(new ArrayList<Object>(fOrder));
	}

	@SuppressWarnings("rawtypes")
	public Enumeration getKeys() {
		return keys();
	}

	public Enumeration<String> getValues() {
		List<String> values = new ArrayList<String>();
		for (Enumeration<Object> e = keys(); e.hasMoreElements();) {
			// Values come in key order. A key that is not a String fails this cast.
			values.add(getProperty((String) e.nextElement()));
		}
		return Collections.enumeration(values);
	}

}
