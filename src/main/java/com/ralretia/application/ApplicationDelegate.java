/*
 * Serves the GameHelper delegate calls from a shared Properties object of settings and a
 * ResourceImageLibrary. The settings getters parse their key with a default on every call, so a
 * change such as enableBell is seen at once. Images go through the library, which also supplies
 * the source BufferedImage that the two pixel filters read. UI and message files load from the
 * classpath as UTF-8 and fall back from skinned or translated names to the plain file; getUI and
 * getStrings turn a missing file into an empty set.
 */
package com.ralretia.application;

import com.ralretia.client.ConnectedUser;
import com.ralretia.gamelib.GameHelper;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.GraphicToolkit;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.util.ProgressInputStream;
import com.ralretia.util.UIProperties;
import com.ralretia.views.DADTrackAction;
import com.ralretia.views.GraphicDevice;
import com.ralretia.views.View;

import java.awt.Desktop;
import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The program's services behind GameHelper: the UI and message files and the images come from the
 * classpath, the skin, locale, variant and bell from the settings.
 */
public class ApplicationDelegate implements GameHelper.Delegate {

	private static final Logger log = LoggerFactory.getLogger(ApplicationDelegate.class);

	private final Properties fSettings;
	private final ResourceImageLibrary fLibrary;
	/**
	 * Volatile because it is set and read on different threads; cancelResurrectStatus copies it
	 * into a local so that the null test and the call see the same user.
	 */
	private volatile ConnectedUser fUser;

	public ApplicationDelegate(Properties settings, ResourceImageLibrary library) {
		fSettings = settings;
		fLibrary = library;
	}

	/**
	 * The logged-in user, whose resurrect status cancelResurrectStatus clears.
	 */
	public void setConnectedUser(ConnectedUser user) {
		fUser = user;
	}

	public boolean shouldSync() {
		// Any value other than "true" (in any case) means no sync.
		return Boolean.parseBoolean(fSettings.getProperty("sync", "false"));
	}

	/**
	 * img is an image file's content.
	 */
	public Object getImage(byte[] img) {
		return GraphicToolkit.convert(null, img);
	}

	/**
	 * An event a control already took triggers nothing more.
	 */
	public boolean shouldTriggerAction(MouseEvent e) {
		return !e.isConsumed();
	}

	/**
	 * The user no longer offers to resume a saved game.
	 */
	public void cancelResurrectStatus() {
		ConnectedUser user = fUser;
		if (user != null) {
			user.setResumable(false);
		}
	}

	public void sendException(String hint, Throwable t) {
		log.error("Exception: {}", hint, t);
	}

