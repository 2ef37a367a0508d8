/*
 * Image control that fetches its picture from a URL in the background. setURL starts a download
 * only when the string differs from the last one stored. The inner handler then swaps the old
 * image for the downloaded Pixmap and asks the view to relayout.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.Pixmap;
import com.ralretia.util.AsyncExecutor;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

import java.net.MalformedURLException;
import java.net.URL;

public class HttpImageControl extends ImageControl
{
	private String url;

	public HttpImageControl(View father, String name, UIProperties ui, UIProperties text)
	{
		super(father, name, ui, text);
	}

	public void setURL(String url) throws MalformedURLException
	{
		if (this.url == null || !this.url.equals(url))
		{
			this.url = url;

			// The field is assigned before new URL runs, so a string that throws
			// MalformedURLException stays stored, and repeating the same string starts no
			// download.
			AbstractImageDownloader.getInstance().loadAsyncImage(new URL(url), new ImageDownloadHandler());
		}
	}

	private class ImageDownloadHandler implements AsyncExecutor.AsyncHandler
	{

		@Override
		public void handleException(String method, Throwable exception)
		{
			// Forgets the URL, so setting it again retries the download.
			url = null;
		}

		@Override
		public void handleResult(String method, Object result)
		{
			flushImage();
			setImage((Pixmap) result);
			// Relayout is needed because ImageControl takes its minimum and preferred sizes from
			// the PixmapUI, which now holds a different image.
			getView().invalidateLayout();
		}
	}

	@Override
	public void release()
	{
		super.release();
		flushImage();
	}

}
