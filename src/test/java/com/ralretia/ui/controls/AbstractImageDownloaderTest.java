/*
 * Runs the image downloader's cache against an in-process HTTP server on a loopback port. Every
 * reply carries an ETag built from a version, a fixed Last-Modified and an Expires. That Expires
 * is an hour ahead, or an hour behind for /stale.png. The server answers 304 when If-None-Match
 * matches the ETag. Each request's path and If-None-Match value are logged, so the tests can tell
 * exactly which loads reached the server. Before each test the platform's scratch disk is set to a
 * temporary folder, so the cache and its index live only there.
 */
package com.ralretia.ui.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralretia.gamelib.LinuxPlatformImplementation;
import com.ralretia.gamelib.Platform;
import com.ralretia.application.ImageDownloader;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.utils.DateUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The image cache against a local server: a fresh copy is reused without a request, an expired one
 * is revalidated (304) or replaced (200), and the index survives a restart.
 */
public class AbstractImageDownloaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private HttpServer server;
	private final List<String> requests = new ArrayList<String>();
	/**
	 * The version served for /stale.png. It is volatile because the test thread changes it while
	 * the server's handler threads read it.
	 */
	private volatile String staleVersion = "v1";

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system choose a free port; url reads the port back from the bound
		// address.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			boolean stale = path.equals("/stale.png");
			String version = stale ? staleVersion : "v1";
			String etag = "\"" + version + "\"";
			// Handler threads append to the log while the test thread reads it, so access is
			// locked.
			synchronized (requests) {
				requests.add(path + " " + ex.getRequestHeaders().getFirst("If-None-Match"));
			}
			// An Expires an hour in the past makes every cached copy of /stale.png expired at
			// once, which forces a conditional request on every load.
			long expires = System.currentTimeMillis() + (stale ? -3600000L : 3600000L);
			ex.getResponseHeaders().add("ETag", etag);
			ex.getResponseHeaders().add("Last-Modified", DateUtils.formatDate(new Date(1000000000000L)));
			ex.getResponseHeaders().add("Expires", DateUtils.formatDate(new Date(expires)));
			// A matching validator gets 304 with no body (length -1); anything else gets 200 with
			// the version text as the body.
			if (etag.equals(ex.getRequestHeaders().getFirst("If-None-Match"))) {
				ex.sendResponseHeaders(304, -1);
			} else {
				byte[] body = version.getBytes(StandardCharsets.US_ASCII);
				ex.sendResponseHeaders(200, body.length);
				try (OutputStream out = ex.getResponseBody()) {
					out.write(body);
				}
			}
			ex.close();
		});
		server.start();
		// These must be set before any downloader's setup, so that its files go under the
		// temporary folder.
		Platform.setTestable(new LinuxPlatformImplementation());
		LinuxPlatformImplementation.setScratchDisk(tmp.getRoot());
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private URL url(String path) throws IOException {
		return new URL("http://localhost:" + server.getAddress().getPort() + path);
	}

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.US_ASCII);
	}

	@Test
	public void storesRevalidatesAndExpires() throws IOException {
		ImageDownloader d = new ImageDownloader("test-agent");
		d.setup("test");

		assertEquals("v1", read(d.loadImage(url("/fresh.png"))));
		assertEquals("v1", read(d.loadImage(url("/fresh.png"))));
		// The second load of /fresh.png came from cache: the server saw one request, with no
		// If-None-Match.
		assertEquals(List.of("/fresh.png null"), requests);

		requests.clear();
		File first = d.loadImage(url("/stale.png"));
		// The expired copy is revalidated with "v1" and the server answers 304, so the cached file
		// is kept.
		assertEquals("v1", read(d.loadImage(url("/stale.png"))));
		// From here the server's ETag is "v2", so the cached "v1" no longer matches and the next
		// load gets a 200 with new contents.
		staleVersion = "v2";
		assertEquals("v2", read(d.loadImage(url("/stale.png"))));
		assertEquals(List.of("/stale.png null", "/stale.png \"v1\"", "/stale.png \"v1\""), requests);
		// The replaced image is stored in the same File as the first download.
		assertEquals(first, d.loadImage(url("/stale.png")));

		// A new downloader reads the persisted index: the fresh copy needs no request.
		requests.clear();
		ImageDownloader restarted = new ImageDownloader("test-agent");
		restarted.setup("test");
		assertEquals("v1", read(restarted.loadImage(url("/fresh.png"))));
		// No request at all shows that the restarted downloader read the fresh entry's expiry from
		// the index persisted on the scratch disk.
		assertEquals(List.of(), requests);
	}

	@Test
	public void otherStatusGivesNull() throws IOException {
		ImageDownloader d = new ImageDownloader("test-agent");
		d.setup("test");
		// Swapping the handler after setup makes every request a 404, and that must give null
		// rather than a file.
		server.removeContext("/");
		server.createContext("/", ex -> {
			ex.sendResponseHeaders(404, -1);
			ex.close();
		});
		assertNull(d.loadImage(url("/missing.png")));
	}
}
