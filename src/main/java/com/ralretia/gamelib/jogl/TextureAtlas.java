/*
 * Plain value holders: a Region names its Page and a rectangle in texels, and a Page names its
 * texture and a Format whose hasAlpha tells whether the page carries alpha. No packing happens
 * here.
 */
package com.ralretia.gamelib.jogl;

import com.jogamp.opengl.util.texture.Texture;

/**
 * Images packed into the pages of shared textures. Only the parts that JOGLTextureRegionPixmap
 * reads are here: a region's place in its page, and the page's texture and pixel format.
 */
public class TextureAtlas {

	/** Pixel format of a page. */
	public enum Format {
		/**
		 * RGB has no alpha channel; RGBA has one.
		 */
		RGB(false), RGBA(true);

		private final boolean fAlpha;

		Format(boolean alpha) {
			fAlpha = alpha;
		}

		public boolean hasAlpha() {
			return fAlpha;
		}
	}

	/** One texture holding several regions. */
	public static class Page {
		public final Texture texture;
		public final Format format;

		public Page(Texture texture, Format format) {
			this.texture = texture;
			this.format = format;
		}
	}

	/** A rectangle of a page, in texels, top-left origin. */
	public static class Region {
		public final Page page;
		public final int left, top, width, height;

		public Region(Page page, int left, int top, int width, int height) {
			this.page = page;
			this.left = left;
			this.top = top;
			this.width = width;
			this.height = height;
		}
	}
}
