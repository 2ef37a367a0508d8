package com.ralretia.gamelib.jogl;

import com.ralretia.gamelib.AffineTransform;
import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.Font;
import com.ralretia.gamelib.FontMetrics;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Rectangle;
import com.jogamp.opengl.util.texture.Texture;

import java.util.List;

import javax.media.opengl.GL;

/**
 * GraphicContext carried out through JOGL. It also exposes the GL, texture capabilities and
 * transform, composite and alpha state.
 */
public interface JOGLGraphicContext extends GraphicContext {

    public GL getGL();

    public Font<?> getFont();

    public void setFont(final Font<?> font);

    /**
     * Of the same type that JOGLBufferBasedPixmap.realize takes when sizing textures.
     */
    JOGLTextureCapabilities getTextureCapabilities();

    public void setColor(final Color color);

    public Color getColor();

    /**
     * Creates a new <code>Graphics</code> object
     * that is a copy of this <code>Graphics</code> object.
     * @return         a new graphics context that is a copy of
     * this graphics context.
     */
    public GraphicContext create(final int x, final int y, final int w, final int h);

    /**
     * Takes an explicit alpha factor; the next overload takes only the rule.
     */
    public void setAlphaComposite(int rule, float alpha);

    public void setAlphaComposite(int rule);

    /**
     * Undoes setAlphaComposite.
     */
    public void resetComposite();

    public void resetOperationState();

    public FontMetrics getFontMetrics();

    public FontMetrics getFontMetrics(final Font<?> f);

    public void translate(int x, int y);

    /**
     * Sets the paint mode to overwrite the destination
     * pixmap.  This is the default.
     */
    public void setPaintMode();

    /**
     * Given color <code>c</code>, fill pixels using c as a bit-mask of
     * 32 bits of pixel values in alpha, red, green, blue
     * order.
     * To compute the resulting pixel from pixel p for color c:
     * <xmp>
     * outPixel = p ^ c;
     * </xmp>
     * <p>
     * To return to normal "overwrite" mode, call
     * <code>setPaintMode</code>.
     * @param     c the XOR alternation color
     * @see       #setPaintMode
     */
    public void setXORMode(Color c);

    /**
     * Returns the bounding rectangle of the current clipping area.
     * @return    the bounding rectangle of the current clipping area.
     * @see       #setClip
     */
    public Rectangle getClipBounds();

    /**
     * Intersects the current clip with the specified rectangle.
     * The resulting clipping area is the intersection of the current
     * clipping area and the specified rectangle.
     * This method can only be used to make the current clip smaller.
     * To set the current clip to a larger area, call <code>setClip</code>.
     * @param x the x coordinate of the rectangle to intersect the clip with
     * @param y the y coordinate of the rectangle to intersect the clip with
     * @param width the width of the rectangle to intersect the clip with
     * @param height the height of the rectangle to intersect the clip with
     * @see       #setClip
     */
    public void clipRect(int x, int y, int width, int height);

    /**
     * Sets the current clip to the rectangle specified by the given
     * coordinates.
     * Rendering operations have no effect outside of the clipping area.
     * @param x the x coordinate of the new clip rectangle.
     * @param y the y coordinate of the new clip rectangle.
     * @param width the width of the new clip rectangle.
     * @param height the height of the new clip rectangle.
     * @see       #clipRect
     */
    public void setClip(int x, int y, int width, int height);

    /**
     * Returns the current clipping area.
     * @return    a <code>Rectangle</code> object representing the
     * current clipping area.
     * @see       #setClip
     */
    public Rectangle getClip();

    /**
     * Sets the current clipping area to the given rectangle.
     * @param clip the <code>Rectangle</code> to use to set the clip
     * @see       #getClip()
     * @see       #clipRect
     * @see       #setClip(int, int, int, int)
     */
    public void setClip(Rectangle clip);

