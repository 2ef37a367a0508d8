/*
 * add creates a FileCache per name under fRoot, get looks it up, and persist and purge walk all of
 * them. Every method but setRoot locks the manager, so these calls never overlap.
 */
package com.ralretia.util;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Named file caches kept in sub-folders of one root folder. Each cache keeps its index in memory;
 * persist writes the indexes to disk.
 */
public class CacheManager {

	private File fRoot;

	private final Map<String, FileCache> fCaches = new HashMap<String, FileCache>();

	public static CacheManager create() {
		return new CacheManager();
	}

	/**
	 * Must be set before add.
	 */
	public void setRoot(File root) {
		fRoot = root;
	}

	/**
	 * Opens the cache "name" in the folder of that name under the root, with the index persisted
	 * there before. A name already added is kept as it is.
	 */
	public synchronized void add(String name) {
		if (!fCaches.containsKey(name)) {
			// fRoot is read here, so a later setRoot affects only caches added afterwards.
			fCaches.put(name, new FileCache(new File(fRoot, name)));
		}
	}

	/**
	 * Null if the name was not added.
	 */
	public synchronized FileCache get(String name) {
		return fCaches.get(name);
	}

	public synchronized void persist() throws IOException {
		for (FileCache c : fCaches.values()) {
			// The first failing save throws, and the caches after it are not saved in this call.
			c.save();
		}
	}

	/**
	 * Level 0 drops the entries past the expiry date their server gave; any higher level empties the caches.
	 */
	public synchronized void purge(int level) {
		// One timestamp for all caches, so they judge expiry at the same instant.
		long now = System.currentTimeMillis();
		for (FileCache c : fCaches.values()) {
			c.purge(level, now);
		}
	}
}
