/*
 * Declares what the library needs of an image: its size, graphics contexts to draw into it, and
 * flags for alpha, readiness and mipmapping.
 */
package com.ralretia.gamelib;

public interface Pixmap
{
	public GraphicContext getGraphics();
	public GraphicContext createGraphics();
	public int getWidth();
	public int getHeight();
	public int getWidth(Object resource);
	public int getHeight(Object resource);
	public void flush();
	public void setHasAlpha(boolean hasAlpha);
	public boolean hasAlpha();
	public boolean isReady();
	public boolean isMipmap();
	public void setMipmap(boolean mipmap);
}