    /**
     * Draws the outline of the specified rectangle.
     * The left and right edges of the rectangle are at
     * <code>x</code> and <code>x&nbsp;+&nbsp;w</code>.
     * The top and bottom edges are at
     * <code>y</code> and <code>y&nbsp;+&nbsp;h</code>.
     * The rectangle is drawn using the graphics context's current color.
     * @param x the x coordinate of the rectangle to be drawn.
     * @param y the y coordinate of the rectangle to be drawn.
     * @param w the width of the rectangle to be drawn.
     * @param h the height of the rectangle to be drawn.
     * @see       #fillRect
     * @see       #clearRect
     */
    public void drawRect(final int x, final int y, final int w, final int h);

    /**
     * Filled counterpart of drawRect, whose doc links here.
     */
    public void fillRect(final int x, final int y, final int w, final int h);

    /**
     * Clears the specified rectangle by filling it with the background
     * color of the current drawing surface.
     * This operation does not use the current paint mode.
     * <p>
     * Applications should use <code>setColor</code> followed by
     * <code>fillRect</code> to ensure that an offscreen image is
     * cleared to a specific color.
     * @param x the x coordinate of the rectangle to clear.
     * @param y the y coordinate of the rectangle to clear.
     * @param w the width of the rectangle to clear.
     * @param h the height of the rectangle to clear.
     * @see       #fillRect(int, int, int, int)
     * @see       #drawRect(int, int, int, int)
     */
    public void clearRect(final int x, final int y, final int w, final int h);

    /**
     * Draws a rounded rectangular corner.
     */
    public void roundRectCorner(final int x, final int y, final int sx, final int sy, final int arcWidth, final int arcHeight, final boolean filled);

    /**
     * Draws a rounded rectangle.
     */
    public void roundRect(final int x, final int y, final int w, final int h, final int arcWidth, final int arcHeight, final boolean filled);

    /**
     * Draws an outlined round-cornered rectangle using this
     * graphics context's current color.
     * @param x the x coordinate of the rectangle to be drawn.
     * @param y the y coordinate of the rectangle to be drawn.
     * @param width the width of the rectangle to be drawn.
     * @param height the height of the rectangle to be drawn.
     * @param arcWidth the horizontal diameter of the arc at the
     *  four corners.
     * @param arcHeight the vertical diameter of the arc at the
     *  four corners.
     * @see     #fillRoundRect
     */
    public void drawRoundRect(final int x, final int y, final int width, final int height, int arcWidth, int arcHeight);

    /**
     * Fills the specified rounded corner rectangle with the current color.
     * @param x the x coordinate of the rectangle to be filled.
     * @param y the y coordinate of the rectangle to be filled.
     * @param width the width of the rectangle to be filled.
     * @param height the height of the rectangle to be filled.
     * @param arcWidth the horizontal diameter
     *     of the arc at the four corners.
     * @param arcHeight the vertical diameter
     *     of the arc at the four corners.
     * @see #drawRoundRect
     */
    public void fillRoundRect(final int x, final int y, final int width, final int height, final int arcWidth, final int arcHeight);

    /**
     * Draws a line, using the current color, between the points
     * <code>(x1, y1)</code> and <code>(x2, y2)</code>
     * in this graphics context's coordinate system.
     * @param x1 the first point's x coordinate.
     * @param y1 the first point's y coordinate.
     * @param x2 the second point's x coordinate.
     * @param y2 the second point's y coordinate.
     */
    public void drawLine(final int x1, final int y1, final int x2, final int y2);

    /**
     * Each end point carries its own color: color1 at (x1, y1) and color2 at (x2, y2).
     */
    public void drawGradientLine(final int x1, final int y1, final Color color1, final int x2, final int y2, final Color color2);

