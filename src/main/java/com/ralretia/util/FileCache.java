/*
 * The constructor loads the index, put stores a stream under a hashed name and records its entry,
 * get checks that the stored file still exists, and save and purge write or prune the index; all
 * index access is synchronized on the cache. Both stored copies and the index are written to a
 * temporary file first and then moved into place.
 */
package com.ralretia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Copies of downloaded URLs in one folder, each stored under the MD5 of its URL, with an index of
 * PBCache entries (the file "index.pb" in the same folder).
 */
public class FileCache {
	private static final Logger log = LoggerFactory.getLogger(FileCache.class);

	private static final String INDEX = "index.pb";

	private final File fDir;

	/**
	 * Keyed by the URL's external form; insertion order is kept, so save writes entries in the
	 * order they were first added.
	 */
	private final Map<String, PBCache.Cache.Entry> fEntries = new LinkedHashMap<String, PBCache.Cache.Entry>();

	/**
	 * Reads the index saved in dir, if any. An unreadable index leaves the cache empty.
	 */
	FileCache(File dir) {
		fDir = dir;
		fDir.mkdirs();
		File index = new File(fDir, INDEX);
		if (index.exists()) {
			try (InputStream in = new FileInputStream(index)) {
				for (PBCache.Cache.Entry e : PBCache.Cache.parseFrom(in).getEntryList()) {
					// A URL listed twice keeps its last entry.
					fEntries.put(e.getUrl(), e);
				}
			} catch (IOException e) {
				log.warn("Unreadable cache index {}, starting empty", index, e);
			}
		}
	}

	/**
	 * Null if the URL is unknown, or if its stored copy is gone.
	 */
	public synchronized PBCache.Cache.Entry get(URL url) {
		PBCache.Cache.Entry e = fEntries.get(url.toExternalForm());
		// A vanished file drops the entry too, so the next save no longer lists it.
		if (e != null && !new File(e.getPath()).exists()) {
			fEntries.remove(e.getUrl());
			return null;
		}
		return e;
	}

	public File getObject(PBCache.Cache.Entry entry) {
		return new File(entry.getPath());
	}

	/**
	 * Stores the whole stream as the copy of url and records entry for it, with the stored file's
	 * path. The stream is closed; the file's date is now. Replaces an earlier copy of the same URL.
	 */
	public synchronized File put(URL url, PBCache.Cache.Entry entry, InputStream in, long now) throws IOException {
		String name = Utilities.dumpRawBytes(new TBMD5MessageDigest().digest(url.toExternalForm().getBytes(StandardCharsets.UTF_8)));
		File file = new File(fDir, name);
		// The temporary file sits in the same folder, so the move below stays within one
		// directory, and a partial download never takes the final name.
		File tmp = File.createTempFile(name, ".part", fDir);
		try (InputStream src = in; OutputStream out = new FileOutputStream(tmp)) {
			src.transferTo(out);
		} catch (IOException e) {
			tmp.delete();
			throw e;
		}
		Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		file.setLastModified(now);
		fEntries.put(url.toExternalForm(), entry.toBuilder().setPath(file.getAbsolutePath()).build());
		return file;
	}

	synchronized void save() throws IOException {
		PBCache.Cache index = PBCache.Cache.newBuilder().addAllEntry(fEntries.values()).build();
		File tmp = File.createTempFile(INDEX, ".part", fDir);
		try (OutputStream out = new FileOutputStream(tmp)) {
			index.writeTo(out);
		}
		// Written whole to a temporary file first, so an interrupted save leaves the previous
		// index in place.
		Files.move(tmp.toPath(), new File(fDir, INDEX).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Level 0 drops the entries whose expiry date (when the server gave one) is before now; higher
	 * levels drop every entry. Their files are deleted.
	 */
	synchronized void purge(int level, long now) {
		for (Iterator<PBCache.Cache.Entry> it = fEntries.values().iterator(); it.hasNext();) {
			PBCache.Cache.Entry e = it.next();
			// At level 0 an entry without an expiry is kept, and a negative level acts like 0.
			// Removal goes through the iterator to avoid a concurrent modification error.
			if (level > 0 || (e.hasExpire() && e.getExpire() < now)) {
				new File(e.getPath()).delete();
				it.remove();
			}
		}
	}
}