	public void showURL(URL url) throws IOException {
		// Throws rather than doing nothing when the platform has no desktop or no browse action,
		// for instance in a headless run.
		if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			throw new IOException("No browser to show " + url);
		}
		try {
			Desktop.getDesktop().browse(url.toURI());
		} catch (URISyntaxException e) {
			// A URL that is not a valid URI becomes an IOException, the only checked exception the
			// method declares.
			throw new IOException(e);
		}
	}

	public void flushCachedPixmap() {
		fLibrary.freeMemory();
	}

	/**
	 * From the image library, which reads it on first use; null when there is no such image.
	 */
	public Pixmap loadImage(String name) {
		return fLibrary.load(name);
	}

	public int getBuildNumber() {
		// A missing key gives 0; a non-numeric value throws NumberFormatException.
		return Integer.parseInt(fSettings.getProperty("build.number", "0").trim());
	}

	public boolean isSkinned() {
		return !getSkin().isEmpty();
	}

	public boolean isBellEnabled() {
		// The bell is on unless the setting holds something other than "true".
		return Boolean.parseBoolean(fSettings.getProperty("bell", "true"));
	}

	public void enableBell(boolean value) {
		// Written back into the shared settings object, so every later reader sees the new value.
		fSettings.setProperty("bell", String.valueOf(value));
	}

	public String getSkin() {
		return fSettings.getProperty("skin", "").trim();
	}

	public String getLocaleString() {
		return fSettings.getProperty("locale", "en").trim();
	}

	/**
	 * The image in shades of red (each pixel's gray level in the red channel, alpha kept).
	 */
	public Pixmap redify(Pixmap img) {
		return filter(img, false);
	}

	/**
	 * The image at half its opacity.
	 */
	public Pixmap transparify(Pixmap img) {
		return filter(img, true);
	}

	private Pixmap filter(Pixmap img, boolean transparent) {
		// Only images whose source the library holds are filtered; any other pixmap is returned
		// unchanged.
		BufferedImage source = fLibrary.getSource(img);
		if (source == null) {
			return img;
		}
		// Always ARGB, whatever the source type, so the alpha channel survives.
		BufferedImage result = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < source.getHeight(); y++) {
			for (int x = 0; x < source.getWidth(); x++) {
				int argb = source.getRGB(x, y);
				// Unsigned shift, so an opaque alpha reads as 255 rather than -1.
				int alpha = argb >>> 24;
				if (transparent) {
					// Alpha is halved and the colour kept: 255 becomes 127, and 1 becomes 0.
					result.setRGB(x, y, ((alpha / 2) << 24) | (argb & 0xffffff));
				} else {
					// Gray is the plain mean of the three channels: (200+100+30)/3 = 110, stored
					// as red, with green and blue 0.
					int gray = (((argb >> 16) & 0xff) + ((argb >> 8) & 0xff) + (argb & 0xff)) / 3;
					result.setRGB(x, y, (alpha << 24) | (gray << 16));
				}
			}
		}
		return GraphicToolkit.createPixmap(result);
	}

	public UIProperties getStrings(String file) {
		// Strings and UI files load the same way; a missing or unreadable file is logged and gives
		// an empty set.
		return loadOrEmpty(file);
	}

	public UIProperties getUI(String file) {
		return loadOrEmpty(file);
	}

	private UIProperties loadOrEmpty(String file) {
		try {
			return loadProperties(file);
		} catch (IOException e) {
			log.error("Can't read {}", file, e);
			return new UIProperties();
		}
	}

	/**
	 * Reads the archive clazz names by file, reporting the bytes read against its length. Image
	 * entries become pixmaps, the others stay as their bytes; entries are keyed by their path.
	 */
	public Hashtable loadJarArchive(Class clazz, String file, ProgressInputStream.ProgressCallback cb) {
		Hashtable<String, Object> entries = new Hashtable<String, Object>();
		// Looked up relative to clazz, so a name with a leading "/" reads from the classpath root.
		URL url = clazz.getResource(file);
		if (url == null) {
			log.error("No archive {}", file);
			return entries;
		}
		try {
			URLConnection connection = url.openConnection();
			// The content length may be -1 when unknown, and it is passed to the progress stream
			// as it is.
			try (ZipInputStream zip = new ZipInputStream(new ProgressInputStream(connection.getInputStream(), connection.getContentLength(), cb))) {
				for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
					if (entry.isDirectory()) {
						continue;
					}
					// On a ZipInputStream this reads to the end of the current entry only.
					byte[] data = zip.readAllBytes();
					String name = entry.getName();
					// The extension test ignores case: "a.PNG" and "b.jpeg" become pixmaps, while
					// "c.txt" stays as bytes.
					boolean image = name.matches("(?i).*\\.(png|jpe?g|gif|bmp)");
					entries.put(name, image ? GraphicToolkit.convert(name, data) : data);
				}
			}
		} catch (IOException e) {
			// A read error part-way through returns the entries read so far.
			log.error("Can't read archive {}", file, e);
		}
		return entries;
	}

	public GraphicDevice createGraphicDevice(GraphicContext g, View v) {
		return new GraphicDevice(g, v);
	}

	/**
	 * The classpath resource "/name". A skinned or translated file that doesn't exist falls back
	 * to the plain one ("LobbyViewui-dark.properties" to "LobbyViewui.properties",
	 * "loadingmsg_fr.properties" to "loadingmsg.properties").
	 */
	public UIProperties loadProperties(String name) throws IOException {
		InputStream in = getClass().getResourceAsStream("/" + name);
		if (in == null) {
			// The patterns cannot cross a "/", so only the file's own name is shortened; a name
			// matching neither maps to itself and fails again.
			String plain = name.replaceFirst("(ui)-[^/]+(\\.properties)$", "$1$2").replaceFirst("(msg)_[^/]+(\\.properties)$", "$1$2");
			in = getClass().getResourceAsStream("/" + plain);
			if (in == null) {
				throw new FileNotFoundException(name);
			}
			log.info("No {}, using {}", name, plain);
		}
		UIProperties properties = new UIProperties();
		properties.load(in, "UTF-8");
		return properties;
	}

	public String getVariant() {
		return fSettings.getProperty("variant", "").trim();
	}

	/**
	 * Drags the pixmap pix, grabbed at (x, y) inside it.
	 */
	public DADTrackAction createCardTracker(final Object pix, View v, final int x, final int y) {
		return new DADTrackAction() {
			public Point precisionOffset(MouseEvent event) {
				// The grab point inside the pixmap, so the pointer keeps its place on the image
				// while dragging.
				return new Point(x, y);
			}

			public void display(GraphicDevice screen, MouseEvent event, Point start, Point old, Point now, int index, boolean canDrop) {
				// Drawn from the pointer's previous position minus the grab point, so the image's
				// corner sits (x, y) up and to the left of it.
				screen.drawImage((Pixmap) pix, old.x - x, old.y - y);
			}

			public void release() {
			}

			public void drag(MouseEvent event, Point start, Point old, Point now) {
			}
		};
	}
}