    /**
     * Draws a 3-D highlighted outline of the specified rectangle.
     * The edges of the rectangle are highlighted as if
     * the rectangle is raised from the surface of the
     * drawing surface for a raised rectangle, or sunk from the surface
     * for a "sunken" rectangle.  In either case, the
     * shading indicates illumination from the upper left.
     * In other words, on a """raised""" rectangle, the top and left edges
     * are """highlighted""" and the right and bottom edges are """shadowed,"""
     * while on a "sunken" rectangle, the top and left edges are "shadowed"
     * and the right and bottom edges are """highlighted."""
     * The colors used for the highlighting effect
     * are determined based on the current color.
     * This drawing surface attributes must be set: color (base fill
     * color - see <code>setColor</code>),thickness (line width),
     * fill
     * <p>
     * Applications should use setColor to ensure that a 3-D rectangle
     * is clearly highlighted by the specified color.
     * @param x the x coordinate of the rectangle to be drawn.
     * @param y the y coordinate of the rectangle to be drawn.
     * @param w the width of the rectangle to be drawn.
     * @param h the height of the rectangle to be drawn.
     * @param raised a <code>boolean</code> that determines
     *        whether the rectangle appears raised
     *        above the surface or sunken into the surface.
     * @see       #fill3DRect
     */
    public void draw3DRect(final int x, final int y, final int w, final int h, final boolean raised);


    /**
     * Paints a 3-D highlighted rectangle filled with the current color.
     * The edges of the rectangle are highlighted as if it were
     * illuminated from the upper left.
     * The colors used for the highlighting effect are determined
     * from the current color.
     * This drawing surface attributes must be set: color (base fill
     * color - see <code>setColor</code>), fill (FillMode.Solid)
     * @param x the x coordinate of the rectangle to be filled.
     * @param y the y coordinate of the rectangle to be filled.
     * @param w the width of the rectangle to be filled.
     * @param h the height of the rectangle to be filled.
     * @param raised a boolean value that determines whether the
     *        rectangle appears raised above the surface
     *        or etched into the surface.
     * @see #draw3DRect
     */
    public void fill3DRect(final int x, final int y, final int w, final int h, final boolean raised);
    //---------------------------------------------------------------
    // ovals
    //---------------------------------------------------------------
    /**
     * Draws the outline of an oval.
     * The result is a circle or ellipse that fits within the
     * rectangle specified by the <code>x</code>, <code>y</code>,
     * <code>width</code>, and <code>height</code> arguments.
     * <p>
     * The oval covers an area that is
     * <code>width&nbsp;+&nbsp;1</code> pixels wide
     * and <code>height&nbsp;+&nbsp;1</code> pixels tall.
     * @param x the x coordinate of the upper left corner of the oval
     *          to be drawn.
     * @param y the y coordinate of the upper left corner of the oval
     *          to be drawn.
     * @param width the width of the oval to be drawn.
     * @param height the height of the oval to be drawn.
     * @see     #fillOval
     */
    public void drawOval(final int x, final int y, final int width, final int height);

    /**
     * Fills an oval bounded by the specified rectangle with the
     * current color.
     * @param x the x coordinate of the upper left corner
     *            of the oval to be filled.
     * @param y the y coordinate of the upper left corner
     *            of the oval to be filled.
     * @param width the width of the oval to be filled.
     * @param height the height of the oval to be filled.
     * @see     #drawOval
     */
    public void fillOval(final int x, final int y, final int width, final int height);

