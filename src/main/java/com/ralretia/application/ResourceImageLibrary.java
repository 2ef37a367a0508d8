/*
 * Caches images under their names in the inherited pixmaps map, alongside the decoded image behind
 * each pixmap. load checks the cache, then a registered folder file, then the classpath. Names
 * that fail to load are not cached, so each later call tries again. The two maps change together
 * under the library's lock, in add and flush. Batch loads track loaded and total counts in the
 * inherited current and max fields and report them to the callback after every name. Mandatory
 * resources survive unloadImages and freeMemory.
 */
package com.ralretia.application;

import com.ralretia.gamelib.GraphicToolkit;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.ui.AbstractImageLibrary;
import com.ralretia.util.ProgressInputStream;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The program's images, read from the classpath ("img/loading/background.png" is the resource
 * "/img/loading/background.png") or from a folder, and kept by name until their view unloads them.
 * The decoded source of each pixmap is kept too, for the pixmap filters.
 */
public class ResourceImageLibrary extends AbstractImageLibrary {

	private static final Logger log = LoggerFactory.getLogger(ResourceImageLibrary.class);

	/**
	 * Keyed by pixmap identity, not equals. flush removes the entry, so no source outlives its
	 * pixmap.
	 */
	private final Map<Pixmap, BufferedImage> fSources = new IdentityHashMap<Pixmap, BufferedImage>();

	/**
	 * Files of the folders given to loadDirectoryImages, by name.
	 */
	private final Map<String, File> fFiles = new HashMap<String, File>();

	/**
	 * Views preload their required images and unload them when they close.
	 */
	@Override
	public boolean resourcesDynamicLoading() {
		return true;
	}

	/**
	 * The pixmap of name, loaded now if it isn't yet; null when there is no such image.
	 */
	public synchronized Pixmap load(String name) {
		Pixmap pixmap = pixmaps.get(name);
		if (pixmap == null) {
			// A folder file wins over a classpath resource of the same name. The resource path is
			// the name with "/" in front.
			File file = fFiles.get(name);
			InputStream in = file == null ? getClass().getResourceAsStream("/" + name) : null;
			if (file == null && in == null) {
				return null;
			}
			try {
				// ImageIO.read gives null for a format it cannot read. add turns that into an
				// IOException, so the name is logged and left out of the cache.
				pixmap = add(name, file != null ? ImageIO.read(file) : ImageIO.read(in));
			} catch (IOException e) {
				log.error("Can't read image {}", name, e);
			}
		}
		return pixmap;
	}

	private Pixmap add(String name, BufferedImage image) throws IOException {
		if (image == null) {
			throw new IOException("no image reader for " + name);
		}
		Pixmap pixmap = GraphicToolkit.createPixmap(image);
		// Both maps are updated together, so getSource finds every pixmap this library made.
		pixmaps.put(name, pixmap);
		fSources.put(pixmap, image);
		return pixmap;
	}

	/**
	 * The image a pixmap of this library was made from, null for other pixmaps.
	 */
	public synchronized BufferedImage getSource(Pixmap pixmap) {
		return fSources.get(pixmap);
	}

	/**
	 * Loads every name not loaded yet, reporting (loaded, total) after each one.
	 */
	public void loadImagesFrom(Set<String> subList, String name, ProgressInputStream.ProgressCallback callback, String uiFile) throws IOException {
		// For 3 names the callback gets (1,3), (2,3) and (3,3). Names already loaded and missing
		// ones count too, so the bar always reaches its end.
		setMax(subList.size());
		resetProgress();
		for (String image : subList) {
			if (load(image) == null) {
				log.warn("Missing image {} (for {})", image, uiFile);
			}
			current++;
			if (callback != null) {
				callback.update(current, max);
			}
		}
	}

	/**
	 * Loads the files of a folder that the filter accepts, named by their file name. Without
	 * preload nothing is read now: each image is read when first asked for through load.
	 */
	public void loadDirectoryImages(File addPath, FilenameFilter filter, ProgressInputStream.ProgressCallback progress, boolean preload, boolean scale)
			throws IOException {
		// listFiles gives null when the path is not a folder or cannot be read.
		File[] files = addPath.listFiles(filter);
		if (files == null) {
			throw new IOException("Not a folder: " + addPath);
		}
		setMax(files.length);
		resetProgress();
		for (File file : files) {
			// This method is not synchronized as a whole, so only each put takes the lock, and
			// load takes it on its own.
			synchronized (this) {
				fFiles.put(file.getName(), file);
			}
			// Without preload the file is only registered, and load reads it the first time it is
			// asked for.
			if (preload) {
				load(file.getName());
			}
			current++;
			if (progress != null) {
				progress.update(current, max);
			}
		}
	}

	/**
	 * Flushes and forgets the named images, but for the mandatory ones.
	 */
	public synchronized void unloadImages(Set<String> subList, String prefix, String uiFile) {
		for (String name : subList) {
			if (!mandatoryResources.contains(name)) {
				// Names that were never loaded give null from remove, which flush ignores.
				flush(pixmaps.remove(name));
			}
		}
	}

	@Override
	public synchronized boolean isImageLoaded(String imageName) {
		return pixmaps.containsKey(imageName);
	}

	/**
	 * Flushes every image but the mandatory ones.
	 */
	public synchronized void freeMemory() {
		// Removes through the iterator so that removing entries during the loop does not throw
		// ConcurrentModificationException.
		for (Iterator<Map.Entry<String, Pixmap>> it = pixmaps.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, Pixmap> entry = it.next();
			if (!mandatoryResources.contains(entry.getKey())) {
				flush(entry.getValue());
				it.remove();
			}
		}
	}

	private void flush(Pixmap pixmap) {
		if (pixmap != null) {
			fSources.remove(pixmap);
			pixmap.flush();
		}
	}
}
