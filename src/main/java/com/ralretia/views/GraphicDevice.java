/*
 * Wraps one GraphicContext, passing state, clipping and drawing calls through unchanged, and adds
 * blit methods that copy regions of the View's backbuffer onto that context. The ownership flag
 * decides whether dispose releases the wrapped context; either way dispose drops the reference.
 * Delegating calls need a non-null context, which the no-argument constructor does not supply and
 * dispose removes.
 */
package com.ralretia.views;

import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.Font;
import com.ralretia.gamelib.FontMetrics;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Rectangle;

/** 
 * Forwards drawing calls to a real GraphicContext.
 */

public class GraphicDevice {
	/**
	 * Rule codes 0 to 12 reach the GraphicContext unchanged; their names follow the Porter-Duff
	 * compositing rules, and the context decides what each code does.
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
     * Null from the no-argument constructor and after dispose.
     */
    protected GraphicContext fRealGraphics;
    protected View fView;
    /**
     * True when this device owns the wrapped context, so dispose releases it; false leaves the
     * release to whoever supplied the context.
     */
    protected boolean fDispose;

    // Constructors
    public GraphicDevice() {
    }

    public GraphicDevice(GraphicContext real, View view) {
        fRealGraphics = real;
        fView = view;
    }
    
    /**
     * Pass dispose as true when this device should take over releasing the context.
     */
    public GraphicDevice(GraphicContext real, View view, boolean dispose) {
        fRealGraphics = real;
        fView = view;
        fDispose = dispose;
    }
    
    /**
     * Both forms only forward; the one-argument form leaves any alpha choice to the context.
     */
    public void setAlphaComposite(int rule, float alpha) {
    	fRealGraphics.setAlphaComposite(rule,alpha);
    }
    public void setAlphaComposite(int rule) {
    	fRealGraphics.setAlphaComposite(rule);
    }
    
    public void  resetComposite() {
    	fRealGraphics.resetComposite();
    }

    // Delegating drawing methods
    public void setFont(Font theFont) {
        fRealGraphics.setFont(theFont);
    }

    public Font getFont() {
        return fRealGraphics.getFont();
    }
    
    public void setColor(Color theColor) {
        fRealGraphics.setColor(theColor);
    }
    
    public Color getColor() {
        return fRealGraphics.getColor();
    }

    public FontMetrics getFontMetrics() {
        return fRealGraphics.getFontMetrics();
    }
    
    public FontMetrics getFontMetrics(Font font) {
        return fRealGraphics.getFontMetrics(font);
    }
    
    public void translate(int x, int y) {
        fRealGraphics.translate(x, y);
    }

    public void setPaintMode() {
        fRealGraphics.setPaintMode();
    }

    public void setXORMode(Color color) {
        fRealGraphics.setXORMode(color);
    }
    
    public Rectangle getClipBounds() {
        return fRealGraphics.getClipBounds();
    }
    
    public void clipRect(int x, int y, int width, int height) {
        fRealGraphics.clipRect(x, y, width, height);
    }

    public void setClip(int x, int y, int width, int height) {
        fRealGraphics.setClip(x, y, width, height);
    }
    
    public Rectangle getClip() {
        return fRealGraphics.getClip();
    }
    
    public void setClip(Rectangle clip) {
        fRealGraphics.setClip(clip);
    }
    
    public void drawRect(int x, int y, int width, int height) {
        fRealGraphics.drawRect(x, y, width, height);
    }

    public void fillRect(int x, int y, int width, int height) {
        fRealGraphics.fillRect(x, y, width, height);
    }