    /**
     * Draws the outline of a circular or elliptical arc
     * covering the specified rectangle, using the current color and
     * line width.
     * <p>
     * The resulting arc begins at <code>startAngle</code> and extends
     * for <code>arcAngle</code> degrees, using the current color.
     * Angles are interpreted such that 0&nbsp;degrees
     * is at the 3&nbsp;o'clock position.
     * A positive value indicates a counterclockwise rotation
     * while a negative value indicates a clockwise rotation.
     * <p>
     * The center of the arc is the center of the rectangle whose origin
     * is (<i>x</i>,&nbsp;<i>y</i>) and whose size is specified by the
     * <code>w</code> and <code>h</code> arguments.
     * <p>
     * The resulting arc covers an area
     * <code>w&nbsp;+&nbsp;1</code> pixels wide
     * by <code>h&nbsp;+&nbsp;1</code> pixels tall.
     * <p>
     * The angles are specified relative to the non-square extents of
     * the bounding rectangle such that 45 degrees always falls on the
     * line from the center of the ellipse to the upper right corner of
     * the bounding rectangle. As a result, if the bounding rectangle is
     * noticeably longer in one axis than the other, the angles to the
     * start and end of the arc segment will be skewed farther along the
     * longer axis of the bounds.
     * @param x the <i>x</i> coordinate of the
     * upper-left corner of the arc to be drawn.
     * @param y  the <i>y</i> coordinate of the
     * upper-left corner of the arc to be drawn.
     * @param w  the width of the arc to be drawn.
     * @param h  the height of the arc to be drawn.
     * @param startAngle the beginning angle.
     * @param arcAngle the angular extent of the arc,
     *  relative to the start angle.
     * @see   #fillArc
     */
    public void drawArc(final int x, final int y, final int w, final int h, final int startAngle, final int arcAngle);

    /**
     * Fills a circular or elliptical arc covering the specified rectangle.
     * <p>
     * The resulting arc begins at <code>startAngle</code> and extends
     * for <code>arcAngle</code> degrees.
     * Angles are interpreted such that 0&nbsp;degrees
     * is at the 3&nbsp;o'clock position.
     * A positive value indicates a counterclockwise rotation
     * while a negative value indicates a clockwise rotation.
     * <p>
     * The center of the arc is the center of the rectangle whose origin
     * is (<i>x</i>,&nbsp;<i>y</i>) and whose size is specified by the
     * <code>w</code> and <code>h</code> arguments.
     * <p>
     * The resulting arc covers an area
     * <code>w&nbsp;+&nbsp;1</code> pixels wide
     * by <code>h&nbsp;+&nbsp;1</code> pixels tall.
     * <p>
     * The angles are specified relative to the non-square extents of
     * the bounding rectangle such that 45 degrees always falls on the
     * line from the center of the ellipse to the upper right corner of
     * the bounding rectangle. As a result, if the bounding rectangle is
     * noticeably longer in one axis than the other, the angles to the
     * start and end of the arc segment will be skewed farther along the
     * longer axis of the bounds.
     * @param x the <i>x</i> coordinate of the
     * upper-left corner of the arc to be filled.
     * @param y the <i>y</i>  coordinate of the
     * upper-left corner of the arc to be filled.
     * @param w the width of the arc to be filled.
     * @param h the height of the arc to be filled.
     * @param startAngle the beginning angle.
     * @param arcAngle the angular extent of the arc,
     *  relative to the start angle.
     * @see   #drawArc
     */
    public void fillArc(final int x, final int y, final int w, final int h, final int startAngle, final int arcAngle);

    //---------------------------------------------------------------
    // polygons
    //---------------------------------------------------------------

    /**
     * Draws a sequence of connected lines defined by
     * arrays of <i>x</i>
     * and <i>y</i> coordinates.
     * Each pair of (<i>x</i>,&nbsp;<i>y</i>) coordinates
     * defines a point.
     * The figure is not closed if the first point
     * differs from the last point.
     * @param xPoints an array of <i>x</i> points
     * @param yPoints an array of <i>y</i> points
     * @param nPoints the total number of points
     * @see #drawPolygon(int[], int[], int)
     */
    public void drawPolyline(final int[] xPoints, final int[] yPoints, final int nPoints);

