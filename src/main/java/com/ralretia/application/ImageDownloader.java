/*
 * Registers itself as the shared downloader when constructed; if several are created, the last one
 * wins. loadAsyncImage queues a job on AsyncExecutor that resolves the URL to a local file with
 * loadImage and decodes it with GraphicToolkit, and the result or error goes to the handler.
 */
package com.ralretia.application;

import com.ralretia.gamelib.GraphicToolkit;
import com.ralretia.ui.controls.AbstractImageDownloader;
import com.ralretia.util.AsyncExecutor;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * The program's image downloader. Creating it makes it the shared instance HttpImageControl uses;
 * setup(appname) must follow. Each image is loaded on the AsyncExecutor's threads, from the disk
 * cache or the network, and handed to the handler as a Pixmap.
 */
public class ImageDownloader extends AbstractImageDownloader {

	public ImageDownloader(String userAgent) {
		super(userAgent);
		fInstance = this;
	}

	/**
	 * A server answer other than 200 or 304 reaches the handler as an IOException.
	 */
	@Override
	public void loadAsyncImage(final URL url, AsyncExecutor.AsyncHandler handler) {
		AsyncExecutor.getInstance().execute("loadImage", method -> {
			File file = loadImage(url);
			// A null file becomes a failure for the handler, so it never receives a null image.
			if (file == null) {
				throw new IOException("No image at " + url);
			}
			return GraphicToolkit.loadImage(file);
		}, handler);
	}
}
