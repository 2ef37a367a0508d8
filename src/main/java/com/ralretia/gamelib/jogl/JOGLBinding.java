/*
 * Connects the library's graphics API to JOGL and AWT. The constructor installs the AWT font,
 * metrics and transform factories. Images are decoded with ImageIO into JOGLTextureBasedPixmaps
 * that share one flusher. createGameFrame builds a JOGLGameFrame whose render loop drains the
 * realizer queue before each frame and deletes flushed textures after it. Texture capabilities
 * start as defaults and are replaced by the loop's own once its GL context initializes, so pixmaps
 * created before that carry the defaults.
 */
package com.ralretia.gamelib.jogl;

import com.ralretia.gamelib.AffineTransform;
import com.ralretia.gamelib.Binding;
import com.ralretia.gamelib.Font;
import com.ralretia.gamelib.FontMetrics;
import com.ralretia.gamelib.GameFrame;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.WriteablePixmap;
import com.ralretia.util.Config;
import com.ralretia.util.ProgressInputStream;
import com.jogamp.opengl.util.texture.TextureData;
import com.jogamp.opengl.util.texture.awt.AWTTextureIO;

import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.media.opengl.GL;
import javax.media.opengl.GLProfile;

/**
 * The JOGL binding, loaded by name by GraphicToolkit. Creating it sets the Font, FontMetrics and
 * AffineTransform factories (AWT backed). Images are decoded with ImageIO into texture pixmaps,
 * which upload themselves when first drawn, or earlier on the GL thread through realize; flushed
 * pixmaps give their textures back on the GL thread.
 */
public class JOGLBinding implements Binding {

	/** The settings the next game frames are made with; none set gives the defaults. */
	private static volatile Config sConfig = new Config(new Properties());

	/**
	 * One flusher for every pixmap made by toPixmap. Only the post-render ticker empties it, so
	 * deletions happen while a GL context is current.
	 */
	private final JOGLTexturePixmapFlusher fFlusher = new JOGLTexturePixmapFlusher();

	/**
	 * The realizer just asks each dequeued pixmap to upload itself with the GL and capabilities of
	 * the frame being drawn.
	 */
	private final JOGLPixmapRealizerQueue fRealizerQueue = new JOGLPixmapRealizerQueue(new JOGLRealizer() {
		public void realize(GL gl, JOGLTextureCapabilities caps, JOGLPixmap pixmap) {
			pixmap.realize(gl, caps);
		}
	});

	/**
	 * Until a game frame's GL context is ready, the target and non power of two textures the render
	 * loop always reports; then that loop's capabilities.
	 */
	private volatile JOGLTextureCapabilities fCaps = new JOGLTextureCapabilities(GL.GL_TEXTURE_2D, true, true, false, 0);

	public JOGLBinding() {
		// The factories are installed at construction, so a Font, FontMetrics or AffineTransform
		// made before any JOGLBinding exists uses whatever factory was set earlier.
		Font.setFactory(new AWTFont.Factory());
		FontMetrics.setFactory(new AWTFontMetrics.Factory());
		AffineTransform.setFactory(new AWTAffineTransform.Factory());
	}

	/* ================================================================================ */
	/* Game frame */
	/* ================================================================================ */

	/**
	 * The program's settings, for the game frames created from now on (see JOGLGameFrame):
	 * opengl.glsl=true draws through the GLSL context.
	 */
	public static void setConfig(Config config) {
		sConfig = config;
	}

	/**
	 * Opens the window and starts rendering. Each frame first realizes up to 15 queued pixmaps,
	 * and ends by deleting the textures of flushed pixmaps.
	 */
	public GameFrame createGameFrame(boolean fullScreen, int width, int height) {
		List<RenderLoopTicker> preRender = new ArrayList<RenderLoopTicker>();
		preRender.add(new RenderLoopTicker() {
			public void tick(GL gl, JOGLTextureCapabilities textureCapabilities) {
				// Runs on the GL thread before drawing, so the uploads have a current context.
				fRealizerQueue.realize(gl, textureCapabilities);
			}
		});
		List<RenderLoopTicker> postRender = new ArrayList<RenderLoopTicker>();
		postRender.add(new RenderLoopTicker() {
			public void tick(GL gl, JOGLTextureCapabilities textureCapabilities) {
				fFlusher.flushPixmaps(gl);
			}
		});
		RenderLoopInitializer init = new RenderLoopInitializer() {
			public void run(GL gl, JOGLTextureCapabilities textureCapabilities) {
				// Runs on the GL thread while pixmaps may be created on other threads, which is
				// why fCaps is volatile.
				fCaps = textureCapabilities;
			}
		};
		// The config is read once here, so a later setConfig affects only frames created
		// afterwards.
		return new JOGLGameFrame(fullScreen, width, height, sConfig, init, preRender, postRender);
	}