    /**
     * Draws a closed polygon defined by
     * arrays of <i>x</i> and
     * <i>y</i> coordinates.
     * Each pair of (<i>x</i>,&nbsp;<i>y</i>) coordinates
     * defines a point.
     * <p>
     * This method draws the polygon defined by <code>nPoint</code> line
     * segments, where the first <code>nPoint&nbsp;-&nbsp;1</code>
     * line segments are line segments from
     * <code>(xPoints[i&nbsp;-&nbsp;1],&nbsp;yPoints[i&nbsp;-&nbsp;1])</code>
     * to <code>(xPoints[i],&nbsp;yPoints[i])</code>, for
     * 1&nbsp;&le;&nbsp;<i>i</i>&nbsp;&le;&nbsp;<code>nPoints</code>.
     * The figure is automatically closed by drawing a line connecting
     * the final point to the first point, if those points are different.
     * @param xPoints an array of <code>x</code> coordinates.
     * @param yPoints an array of <code>y</code> coordinates.
     * @param nPoints the total number of points.
     * @see       #fillPolygon
     * @see       #drawPolyline
     */
    public void drawPolygon(final int[] xPoints, final int[] yPoints, final int nPoints);

    /**
     * Filled counterpart of drawPolygon, taking the same arrays and point count.
     */
    public void fillPolygon(final int[] xPoints, final int[] yPoints, final int nPoints);

    /**
     * Draws the text given by the specified string, using this
     * graphics context's current font and color. The baseline of the
     * first character is at position (<i>x</i>,&nbsp;<i>y</i>) in this
     * graphics context's coordinate system.
     * @param str the string to be drawn.
     * @param x the x coordinate.
     * @param y the y coordinate.
     */
    public void drawString(String str, int x, int y);

    /**
     * Draw an image at designated location
     * @param image the image to draw
     * @param x the x coordinate of the image on the target
     * @param y the y coordinate of the image on the target
     */
    public boolean drawImage(final Pixmap image, final float x, final float y);

    /**
     * Draw an image at a designated location using a color
     * @param image the image to draw
     * @param x the x coordinate of the image on the target
     * @param y the y coordinate of the image on the target
     * @param c the color to apply
     */
    public boolean drawImage(final Pixmap image, final int x, final int y, Color c);

    /**
     * Draw an image at designated location
     * @param texture the image to draw
     * @param x the x coordinate of the image on the target
     * @param y the y coordinate of the image on the target
     */
    public boolean drawImage(Texture texture, int x, int y);

    /**
     * Draw an image at designated location
     * @param image the image to draw
     * @param x the x coordinate of the image on the target
     * @param y the y coordinate of the image on the target
     */
    public boolean drawImage(final Pixmap image, final int x, final int y);

    /**
     * Repeats the image over width x height from x, y.
     */
    public boolean drawTiledImage(final Pixmap image, final int x, final int y, final int width, final int height);

    public boolean drawTranslucent(final Pixmap img, final int x, final int y, final float alpha);

    /**
     * Scaled to w x h at x, y, with alpha. The shorter overload above takes only a position.
     */
    public boolean drawTranslucent(final Pixmap img, final int x, final int y, final int w, final int h, final float alpha);

    /**
     * Draw an image at designated location scaled to fit destination rectangle
     * @param image the image to draw
     * @param x the x coordinate of the image on the target
     * @param y the y coordinate of the image on the target
     * @param w the width of the destination rectangle
     * @param h the height of the destination rectangle
     */
    public boolean drawImage(final Pixmap image, final int x, final int y, final int w, final int h);

    /**
     * Same destination rectangle as the five-argument drawImage, plus a color.
     */
    public boolean drawImage(final Pixmap image, final int dx, final int dy, final int dw, final int dh, final Color color);

    /**
     * Draw a region of an image, scaling it to the destination location
     * @param image the image to draw
     * @param dx1 the x coordinate of the destination's first corner
     * @param dy1 the y coordinate of the destination's first corner
     * @param dx2 the x coordinate of the destination's second corner
     * @param dy2 the y coordinate of the destination's second corner
     * @param sx1 the x coordinate of the source's first corner
     * @param sy1 the y coordinate of the source's first corner
     * @param sx2 the x coordinate of the source's second corner
     * @param sy2 the y coordinate of the source's second corner
     */
    public boolean drawImage(final Pixmap image, final int dx1, final int dy1, final int dx2, final int dy2, final int sx1, final int sy1, final int sx2, final int sy2);

