/*
 * Declares a drawing surface: state such as font, color, alpha composite, clip and transform, plus
 * primitives for shapes, strings, images and area copies. Implementations supply the backend and
 * getNativeContext exposes it, while create returns a context limited to a given rectangle.
 */
package com.ralretia.gamelib;

public interface GraphicContext {
	/**
	 * These are rule codes 0 to 12 for setAlphaComposite. Apart from NONE, they are named after
	 * the Porter-Duff compositing rules.
	 */
	public static final int ALPHA_COMPOSITE_NONE = 0;
	public static final int ALPHA_COMPOSITE_CLEAR = 1;
	public static final int ALPHA_COMPOSITE_SRC = 2;
	public static final int ALPHA_COMPOSITE_SRCOVER = 3;
	public static final int ALPHA_COMPOSITE_DSTOVER = 4;
	public static final int ALPHA_COMPOSITE_SRCIN = 5;
	public static final int ALPHA_COMPOSITE_DSTIN = 6;
	public static final int ALPHA_COMPOSITE_SRCOUT = 7;
	public static final int ALPHA_COMPOSITE_DSTOUT = 8;
	public static final int ALPHA_COMPOSITE_DST = 9;
	public static final int ALPHA_COMPOSITE_SRCATOP = 10;
	public static final int ALPHA_COMPOSITE_DSTATOP = 11;
	public static final int ALPHA_COMPOSITE_ALPHAXOR = 12;

	/**
	 * The rule is one of the ALPHA_COMPOSITE codes, and the one-argument form below takes no alpha
	 * value.
	 */
	public void setAlphaComposite(int rule, float alpha);

	public void setAlphaComposite(int rule);

	public void resetComposite();

	public void setFont(Font<?> font);

	public Font<?> getFont();
	
	public void setColor(Color color);

	public Color getColor();

	/**
	 * The no-argument form measures the current font, and the other form measures the font passed
	 * in.
	 */
	public FontMetrics getFontMetrics();

	public FontMetrics getFontMetrics(Font<?> font);

	public void translate(int x, int y);

	public void setPaintMode();

	public void setXORMode(Color color);

	public Rectangle getClipBounds();

	/**
	 * The x, y, width and height arguments select the rectangle the new context covers.
	 */
	public GraphicContext create(int x, int y, int width, int height);

	public void clipRect(int x, int y, int width, int height);

	public void setClip(int x, int y, int width, int height);
	
	/**
	 * Only the signature separates this from setClip, since both take the same rectangle
	 * arguments.
	 */
	public void setDefaultClip(int x, int y, int width, int height);

	public Rectangle getClip();

	public void setClip(Rectangle clip);

	public void drawRect(int x, int y, int width, int height);

	public void fillRect(int x, int y, int width, int height);

	public void clearRect(int x, int y, int width, int height);

	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight);

	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight);

	public void drawLine(int x1, int y1, int x2, int y2);

	public void draw3DRect(int x, int y, int width, int height, boolean raised);

	public void fill3DRect(int x, int y, int width, int height, boolean raised);

	public void drawOval(int x, int y, int width, int height);

	public void fillOval(int x, int y, int width, int height);

	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle);

	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle);

	public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints);

	public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints);

	public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints);

	public void drawString(String str, int x, int y);

	/**
	 * The image drawing methods report their outcome as a boolean.
	 */
	public boolean drawImage(Pixmap img, int x, int y);

	public boolean drawImage(Pixmap img, int x, int y, Color bgcolor);
	
	public boolean drawTiledImage(Pixmap img, int x, int y, int width, int height);

	public boolean drawImage(Pixmap img, float x, float y);

	/**
	 * Draws with an extra alpha value, as the sized overload further down does too.
	 */
	public boolean drawTranslucent(Pixmap img, int x, int y, float alpha);
	
	public boolean drawImage(Pixmap img, int x, int y, int width, int height);
	
	/**
	 * The parameters are grouped as destination corners dx1, dy1, dx2, dy2 followed by source
	 * corners sx1, sy1, sx2, sy2.
	 */
	public boolean drawImage(Pixmap img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2);
	
	/**
	 * Besides the destination box, this takes a second box given by spanX, spanY, spanW and spanH.
	 */
	public boolean drawImageSpan(Pixmap img, int x, int y, int width, int height, int spanX, int spanY, int spanW, int spanH);
	
	public void copyArea(int x, int y, int width, int height, int dx, int dy);

	public void dispose();

	/**
	 * Accessor used to trick the graphic path of the plateform
	 * 
	 * @return an opaque object, whose type depends on the plateform
	 */
	public Object getNativeContext();
	
	/**
	 * setTransform takes one transform, while pushTransform and popTransform are declared as a
	 * separate pair.
	 */
	public void setTransform(AffineTransform transform);
	
	public void pushTransform(AffineTransform transform);
	
	public void popTransform();
	
	public boolean drawTranslucent(Pixmap src, int dx, int dy, int width, int height, float alpha);
	
	/**
	 * The varargs parameter allows any number of colors, including none.
	 */
	public void drawRect(int x, int y, int width, int height, Color... colors);
	
	/**
	 * The ratio is a float, and nothing here fixes its range.
	 */
	public void setScaleRatio(float ratio);
}