	/* ================================================================================ */
	/* Pixmaps */
	/* ================================================================================ */

	public Pixmap loadImage(File f) throws IOException {
		// ImageIO.read returns null when no reader handles the file, and toPixmap turns that into
		// an IOException naming the file.
		return toPixmap(ImageIO.read(f), f.getName(), false);
	}

	public Pixmap loadImage(InputStream inputStream) throws IOException {
		// No name is known for a stream, so the error message of an undecodable stream names null.
		return toPixmap(ImageIO.read(inputStream), null, false);
	}

	public Pixmap loadImage(URL url) throws IOException {
		return toPixmap(ImageIO.read(url), url.toString(), false);
	}

	/**
	 * data is the image file's content, as a byte[] or an InputStream; anything else throws
	 * IllegalArgumentException, and undecodable data IllegalStateException.
	 */
	public Pixmap convert(String filename, Object data) {
		return convert(filename, data, false);
	}

	/**
	 * With the flag set, the texture gets mipmaps.
	 */
	public Pixmap convert(String filename, Object data, boolean mipmap) {
		InputStream in;
		// A byte array is wrapped in a stream; a stream is read as given and is not closed here.
		if (data instanceof byte[]) {
			in = new ByteArrayInputStream((byte[]) data);
		} else if (data instanceof InputStream) {
			in = (InputStream) data;
		} else {
			throw new IllegalArgumentException("Can't convert " + data + " to a pixmap");
		}
		try {
			return toPixmap(ImageIO.read(in), filename, mipmap);
		} catch (IOException e) {
			// Decoding failures become unchecked, so callers of convert need no IOException
			// handling.
			throw new IllegalStateException("Can't convert " + filename, e);
		}
	}

	/**
	 * Queues the pixmap for upload on the GL thread (at most 15 a frame); blocks while 50 are
	 * waiting. Realized pixmaps are not queued.
	 */
	public void realize(Pixmap image) {
		fRealizerQueue.add(image);
	}

	/**
	 * image is a java.awt.image.BufferedImage, or a JOGL TextureData holding a ByteBuffer
	 * (GL_RGBA or GL_RGB, unsigned bytes).
	 */
	public Pixmap createPixmap(Object image) {
		if (image instanceof TextureData) {
			// TextureData goes straight to the pixmap factory at scale 1 with the current
			// capabilities, without passing through ImageIO.
			return new JOGLPixmapFactory(1.0, fCaps).create((TextureData) image);
		}
		try {
			// Anything that is neither TextureData nor BufferedImage fails this cast with
			// ClassCastException. A null passes the cast and makes toPixmap throw IOException,
			// which is rethrown as IllegalArgumentException.
			return toPixmap((BufferedImage) image, null, false);
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public WriteablePixmap createPixmap(int width, int height, boolean alpha) {
		// Uses fCaps as it stands now, so a pixmap made before the first frame's context exists
		// keeps the default capabilities.
		return new JOGLWriteablePixmap(width, height, alpha, fCaps);
	}

	/**
	 * The queue's progress goes to callBack, as (pixmaps realized, total).
	 */
	public void setConvertCallback(ProgressInputStream.ProgressCallback callBack, int total) {
		fRealizerQueue.setCallback(callBack);
		fRealizerQueue.setMax(total);
	}

	/**
	 * The texture data's alpha comes premultiplied, as the GL context blends.
	 */
	private Pixmap toPixmap(BufferedImage image, String name, boolean mipmap) throws IOException {
		if (image == null) {
			throw new IOException("No image reader for " + name);
		}
		// The texture format is chosen for the GL2 profile, and the mipmap flag asks AWTTextureIO
		// to build mipmap levels.
		TextureData data = AWTTextureIO.newTextureData(GLProfile.get(GLProfile.GL2), image, mipmap);
		// Created at scale 1, and it shares the binding's flusher so its texture can be deleted at
		// the end of a later frame.
		JOGLTextureBasedPixmap pixmap = new JOGLTextureBasedPixmap(data, 1.0, fFlusher);
		pixmap.setName(name);
		// The flag is also stored on the pixmap, so a drawing context can pick a mipmap
		// minification filter for it.
		pixmap.setMipmap(mipmap);
		return pixmap;
	}

	/* ================================================================================ */
	/* Screen */
	/* ================================================================================ */

	public int getScreenWidth() {
		// This is the width in pixels of the default screen's current display mode, not of any
		// game frame.
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDisplayMode().getWidth();
	}
}
