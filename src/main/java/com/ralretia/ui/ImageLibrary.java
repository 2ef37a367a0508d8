/*
 * Declares an image store. Implementations load images from a folder or from a named subset while
 * reporting progress, unload and free them, look pixmaps up by name, and track progress counters
 * and mandatory resources.
 */
package com.ralretia.ui;

import com.ralretia.gamelib.Pixmap;
import com.ralretia.util.ProgressInputStream;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

public interface ImageLibrary {

	public Map<String, Pixmap> getPixmaps();
	public void loadDirectoryImages(File addPath, FilenameFilter filter, ProgressInputStream.ProgressCallback progress, boolean preload, boolean scale) throws IOException;
    public void loadImagesFrom(Set<String> subList, String name, ProgressInputStream.ProgressCallback callback, String uiFile) throws IOException;
    public void unloadImages(Set<String> subList, String prefix, String uiFile );
    public boolean isImageLoaded(String imageName);
    public void freeMemory( );
	public boolean resourcesDynamicLoading();

	public void resetProgress();
	public void setMax(int max);
	public Pixmap get(String name);
	public void setMandatoryResources(Set<String> mandatoryCards);
	public File getRoot();
    /**
     * Declared to throw InterruptedException so that an implementation may block the caller until
     * loading completes.
     */
    public void await() throws InterruptedException;
}