    /**
     * Draw a region of an image, scaling it to the destination location
     * @param image the image to draw
     * @param x the x coordinate of the destination rectangle
     * @param y the y coordinate of the destination rectangle
     * @param width the width of the destination rectangle
     * @param height the height of the destination rectangle
     * @param spanX the x coordinate of the source rectangle
     * @param spanY the y coordinate of the source rectangle
     * @param spanW the width of the source rectangle
     * @param spanH the height of the source rectangle
     */
    public boolean drawImageSpan(final Pixmap image, final int x, final int y, final int width, final int height, final int spanX, final int spanY, final int spanW, final int spanH);

    /**
     * The tile tilex, tiley at its own size. The next overload adds a destination size.
     */
    public boolean drawSubImage(final Pixmap image, final int x, final int y, final int tilex, final int tiley);


    public boolean drawSubImage(final Pixmap image, final int x, final int y, final int tilex, final int tiley, final int w, final int h);

    /**
     * Copies an area of the drawing surface.
     * Rectangular area of width <code>width</code> and
     * height <code>height</code>,
     * and whose upper-left corner is located at
     * (<code>x</code>,&nbsp;<code>y</code>),
     * is copied to an area whose upper-left corner is at
     * (<code>x&nbsp;+&nbsp;dx</code>,&nbsp;<code>y&nbsp;+&nbsp;dy</code>).
     * <p>
     * Note that because this area on the drawing surface is
     * both a source and a destination, there is no well defined result of a
     * copied pixel whose source and destination rectangles intersect.
     * @param x the x coordinate of the source rectangle.
     * @param y the y coordinate of the source rectangle.
     * @param width the width of the source rectangle.
     * @param height the height of the source rectangle.
     * @param dx the horizontal distance to copy the pixels.
     * @param dy the vertical distance to copy the pixels.
     */
    public void copyArea(final int x, final int y, final int width, final int height, final int dx, final int dy);

    /**
     * Disposes of this context's resources.
     */
    public abstract void dispose();

    /**
     * Replaces the transform outright. pushTransform and popTransform below handle nesting.
     */
    void setTransform(AffineTransform t);

    void popTransform();

    void pushTransform(AffineTransform t);

    public boolean paintHighlight2(final Pixmap img, final int x, final int y,
                                   final float alpha, final Color color);

    public boolean paintHighlight(final Pixmap img, final int x, final int y,
                                  final float alpha, final Color color);

    /**
     * Takes a lighten pixmap and a mask where the other highlight variants take a color.
     */
    public boolean paintHighlightMT(final Pixmap img, final int x, final int y,
                                    final float alpha, final Pixmap lightenImg, final Pixmap mask);

    public boolean paintHighlightMT(final Pixmap img, final int x, final int y,
                                    final float alpha, final Color color);

    /**
     * Draws a w x h quad at x, y with one texture unit per part, in list order: unit i takes the
     * i-th part's texture, coordinates and environment. The list must not be empty.
     */
    public void paintMT(List<JOGLMultiTexturePart> maps, int x, int y, int w, int h);

    /**
     * blurAmount is typed Object.
     */
    public void drawShadow(Pixmap pixmap, int x, int y, Object blurAmount);

    /**
     * The color is passed as varargs.
     */
    public void drawRect(int x, int y, int w, int h, Color... color);

    public void setScaleRatio(float scaleRatio);

    public void setDefaultClip(int x, int y, int width, int height);

    /**
     * Takes the GL to reset against, unlike most calls here, which use getGL.
     */
    public void reset(GL glContext);

    /**
     * Counterpart of forceAlpha.
     */
    public void resetForceAlpha();

    public void forceAlpha(float alpha);

    public void flushInFlightRenderings();
}