    public void clearRect(int x, int y, int width, int height) {
        fRealGraphics.clearRect(x, y, width, height);
    }

    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        fRealGraphics.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        fRealGraphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        fRealGraphics.drawLine(x1, y1, x2, y2);
    }

    public void draw3DRect(int x, int y, int width, int height, boolean raised) {
        fRealGraphics.draw3DRect(x, y, width, height, raised);
    }

    public void fill3DRect(int x, int y, int width, int height, boolean raised) {
        fRealGraphics.fill3DRect(x, y, width, height, raised);
    }

    public void drawOval(int x, int y, int width, int height) {
        fRealGraphics.drawOval(x, y, width, height);
    }

    public void fillOval(int x, int y, int width, int height) {
        fRealGraphics.fillOval(x, y, width, height);
    }

    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        fRealGraphics.drawArc(x, y, width, height, startAngle, arcAngle);
    }

    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        fRealGraphics.fillArc(x, y, width, height, startAngle, arcAngle);
    }

    public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
        fRealGraphics.drawPolyline(xPoints, yPoints, nPoints);
    }

    public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        fRealGraphics.drawPolygon(xPoints, yPoints, nPoints);
    }

    public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        fRealGraphics.fillPolygon(xPoints, yPoints, nPoints);
    }

    public void drawString(String aString, int x, int y) {
        fRealGraphics.drawString(aString, x, y);
    }

    public boolean drawImage(Pixmap img, int x, int y) {
        return fRealGraphics.drawImage(img, x, y);
    }
    
    public boolean drawTranslucent(Pixmap img, int x, int y, float alpha) {
        // alpha is currently ignored; the image is drawn opaque
    	return fRealGraphics.drawImage(img, x, y);
    }

    public boolean drawImage(Pixmap img, int x, int y, int width, int height) {
        return fRealGraphics.drawImage(img, x, y, width, height);
    }

    /**
     * Destination corners come first, then source corners, as in the calls the blit methods make.
     */
    public boolean drawImage(Pixmap img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2) {
        return fRealGraphics.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2);
    }
    
    public void copyArea(int x, int y, int width, int height, int destX, int destY) {
        fRealGraphics.copyArea(x, y, width, height, destX, destY);
    }

    /**
     * The reference is cleared whether or not the context was released, so any later delegating
     * call meets a null context.
     */
    public void dispose() {
        if (fDispose)
            fRealGraphics.dispose();
        fRealGraphics = null;
    }

    /**
     * Returns the same field as getRealGraphics, including null after dispose.
     */
    public GraphicContext getGraphics() {
        return fRealGraphics;
    }

    public GraphicContext getRealGraphics() {
        return fRealGraphics;
    }

    /**
     * Copies a w by h region of the backbuffer starting at x,y to the origin of g: x 10, y 20, w
     * 30, h 40 copies source corners (10,20) to (40,60) onto (0,0) to (30,40). No top layer is
     * drawn and the backbuffer is not checked for null.
     */
    public void blitTo(GraphicContext g, int x, int y, int w, int h) {
        g.drawImage(fView.getBackbuffer(), 0, 0, w, h, x, y, x+w, y+h);
    }
    
    public void blit() {
        // Does nothing without a backbuffer or after dispose; otherwise displayTopLayer is given
        // the real context before the whole backbuffer is drawn at 0,0.
        if (fView.getBackbuffer() != null && fRealGraphics != null) {
            fView.displayTopLayer(fRealGraphics);
            fRealGraphics.drawImage(fView.getBackbuffer(), 0, 0);
        }
    }

    public void blit(Rectangle r) {
        if (fView.getBackbuffer() != null && fRealGraphics != null) {
            // The rectangle copied is the one displayTopLayer returns, which replaces r; source
            // and destination corners match, so the region lands in place, e.g. r at (5,5) sized
            // 10 by 10 copies (5,5) to (15,15) onto itself.
            r = fView.displayTopLayer(fRealGraphics, r);
            fRealGraphics.drawImage(fView.getBackbuffer(), r.x, r.y, r.x+r.width, r.y+r.height, r.x, r.y, r.x+r.width, r.y+r.height);
        }
    }

    /**
     * The same in-place copy as the rectangle form, but without a displayTopLayer call.
     */
    public void blit(int x, int y, int w, int h) {
        if (fView.getBackbuffer() != null && fRealGraphics != null) {
            fRealGraphics.drawImage(fView.getBackbuffer(), x, y, x+w, y+h, x, y, x+w, y+h);
        }
    }
}
