/*
 * Fetches images over HTTP and stores them in a disk cache that lasts across runs. setup must run
 * first to give the cache a root directory under the application scratch disk and to add the
 * "ImageLoader" section. loadImage uses that section. It serves a stored file while its expiry
 * time is still ahead. Otherwise it sends a conditional GET with the stored Last-Modified and
 * ETag. The actual async loading is left to subclasses through one shared static instance.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.Platform;
import com.ralretia.util.AsyncExecutor;
import com.ralretia.util.CacheManager;
import com.ralretia.util.FileCache;
import com.ralretia.util.HttpClientManager;
import com.ralretia.util.PBCache;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

abstract public class AbstractImageDownloader {

	/**
	 * Subclasses are expected to assign this, and getInstance returns null until one does.
	 */
	protected static AbstractImageDownloader fInstance = null;

	private CacheManager	cache;

	private String		userAgent;
	
	/**
	 * @param userAgent The user agent that will be used for connexions
	 */
	protected AbstractImageDownloader(String userAgent)
	{
		this.userAgent = userAgent;
		cache = CacheManager.create();
	}

	public static AbstractImageDownloader getInstance()
	{
		return fInstance;
	}
	
	/**
	 * Creates the cache directory if needed, then registers the "ImageLoader" section that
	 * loadImage reads from.
	 */
	public void setup(String appname)
	{
		File appSupport = Platform.getScratchDisk(appname);
		File cacheDir = new File(appSupport, "cache"); //$NON-NLS-1$
		if (!cacheDir.exists())
		{
			cacheDir.mkdirs();
		}
		cache.setRoot(cacheDir);
		cache.add("ImageLoader");
	}
	
	/**
	 * Returns the cached file for the URL, or null when the server answers with a status other
	 * than 200 or 304.
	 */
	protected File loadImage(URL url) throws IOException
	{
		File in = null;
		FileCache fileCache = cache.get("ImageLoader");
		PBCache.Cache.Entry entry = fileCache.get(url);
		// The stored copy is used as is until its Expires date, and revalidated after it.
		if ((entry != null) && (entry.getExpire() > System.currentTimeMillis()))
		{
			in = fileCache.getObject(entry);
		}
		else
		{
			HttpClient client = HttpClientManager.getInstance();
			// Create a method instance.
			HttpGet method = new HttpGet(url.toString());
			method.setHeader("User-Agent", userAgent);
			// The validators stored with a stale entry are sent back so the server can answer 304
			// instead of sending the image again.
			if ((entry != null) && (entry.hasLastModified()))
			{
				method.setHeader("If-Modified-Since", DateUtils.formatDate(new Date(entry.getLastModified())));
			}
			if ((entry != null) && (entry.hasETag()))
			{
				method.setHeader("If-None-Match", entry.getETag());
			}
			try
			{
				HttpResponse response = client.execute(method);
				StatusLine statusLine = response.getStatusLine();
				HttpEntity responseEntity = response.getEntity();
				
				int code = statusLine.getStatusCode();
				
				// On 304 the stored file is reused as it is, and its entry is not rebuilt.
				if (code == HttpStatus.SC_NOT_MODIFIED)
				{
					in = new File(entry.getPath());
				}
				else if (code == HttpStatus.SC_OK)
				{
					// On 200 a new entry is built from the response headers, and the body stream
					// is handed to the file cache.
					InputStream net = new BufferedInputStream(responseEntity.getContent());
					// We have our new entry, let's create it
					PBCache.Cache.Entry.Builder b = PBCache.Cache.Entry.newBuilder();
					b.setUrl(url.toExternalForm());
					try
					{
						if (response.getFirstHeader("Last-Modified") != null)
						{
							b.setLastModified(DateUtils.parseDate(response.getFirstHeader("Last-Modified").getValue()).getTime());
						}
						if (response.getFirstHeader("ETag") != null)
							b.setETag(response.getFirstHeader("ETag").getValue());
						if (response.getFirstHeader("Expires") != null)
							b.setExpire(DateUtils.parseDate(response.getFirstHeader("Expires").getValue()).getTime());
					}
					catch (DateParseException e)
					{
						// A bad Last-Modified or Expires date is rethrown as IOException, so
						// nothing is stored for that response.
						throw new IOException(e.getMessage());
					}
					entry = b.build();
					in = fileCache.put(url, entry, net, System.currentTimeMillis());
					// The cache index is saved right after each new image, so it survives a
					// restart.
					cache.persist();
				}

			}
			finally
			{
				// The request is aborted on every path, including errors, so the connection is
				// never left holding the response.
				method.abort();
			}
		}
		if (in != null)
		{
			return in;
		}
		
		return null;
	}
	
	public void purge(int level)
	{
		cache.purge(level);
	}

	public abstract void loadAsyncImage(URL url, AsyncExecutor.AsyncHandler handler);
}
