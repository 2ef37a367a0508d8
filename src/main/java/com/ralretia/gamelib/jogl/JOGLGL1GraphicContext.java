/*
 * Draws the library's 2D primitives, images, text and multitexture highlights through JOGL's
 * fixed-function GL2 pipeline. Almost every drawing call goes through checkOperationState, which
 * keeps one glBegin block or one enabled texture target pending across calls and closes it only
 * when a different operation, RESET or CHANGE arrives, so a run of fillRect calls shares a single
 * GL_QUADS block. Colour travels in two steps: setColor only records the requested ARGB in the
 * shared OGLState, and checkColor later emits it through validateColor, scaled by the alpha kept
 * by the composite methods. Any method that issues GL state or matrix calls must first pass
 * CHANGE, because GL rejects them inside glBegin. Contexts made by create share the same OGLState
 * and GL matrix, and dispose undoes their translation and clip.
 */
package com.ralretia.gamelib.jogl;

import com.ralretia.gamelib.AffineTransform;
import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.util.Log;
import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.util.texture.Texture;
import com.jogamp.opengl.util.texture.TextureCoords;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;

public class JOGLGL1GraphicContext extends AbstractJOGLGraphicContext implements GraphicContext, Cloneable,JOGLGraphicContext {

	/**
	 * The GL2 view of the context that every call draws on; reset swaps it for the GL passed in.
	 */
	private GL2 gl;

    /**
     * The rectangle last sent to glScissor, or null while the scissor test is off; getClip and
     * getClipBounds hand out this same object.
     */
    private Rectangle fClip;

	/**
	 * Selects the XOR branch of validateColor; set by setXORMode and cleared only by setPaintMode.
	 */
	private boolean fXORMode;
	
	private boolean fTrace;

    /**
     * Texture name created by initCellTex; 0 means not yet created, since glGenTextures never
     * returns 0.
     */
    private int fMaskTextureID;
	/**
	 * Combined alpha factor, fForcedAlpha times the composite alpha; validateColor scales the
	 * current colour by it and the composite methods copy it into the pixel-transfer scales.
	 */
	private float fExtraAlpha = 1;
	/**
	 * Fade factor set by forceAlpha, 1 when no fade is active. Drawing methods test it against 1
	 * to decide whether an opaque texture can use GL_DECAL without blending.
	 */
	private float fForcedAlpha = 1;
	/**
	 * XOR colour packed as ARGB in one int, the same layout colorToInt produces.
	 */
	private int fXORColor = 0;

	/**
	 * Offset applied by create through translate; dispose translates back by these amounts. Zero
	 * unless set by create.
	 */
	private int fTranslateX;
	private int fTranslateY;

	/**
	 * Negative sentinel for checkOperationState: closes any open glBegin block and also disables
	 * an enabled texture target, leaving nothing pending.
	 */
	public static final int RESET = -1;

	/**
	 * Negative sentinel for checkOperationState: closes an open glBegin block so state calls
	 * become legal, but leaves an enabled texture target enabled and recorded, so the next image
	 * of the same target needs no re-enable.
	 */
	public static final int CHANGE = -2;

	/**
	 * GL state cache read by checkOperationState, checkBlend and checkColor to skip redundant GL
	 * calls. create gives derived contexts this same object, so all of them agree on what is
	 * pending in GL.
	 */
	private OGLState fState = new OGLState();

    

	/**
	 * Same object as getNativeContext, typed as GL2.
	 */
	public GL2 getGL() {
		return gl;
	}

	/**
	 * Binds the context to a GL and puts GL and the cache into an agreed starting state: nothing
	 * pending, blending off, black colour, the initial font and a source-over composite.
	 */
	public JOGLGL1GraphicContext(GL _gl, Dimension frame,JOGLFontFactory fontFactory,JOGLTextureCapabilities textureCaps){
		super(frame,fontFactory,textureCaps);
		this.gl=_gl.getGL2();
		// The cache is filled before any GL call because checkOperationState reads it; left at its
		// default 0, fOperationState would read as an open GL_POINTS block.
		fState.fAlphaChanged = false;
		fState.fBlend = false;
		fState.fOperationState = RESET;
		// The direct glDisable puts GL in the state fBlend claims; checkBlend trusts the cache and
		// would otherwise skip the call.
		this.gl.glDisable(GL2.GL_BLEND);
        checkOperationState(this.gl, RESET);
		setColor(Color.BLACK);

        initFont();
 

		// With alpha 1 this sets fExtraAlpha to 1, enables blending and installs the source-over
		// entry of fBlendingOps, so a new context draws opaque colours blended over the
		// destination.
		setAlphaComposite(ALPHA_COMPOSITE_SRCOVER);
	}

	
	/**
	 * Rebinds the context to another GL and restores defaults: black colour, source-over
	 * composite, no default clip and the initial font.
	 */
	public void reset(GL _gl) {
		GL2 gl=_gl.getGL2();
		// The pending block is closed with the passed GL, before this.gl is replaced, using the
		// cached state.
		checkOperationState(gl, RESET);
		checkBlend(gl, false);
		this.gl=gl;
		setColor(Color.BLACK);
		setAlphaComposite(ALPHA_COMPOSITE_SRCOVER);
		// Clearing the default first makes the following setClip(null) disable the scissor test
		// instead of restoring an old default.
		fDefaultClipRect=null;
		setClip(null);
		initFont();
	}

	public void trace(boolean on) {
		fTrace = on;
	}

	/**
	 * Only records the request; no GL call is made until a drawing method calls checkColor.
	 * colorToInt maps null to 0, transparent black.
	 */
	public void setColor(Color aColor) {
		fState.fAskedColor = colorToInt(aColor);
	}

	/**
	 * Unpacks fAskedColor, not the colour last sent to GL. The masks undo sign extension:
	 * 0x80FF0000 gives red 255, green 0, blue 0, alpha 128.
	 */
	public Color getColor() {
		return new Color((fState.fAskedColor >> 16) & 0xFF,( fState.fAskedColor >> 8) & 0xFF,( fState.fAskedColor) & 0xFF,( fState.fAskedColor >> 24)& 0xFF);
	}

	/**
	 * Makes a child context offset to (x,y) and clipped to width by height there. Because the GL
	 * modelview matrix is global, the translation also moves drawing done through this parent
	 * until the child's dispose translates back.
	 */
	public GraphicContext create(int x, int y, int width, int height) {
        // Negative sizes are clamped to an empty clip rather than rejected.
        if (height<0) height=0;
        if (width<0) width=0;
        try {
            JOGLGL1GraphicContext gc = (JOGLGL1GraphicContext) this.clone();
            // Sharing the cache object keeps parent and child agreeing on the open block, blend
            // flag and current colour, since both drive the same GL.
            gc.fState = this.fState;
            gc.translate(x, y);
            gc.fTranslateX = x;
            gc.fTranslateY = y;
            // The clip takes the values as given, in the parent's coordinates; glScissor works in
            // window pixels and ignores the translation just applied.
            gc.setClip(x,y,width,height);

            return gc;
        } catch (Exception e) {
            // If cloning fails the error is logged and this context itself is returned,
            // untranslated and unclipped.
            Log.logDebug(e);
            return this;
        }
	}

    @Override
	public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
    
	private final void glrectXYXY(int x1, int y1, int x2, int y2) {
		gl.glVertex2f(x1, y1);
		gl.glVertex2f(x2, y1);
		gl.glVertex2f(x2, y2);
		gl.glVertex2f(x1, y2);
	}

    /**
     * Appends four corners to whatever block is open; it never calls checkOperationState, so
     * callers must have opened GL_QUADS first.
     */
    private final void glrectXYWH(int x, int y, int w, int h) {
        gl.glVertex2f(x, y);
        gl.glVertex2f(x + w, y);
        gl.glVertex2f(x + w, y + h);
        gl.glVertex2f(x, y + h);
    }
    
	/**
	 * Like glrectXYWH, but opens or continues the GL_QUADS block itself.
	 */
	private final void glrect(int x, int y, int w, int h) {
        checkOperationState(gl,GL2.GL_QUADS);
        gl.glVertex2f(x, y);
        gl.glVertex2f(x + w, y);
        gl.glVertex2f(x + w, y + h);
        gl.glVertex2f(x, y + h);
	}

	/**
	 * Starts a fade: multiplies fExtraAlpha by alpha and records alpha in fForcedAlpha so
	 * resetForceAlpha can divide it back out. The colour is re-emitted at once, blending is
	 * switched on with the premultiplied source-over function, and the pixel-transfer scales get
	 * the same factor.
	 */
	public void forceAlpha(float alpha){
		checkOperationState(gl, CHANGE);
		fState.fAlphaChanged=true;
		fForcedAlpha = alpha;
		// Example: a composite alpha of 0.5 followed by forceAlpha(0.4) gives 0.2.
		fExtraAlpha *= alpha;
		validateColor();
		checkBlend(gl, true);
		gl.glBlendFunc(GL2.GL_ONE,GL2.GL_ONE_MINUS_SRC_ALPHA);
		// Pixel-transfer scales act on pixel transfers such as glDrawPixels and texture uploads,
		// not on vertices; all four channels get the same factor as the colour.
		gl.glPixelTransferf(GL2.GL_ALPHA_SCALE, fExtraAlpha);
		gl.glPixelTransferf(GL2.GL_RED_SCALE, fExtraAlpha);
		gl.glPixelTransferf(GL2.GL_GREEN_SCALE, fExtraAlpha);
		gl.glPixelTransferf(GL2.GL_BLUE_SCALE, fExtraAlpha);
	}

	/**
	 * Ends a fade by dividing the fade factor back out of fExtraAlpha and switching blending off.
	 */
	public void resetForceAlpha(){
		checkOperationState(gl, CHANGE);
		fState.fAlphaChanged=true;
		// Example: with fExtraAlpha 0.2 and fForcedAlpha 0.4 the division gives back 0.5, the
		// composite alpha in force before the fade.
		fExtraAlpha /= fForcedAlpha;
		fForcedAlpha = 1;
		validateColor();
		checkBlend(gl, false);
		gl.glPixelTransferf(GL2.GL_ALPHA_SCALE, fExtraAlpha);
		gl.glPixelTransferf(GL2.GL_RED_SCALE, fExtraAlpha);
		gl.glPixelTransferf(GL2.GL_GREEN_SCALE, fExtraAlpha);
		gl.glPixelTransferf(GL2.GL_BLUE_SCALE, fExtraAlpha);
	}


	/**
	 * Installs a composite rule and alpha: the rule indexes fBlendingOps for the GL blend factors,
	 * and alpha is multiplied with any active fade. Example: fForcedAlpha 0.5 and alpha 0.4 give
	 * fExtraAlpha 0.2, which scales the current colour and the pixel-transfer scales. Blending is
	 * always switched on here.
	 */
	public void setAlphaComposite(int rule,float alpha){
		checkOperationState(gl, CHANGE);
		fState.fAlphaChanged=true;
		fExtraAlpha = fForcedAlpha * alpha;
		validateColor();
		checkBlend(gl, true);
		gl.glBlendFunc(fBlendingOps[rule].fSrc, fBlendingOps[rule].fDst);
		gl.glPixelTransferf(GL2.GL_ALPHA_SCALE, fExtraAlpha);
		gl.glPixelTransferf(GL2.GL_RED_SCALE, fExtraAlpha);
		gl.glPixelTransferf(GL2.GL_GREEN_SCALE, fExtraAlpha);
		gl.glPixelTransferf(GL2.GL_BLUE_SCALE, fExtraAlpha);
	}
	/**
	 * Shader program used by paintHighlight2; -1 until it is built on first use.
	 */
	private int shaderprogram=-1;

	/**
	 * Composite with full alpha; fExtraAlpha then equals fForcedAlpha.
	 */
	public void setAlphaComposite(int rule){
		setAlphaComposite(rule, 1);
	}

	/**
	 * Returns to the default composite: XOR logic op off, premultiplied source-over blend
	 * function, and fExtraAlpha reduced to the fade factor alone.
	 */
	public void resetComposite(){
		checkOperationState(gl, CHANGE);
		fState.fAlphaChanged=true;
		
		// Blending stays on during a fade, so faded colours keep blending (setXORMode tests the same way).
		if (fForcedAlpha == 1) {
			checkBlend(gl, false);
		}
		gl.glDisable(GL2.GL_COLOR_LOGIC_OP);
		gl.glBlendFunc(GL2.GL_ONE,GL2.GL_ONE_MINUS_SRC_ALPHA);
		fExtraAlpha = fForcedAlpha;
		validateColor();
		gl.glPixelTransferf(GL2.GL_ALPHA_SCALE, fExtraAlpha);
		gl.glPixelTransferf(GL2.GL_RED_SCALE, fExtraAlpha);
		gl.glPixelTransferf(GL2.GL_GREEN_SCALE, fExtraAlpha);
		gl.glPixelTransferf(GL2.GL_BLUE_SCALE, fExtraAlpha);
	}

	/**
	 * Multiplies the current GL matrix, whichever mode is selected; it does not select
	 * GL_MODELVIEW itself.
	 */
	public void translate(int x, int y) {
		checkOperationState(gl, CHANGE);
		gl.glTranslatef(x,y,0);
	}

	/**
	 * Turns the XOR logic op off and routes validateColor back to the normal colour branch; the GL
	 * colour is only re-emitted by a later checkColor or composite call.
	 */
	public void setPaintMode() {
		checkOperationState(gl, CHANGE);
		gl.glDisable(GL2.GL_COLOR_LOGIC_OP);
		fXORMode=false;
	}


	/**
	 * Switches to XOR drawing. While the logic op is enabled GL ignores blending for colour
	 * output. fExtraAlpha drops any composite alpha and keeps only the fade factor, and
	 * validateColor then sends the colour XORed with fXORColor.
	 */
	public void setXORMode(Color aColor) {
		checkOperationState(gl, CHANGE);
		// Same packing as colorToInt, but a null colour throws NullPointerException here.
		fXORColor =  (aColor.getAlpha()<<24) + (aColor.getRed() << 16) + ( aColor.getGreen() << 8 )+ aColor.getBlue();
		if (fForcedAlpha==1) checkBlend(gl, false);
		gl.glEnable(GL2.GL_COLOR_LOGIC_OP);
		gl.glLogicOp(GL2.GL_XOR);
		fState.fAlphaChanged=true;
		fExtraAlpha = fForcedAlpha;
		gl.glPixelTransferf(GL2.GL_ALPHA_SCALE, fExtraAlpha);
		gl.glPixelTransferf(GL2.GL_RED_SCALE, fExtraAlpha);
		gl.glPixelTransferf(GL2.GL_GREEN_SCALE, fExtraAlpha);
		gl.glPixelTransferf(GL2.GL_BLUE_SCALE, fExtraAlpha);
		fXORMode=true;
		validateColor();
	}

	/**
	 * Returns the live clip rectangle, or null when no scissor is active.
	 */
	public Rectangle getClipBounds() {
		return fClip;
	}

	/**
	 * Delegates to setClip, so the result is exactly this rectangle, not an intersection with the
	 * current clip.
	 */
	public void clipRect(int x, int y, int width, int height) {
		setClip(x,y,width,height);
	}

	public void setClip(int x, int y, int width, int height) {
        setClip(new Rectangle(x, y, width, height));
	}

	public Rectangle getClip() {
		return fClip;
	}

	/**
	 * Applies a clip as a GL scissor box; null falls back to the default clip from setDefaultClip,
	 * and with no default the scissor test is switched off.
	 */
	public void setClip(Rectangle clip) {
		checkOperationState(gl, CHANGE);
        Rectangle r = (clip==null) ? fDefaultClipRect : clip ;
        if (r==null) {
            gl.glDisable(GL.GL_SCISSOR_TEST);
            fClip=null;
        } else {
            // Example: frame height 600 and clip (10, 20, 100, 50) give glScissor(10, 530, 100,
            // 50), since 600 - (20 + 50) = 530.
            gl.glEnable(GL.GL_SCISSOR_TEST);
            // scissor origin is bottom-left, so flip the y axis against the frame height
            gl.glScissor(r.x , getFrame().height-(r.y + r.height) , r.width ,r.height);
        fClip=r;
        }
	}

	/**
	 * Outlines the rectangle covering columns x to x+w and rows y to y+h inclusive, so w+1 by h+1
	 * pixels; negative sizes draw nothing.
	 */
	public void drawRect(int x, int y, int w, int h) {
		if (w < 0 || h < 0) {
			return;
		}

		// A rectangle 0 or 1 wide or high has no hollow inside, so it is filled as one (w+1) by
		// (h+1) quad.
		if (w < 2 || h < 2) {
			checkColor(gl, fState.fAskedColor);
			glrect(x, y, w + 1, h + 1);
			return;
		}

		// Otherwise four one-pixel quads: top and bottom span the full w+1 width, and the sides
		// fill only the h-1 rows between them, so no pixel is covered twice. Example: (0,0,3,2)
		// gives top 0..4 by 0..1, sides at x 0 and 3 on row 1, bottom 0..4 by 2..3.
		checkOperationState(gl,GL2.GL_QUADS);
		checkColor(gl, fState.fAskedColor);
        glrectXYWH(x,y,w+1,1);
        glrectXYWH(x,y+1,1,h-1);
        glrectXYWH(x+w,y+1,1,h-1);
        glrectXYWH(x,y+h,w+1,1);
	}

	/**
	 * Appends one quad to the shared GL_QUADS block without closing it, so consecutive fills cost
	 * no extra glBegin/glEnd pair. Negative sizes are not rejected; they only reverse the corner
	 * order.
	 */
	public void fillRect(int x, int y, int width, int height) {
			checkOperationState(gl,GL2.GL_QUADS);
			checkColor(gl, fState.fAskedColor);
	    	gl.glVertex2f(x,y);
	    	gl.glVertex2f(x + width, y);
	    	gl.glVertex2f(x + width, y + height);
	    	gl.glVertex2f(x, y + height);
        
        
	}

    public void clearRect(int x,int y, int width, int height) {
    }

    /**
     * Draws one quarter of an ellipse around the current origin with radii arcWidth/2 and
     * arcHeight/2, as about 32 slices from angle 0 to pi/2. Points are (rx cos t, -ry sin t), so
     * the arc runs from +x towards -y. Filled corners are triangles fanned from the origin;
     * outlines are separate line segments.
     */
    public void roundRectCorner(int x1, int y1, int width, int height,int arcWidth, int arcHeight,boolean filled) {
        gl.glPushMatrix();
        checkOperationState(gl, filled ? GL2.GL_TRIANGLES : GL2.GL_LINES);
        float M_PI_2 = (float) (Math.PI / 2);
        
        float dt = M_PI_2 / 32;
        for (float t = 0f; t < M_PI_2; t += dt) {
            if (filled) {
                gl.glVertex2f( 0.0f,0.0f);
            }
            // arcWidth/2 is integer division, so odd sizes lose their half pixel: arcWidth 5 gives
            // radius 2.
            gl.glVertex2d(arcWidth/2*(Math.cos(t)),-(Math.sin(t)*(arcHeight/2)));
            gl.glVertex2d(arcWidth/2*(Math.cos(t+dt)),-(Math.sin(t+dt)*(arcHeight/2)));
        }
        // The block is closed first, since GL rejects matrix calls between glBegin and glEnd.
        checkOperationState(gl, CHANGE);
        gl.glPopMatrix();        
    }

	/**
	 * Draws a rounded rectangle in two passes: straight parts inset by the arc radii, then four
	 * corner arcs made by mirroring one quarter arc about the rectangle's centre.
	 */
	public void roundRect(int x1, int y1, int width, int height,int arcWidth, int arcHeight,boolean filled) {
		checkColor(gl, fState.fAskedColor);
		// Outline: four GL_LINES segments, top and bottom inset horizontally by arcWidth/2, left
		// and right inset vertically by arcHeight/2, leaving the gaps the corners close.
		if (!filled) {
			checkOperationState(gl,GL2.GL_LINES);
			gl.glVertex2f(x1 + width-arcWidth/2, y1);
			gl.glVertex2f(x1 + arcWidth/2, y1);
			gl.glVertex2f(x1 + arcWidth/2, y1+height);
			gl.glVertex2f(x1 + width-arcWidth/2, y1+height);
			gl.glVertex2f(x1, y1 + arcHeight/2);
			gl.glVertex2f(x1, y1 + height-arcHeight/2);
			gl.glVertex2f(x1+width, y1 + height-arcHeight/2);
			gl.glVertex2f(x1+width, y1 + arcHeight/2);
		} else {
			// Fill: five quads cover the top strip, bottom strip, left strip, right strip and
			// centre, leaving the four corner cells of arcWidth/2 by arcHeight/2 for the arcs.
			checkOperationState(gl,GL2.GL_QUADS);
			gl.glVertex2f(x1 + width-arcWidth/2, y1);
			gl.glVertex2f(x1 + arcWidth/2, y1);
			gl.glVertex2f(x1 + arcWidth/2, y1+arcHeight/2);
			gl.glVertex2f(x1 + width-arcWidth/2, y1+arcHeight/2);

			gl.glVertex2f(x1 + width-arcWidth/2, y1 + height-arcHeight/2);
			gl.glVertex2f(x1 + arcWidth/2, y1 + height-arcHeight/2);
			gl.glVertex2f(x1 + arcWidth/2, y1+height);
			gl.glVertex2f(x1 + width-arcWidth/2, y1+height);

			gl.glVertex2f(x1 + 0, y1 + arcHeight/2);
			gl.glVertex2f(x1 + 0, y1 + height-arcHeight/2);
			gl.glVertex2f(x1 + arcWidth/2, y1 + height-arcHeight/2);
			gl.glVertex2f(x1 + arcWidth/2, y1+arcHeight/2);

			gl.glVertex2f(x1+width, y1 + height-arcHeight/2);
			gl.glVertex2f(x1+width, y1 + arcHeight/2);
			gl.glVertex2f(x1 + width-arcWidth/2, y1+arcHeight/2);
			gl.glVertex2f(x1 + width-arcWidth/2, y1 + height-arcHeight/2);

			gl.glVertex2f(x1 + arcWidth/2, y1 + arcHeight/2);
			gl.glVertex2f(x1 + width-arcWidth/2, y1 + arcHeight/2);
			gl.glVertex2f(x1 + width-arcWidth/2, y1 + height-arcHeight/2);
			gl.glVertex2f(x1 + arcWidth/2, y1 + height-arcHeight/2);
		}
		// The sides' block is closed before the matrix calls, which GL rejects inside glBegin.
		checkOperationState(gl, CHANGE);
		gl.glPushMatrix();
	    // Half sizes are floats so odd widths centre exactly, while the arc radii stay integer
	    // halves.
	    float halfW=width/2f,halfH=height/2f;
		gl.glTranslatef(x1+halfW,y1+halfH,0);
	    // draw the four corners by mirroring one quarter arc around the center
	    for (int i=0;i<4;i++) {
	        gl.glPushMatrix();
	        // The scales give (1,1), (-1,1), (-1,-1), (1,-1) for i = 0..3. Example: width 100,
	        // height 60, arcs 20 by 20 put the unmirrored arc centre at (40, -20) from the middle,
	        // i.e. (x1+90, y1+10), with the arc reaching x1+100 at t=0 and y1 at t=pi/2.
	        gl.glScalef((i==1 || i==2) ? -1 :1f,(i<2) ? 1f : -1f,1f);
            // The quarter arc runs towards -y, so case (1,1) is the top-right corner.
            gl.glTranslatef(halfW-arcWidth/2,-halfH+arcHeight/2,0);
	        // roundRectCorner closes its own block, so each corner is complete before the
	        // glPopMatrix that follows.
	        roundRectCorner(x1, y1, width, height, arcWidth, arcHeight, filled);
	        gl.glPopMatrix();
	    }
        gl.glPopMatrix(); 
	}

	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		roundRect(x,y,width,height,arcWidth,arcHeight,false);
	}


	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		roundRect(x,y,width,height,arcWidth,arcHeight,true);
	}

	/**
	 * Draws a one-pixel line with both end pixels covered, by offsetting the float endpoints
	 * inside the pixels and stretching the far end by one. Vertices join the GL_LINES block, which
	 * stays open for following lines.
	 */
	public void drawLine(int x1, int y1, int x2, int y2) {
		checkOperationState(gl,GL2.GL_LINES);
		checkColor(gl, fState.fAskedColor);
		
        
        // Horizontal: endpoints are ordered left to right, then run from x+0.2 to x+1.2. Example:
        // (5,3)-(2,3) becomes (2.2,3.2)-(6.2,3.2), covering pixels 2 to 5.
        if (y1 == y2) {
            float fx1=x1,fx2=x2,fy=y1+.2f;
            if (x1>x2) { float t=fx1;fx1=fx2;fx2=t;}
            gl.glVertex2f(fx1 + 0.2f, fy);
            gl.glVertex2f(fx2 + 1.2f, fy);
        } else if (x1 == x2) {
            // Vertical lines get the same treatment along y.
            float  fx=x1+.2f,fy1=y1,fy2=y2;
            if (y1>y2) { float t=fy1;fy1=fy2;fy2=t;}
            gl.glVertex2f(fx, fy1 + 0.2f);
            gl.glVertex2f(fx, fy2 + 1.2f);
        } else {
            
            // Diagonals shift each axis by direction: along an increasing axis the start moves 0.2
            // in and the end one pixel out; along a decreasing axis the start moves 0.8 in and the
            // end 0.2 back. Example: (3,0)-(0,3) becomes (3.8,0.2)-(-0.2,4).
            float fx1=x1,fy1=y1,fx2=x2,fy2=y2;

        if (x1 < x2) {
            fx1+=0.2f; fx2+=1;
        } else {
            fx1+=0.8f; fx2-=0.2f;
        }

        if (y1 < y2) {
            fy1+=0.2f; fy2+=1;
        } else {
            fy1+=0.8f; fy2-=0.2f;
        }
        gl.glVertex2f(fx1, fy1);
        gl.glVertex2f(fx2, fy2);
        }
	}

    /**
     * Same geometry as drawLine, but colour a is sent before the first vertex and b before the
     * second, so GL can interpolate between them along the line. setColor is used for both, so the
     * context's colour is b afterwards.
     */
    public void drawGradientLine(int x1, int y1,Color a, int x2, int y2,Color b) {
        checkOperationState(gl,GL2.GL_LINES);
        setColor(a);
        checkColor(gl, fState.fAskedColor);
        
        
        if (y1 == y2) {
            float fx1=x1,fx2=x2,fy=y1+.2f;
            if (x1>x2) { float t=fx1;fx1=fx2;fx2=t;}
            gl.glVertex2f(fx1 + 0.2f, fy);
            setColor(b);
            checkColor(gl, fState.fAskedColor);
            gl.glVertex2f(fx2 + 1.2f, fy);
        } else if (x1 == x2) {
            float  fx=x1+.2f,fy1=y1,fy2=y2;
            if (y1>y2) { float t=fy1;fy1=fy2;fy2=t;}
            gl.glVertex2f(fx, fy1 + 0.2f);
            setColor(b);
            checkColor(gl, fState.fAskedColor);
            gl.glVertex2f(fx, fy2 + 1.2f);
        } else {
            
            float fx1=x1,fy1=y1,fx2=x2,fy2=y2;

        if (x1 < x2) {
            fx1+=0.2f; fx2+=1;
        } else {
            fx1+=0.8f; fx2-=0.2f;
        }

        if (y1 < y2) {
            fy1+=0.2f; fy2+=1;
        } else {
            fy1+=0.8f; fy2-=0.2f;
        }
        gl.glVertex2f(fx1, fy1);
        setColor(b);
        checkColor(gl, fState.fAskedColor);
        gl.glVertex2f(fx2, fy2);
        }
    }

	public void draw3DRect(int x, int y, int width, int height, boolean raised) {
	}

	public void fill3DRect(int x, int y, int width, int height, boolean raised) {
	}

	/**
	 * drawArc treats x,y as the centre and width,height as radii, so this draws an ellipse centred
	 * on (x,y) with those radii, not one inside a bounding box.
	 */
	public void drawOval(int x, int y, int width, int height) {
		drawArc(x, y, width, height, 0, 360);
	}

	public void fillOval(int x, int y, int width, int height) {
		fillArc(x, y, width, height, 0, 360);
	}

	/**
	 * Each arc is a closed GL_LINE_LOOP, so a partial arc also gets the straight chord back to its
	 * first point. A negative arcAngle makes the loop condition false at once, giving an empty
	 * block.
	 */
	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		checkOperationState(gl,GL.GL_LINE_LOOP);
		checkColor(gl, fState.fAskedColor);
        // x,y act as the center and width,height as radii. Angle 0 points along +y because sin
        // drives x. Angles step by 5 degrees from startAngle up to and including startAngle +
        // arcAngle, so 0, 360 gives 73 vertices.
        for(int angle = startAngle; angle <= startAngle + arcAngle; angle+=5)
        {
            gl.glVertex2d(x + Math.sin(Math.toRadians(angle)) * width, y + Math.cos(Math.toRadians(angle)) * height);
        }
		// The loop is closed immediately; left open, the next arc's vertices would join it.
		checkOperationState(gl,RESET);
	}

	/**
	 * Fills a sector as a triangle fan from the centre (x,y), with the same rim placement as
	 * drawArc. Example: 0, 360 gives the centre plus 73 rim points, 74 vertices and 72 triangles
	 * of 5 degrees. Blending stays switched on after the call.
	 */
	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		// Blending is switched on before the fan opens, since GL rejects glEnable inside glBegin.
		checkOperationState(gl, CHANGE);
		checkBlend(gl, true);
		checkOperationState(gl,GL2.GL_TRIANGLE_FAN);
		checkColor(gl, fState.fAskedColor);
        gl.glVertex2f(x,y);
        for(int angle = startAngle; angle <= startAngle + arcAngle; angle+=5)
        {
            gl.glVertex2d(x + Math.sin(Math.toRadians(angle)) * width, y + Math.cos(Math.toRadians(angle)) * height);
        }
		checkOperationState(gl,RESET);
	}

	/**
	 * Draws connected segments; when the last point equals the first, GL_LINE_LOOP is used, which
	 * adds a zero-length closing segment. nPoints must be at least 1, since the closure test reads
	 * index nPoints-1.
	 */
	public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
		boolean isClosed=xPoints[nPoints-1]==xPoints[0] && yPoints[nPoints-1]==yPoints[0];
		checkOperationState(gl,isClosed ? GL2.GL_LINE_LOOP : GL2.GL_LINE_STRIP);
		checkColor(gl, fState.fAskedColor);
	    for(int i=0;i<nPoints;i++) {
        gl.glVertex2i(xPoints[i],yPoints[i]);
	    }
		// Strips and loops alike are closed at once, or the next polyline would join this one.
		checkOperationState(gl,RESET);
	}

	public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
	}

	/**
	 * Fills with GL_POLYGON, which GL only defines for convex polygons; the block is closed right
	 * after so the next polygon starts fresh.
	 */
	public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		checkOperationState(gl, GL2.GL_POLYGON);
		checkColor(gl, fState.fAskedColor);
        for(int i=0;i<nPoints;i++) {
            gl.glVertex2i(xPoints[i],yPoints[i]);
        }
        checkOperationState(gl, RESET);
	}

    

	/**
	 * Cache of the GL state this class has set, shared by a context and every context create
	 * derives from it.
	 */
	public static class OGLState
	{
		/**
		 * Colour last emitted to GL by validateColor, compared by checkColor. In XOR mode it holds
		 * the XORed value.
		 */
		int fColor;
		/**
		 * Colour requested through setColor, in ARGB; drawing methods pass it to checkColor.
		 */
		int fAskedColor;
		/**
		 * Set by composite changes; validateColor clears it after emitting the colour.
		 */
		boolean fAlphaChanged;
		/**
		 * Whether GL_BLEND is on, as last set through checkBlend.
		 */
		boolean fBlend;
		/**
		 * The open primitive mode, the enabled texture target, or RESET or CHANGE when neither is
		 * pending.
		 */
		int fOperationState;
		Throwable fStack;
	}

    private static GlyphCache fBigGlyphCache;
    private static GlyphCache fSmallGlyphCache;

    /**
     * Glyph atlas for drawString, built on first use from the GL current at that time. A clone
     * made after that shares it; a clone made before builds its own.
     */
    private PackRectGlyphCache glyphCache;

	public void drawString(String text, int x, int y) {
        if (glyphCache==null) {
            glyphCache = new GL1PackRectGlyphCache(gl, 1024, 512);
        }
		drawStringPackRect(text, x, y);

	}



	/**
	 * Renders text glyph by glyph from the glyph cache, with GL_TEXTURE_2D enabled and blending
	 * on. The cached blend flag is set before glPushAttrib, so the state restored by glPopAttrib
	 * matches what fBlend records.
	 */
	private void drawStringPackRect(String text, int x, int y) {
			checkOperationState(gl,GL2.GL_TEXTURE_2D);
			checkColor(gl, fState.fAskedColor);
            checkBlend(gl, true);
            // The attribute push lets the non-premultiplied blend function below, and any state
            // the cache's render changes, be undone in the finally block even when rendering
            // throws.
            gl.glPushAttrib(GL2.GL_ALL_ATTRIB_BITS);
			gl.glBlendFunc(GL2.GL_SRC_ALPHA,GL2.GL_ONE_MINUS_SRC_ALPHA);
            // y is moved up by the font ascent before the glyphs are rendered.
            y-=getFontMetrics().getAscent();
            try {
                // One timestamp is taken per string and handed to every glyph render call.
                long tm=System.currentTimeMillis();
                glyphCache.prepareRender(gl);
                for(int i=0;i<text.length();i++) {
                    char c=text.charAt(i);
                    // skip control characters
                    if (c >= 0x20) {
                        // Each render call returns the advance for its glyph, which moves x.
                        // Characters below 0x20 are skipped without advancing.
                        x+=glyphCache.render(null,gl, (JOGLPackRectFont) getScaledFont(fFont), c, x, y,tm);
                    }
                }

            } finally {
                gl.glPopAttrib();
            }
				

	}

    /**
     * Draws the pixmap at its natural size at a float position.
     */
    public boolean drawImage(Pixmap img, float x, float y) {
        if (img == null) {
            return false;
        }
        JOGLPixmap pix = (JOGLPixmap) img;

        checkOperationState(gl, pix.getTarget());
        pix.bind(gl);

		// An opaque pixmap with no active fade uses GL_DECAL, which for a texture without alpha
		// shows the texels as they are and needs no blending; otherwise GL_MODULATE multiplies
		// texels by the current colour, which carries the fade.
		if (!pix.hasAlpha() && fForcedAlpha == 1) {
			gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_DECAL);
        } else {
            checkBlend(gl, true);
            gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_MODULATE);
        }
     gl.glPushMatrix();
       // -1 is 0xFFFFFFFF, opaque white, so with fExtraAlpha 1 the texels pass unchanged; with
       // fExtraAlpha 0.5 the colour becomes (0.5, 0.5, 0.5, 0.5) and scales every channel.
       checkColor(gl, -1);

		gl.glTranslatef(x,y,0);
		
       // The texture target, not a glBegin block, is the pending operation, so this method opens
       // and closes its own GL_QUADS block and the matrix calls around it stay legal. Texture
       // coordinates run to the pixmap's GL width and height while vertices use its pixel size.
       gl.glBegin(GL2.GL_QUADS);
       gl.glTexCoord2f(0, 0);
       gl.glVertex2f(0, 0);
       gl.glTexCoord2f(0, pix.getGLHeight());
       gl.glVertex2f(0, pix.getHeight());
       gl.glTexCoord2f(pix.getGLWidth(), pix.getGLHeight());
       gl.glVertex2f(pix.getWidth(), pix.getHeight());
       gl.glTexCoord2f(pix.getGLWidth(), 0);
       gl.glVertex2f(pix.getWidth(), 0);
       gl.glEnd();
        gl.glPopMatrix();
        return true;
	}

    /**
     * Like drawImage at natural size, but the given colour replaces white as the current colour,
     * so under GL_MODULATE it tints and fades the texels.
     */
    public boolean drawImage(Pixmap img, int x, int y, Color color) {
        if (img == null) {
            return false;
        }
        JOGLPixmap pix = (JOGLPixmap) img;

        checkOperationState(gl, pix.getTarget());
        pix.bind(gl);

		if (!pix.hasAlpha() && fForcedAlpha == 1) {
			gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_DECAL);
        } else {
            checkBlend(gl, true);
            gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_MODULATE);
        }

        // Nearest filtering is a property of the texture object, so it stays in force for later
        // draws of the same pixmap until another method sets linear filtering.
        gl.glTexParameteri(pix.getTarget(), GL2.GL_TEXTURE_MAG_FILTER, GL2.GL_NEAREST);
        gl.glTexParameteri(pix.getTarget(), GL2.GL_TEXTURE_MIN_FILTER, GL2.GL_NEAREST);

        gl.glPushMatrix();
       checkColor(gl, colorToInt(color));

		gl.glTranslatef(x,y,0);
		
       gl.glBegin(GL2.GL_QUADS);
       gl.glTexCoord2f(0, 0);
       gl.glVertex2f(0, 0);
       gl.glTexCoord2f(0, pix.getGLHeight());
       gl.glVertex2f(0, pix.getHeight());
       gl.glTexCoord2f(pix.getGLWidth(), pix.getGLHeight());
       gl.glVertex2f(pix.getWidth(), pix.getHeight());
       gl.glTexCoord2f(pix.getGLWidth(), 0);
       gl.glVertex2f(pix.getWidth(), 0);
       gl.glEnd();
        gl.glPopMatrix();
        return true;
	}

    /**
     * Draws a JOGL Texture at natural size. Unlike the pixmap variants it does not look at alpha:
     * GL_DECAL is used unless a fade is active.
     */
    public boolean drawImage(Texture t, int x, int y) {
        if (t == null) {
            return false;
        }

        checkOperationState(gl, t.getTarget());
        t.bind(gl);

        if (fForcedAlpha != 1) {
            checkBlend(gl, true);
            gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_MODULATE);
        } else {
            gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_DECAL);
        }

        gl.glPushMatrix();
       checkColor(gl, -1);

        gl.glTranslatef(x, y, 0);

        gl.glBegin(GL2.GL_QUADS);

        // getImageTexCoords supplies the corners of the image inside the texture, including any
        // vertical flip JOGL records for it.
        TextureCoords c = t.getImageTexCoords();

        gl.glTexCoord2f(c.left(), c.top());
        gl.glVertex2f(0, 0);
        gl.glTexCoord2f(c.left(), c.bottom());
        gl.glVertex2f(0, t.getHeight());
        gl.glTexCoord2f(c.right(), c.bottom());
        gl.glVertex2f(t.getWidth(), t.getHeight());
        gl.glTexCoord2f(c.right(), c.top());
        gl.glVertex2f(t.getWidth(), 0);
        gl.glEnd();

        gl.glPopMatrix();

        return true;
    }
    

    /**
     * Scales the pixmap's pixel size by fScaleRatio and draws it through the width-and-height
     * variant. The products are truncated: a 33-pixel side at ratio 1.5 becomes 49.
     */
    public boolean drawImage(Pixmap img, int x, int y) {
        if (img == null) {
            return false;
        }
        JOGLPixmap pix = (JOGLPixmap) img;
        int height = (int)(pix.getHeight() * fScaleRatio);
        int width = (int)(pix.getWidth() * fScaleRatio);
        return drawImage(img, x, y, width, height);
	}

    /**
     * Fills w by h at (x,y) with repeated copies of the pixmap scaled by fScaleRatio, using
     * hardware repeat when possible and separate quads otherwise.
     */
    public boolean drawTiledImage(Pixmap img, int x, int y, int w, int h) {
        if (img == null) {
            return false;
        }
        JOGLPixmap pix = (JOGLPixmap) img;
        float pixW =  pix.getWidth()*fScaleRatio;
        float pixH =  pix.getHeight()*fScaleRatio;
        checkOperationState(gl, pix.getTarget());
        pix.bind(gl);

        if (!pix.hasAlpha() && fForcedAlpha == 1) {
            gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_DECAL);
        } else {
            checkBlend(gl, true);
            gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_MODULATE);
        }

        // only plain 2D textures can repeat in hardware; otherwise tile by hand
        boolean tileable = pix.getTarget() == GL2.GL_TEXTURE_2D && getTextureCapabilities().isTilable();

        // Wrap modes are set on the texture object and remain in force for later draws of this
        // pixmap.
        if (tileable) {
            gl.glTexParameteri(pix.getTarget(), GL2.GL_TEXTURE_WRAP_S, GL2.GL_REPEAT);
            gl.glTexParameteri(pix.getTarget(), GL2.GL_TEXTURE_WRAP_T, GL2.GL_REPEAT);
        }

        gl.glPushMatrix();

       checkColor(gl, -1);

        gl.glTranslatef(x, y, 0);

        if (tileable) {
        	// pw and ph count how many copies fit: pixW 32 and w 80 give 2.5, so the texture
        	// coordinates run to 2.5 times the GL width and the texture wraps two and a half times
        	// across one quad.
        	float pw = (float) w / pixW;
        	float ph = (float) h / pixH;
        	
	        gl.glBegin(GL2.GL_QUADS);
	        gl.glTexCoord2f(0, 0);
	        gl.glVertex2f(0, 0);
	        gl.glTexCoord2f(0, pix.getGLHeight()*ph);
	        gl.glVertex2f(0, pixH*ph);
	        gl.glTexCoord2f(pix.getGLWidth()*pw, pix.getGLHeight()*ph);
	        gl.glVertex2f(pixW*pw, pixH*ph);
	        gl.glTexCoord2f(pix.getGLWidth()*pw, 0);
	        gl.glVertex2f(pixW*pw, 0);
	        gl.glEnd();
        } else {

        	// Rounding tile sizes up keeps the integer loop steps on whole pixels.
        	pixW = (float) java.lang.Math.ceil(pixW);
        	pixH = (float) java.lang.Math.ceil(pixH);

            for (int dy = 0; dy < h; dy += pixH) {
                for (int dx = 0; dx < w; dx += pixW) {

                    // The last column and row may be partial: w 80 and pixW 32 visit dx 0, 32 and
                    // 64, and at 64 the width is 80 % 32 = 16, so pw 0.5 draws the left half of
                    // the texture 16 pixels wide. When w is an exact multiple, every tile is full.
                    int rw = (int) ((dx + pixW > w) ? (w % pixW) : pixW);
                    int rh = (int) ((dy + pixH > h) ? (h % pixH) : pixH);

                    float pw = rw / pixW;
                    float ph = rh / pixH;

                	gl.glPushMatrix();
                	gl.glTranslatef(dx, dy, 0);
	                gl.glBegin(GL2.GL_QUADS);
	                gl.glTexCoord2f(0, 0);
	                gl.glVertex2f(0, 0);
	                gl.glTexCoord2f(0, pix.getGLHeight()*ph);
	                gl.glVertex2f(0, pixH*ph);
	                gl.glTexCoord2f(pix.getGLWidth()*pw, pix.getGLHeight()*ph);
	                gl.glVertex2f(pixW*pw, pixH*ph);
	                gl.glTexCoord2f(pix.getGLWidth()*pw, 0);
	                gl.glVertex2f(pixW*pw, 0);
	                gl.glEnd();
                	gl.glPopMatrix();
                }
            }
        }

        gl.glPopMatrix();

        return true;
    }

	/**
	 * Sends the colour in fState.fColor to GL, scaled by fExtraAlpha, or XORed with fXORColor in
	 * XOR mode, and clears fAlphaChanged.
	 */
	private void validateColor() {
        if (!fXORMode) {
			float ea = fExtraAlpha;
			int a = fState.fColor >>> 24 & 0xFF;

			if (ea == 1) {
				int r = fState.fColor >>> 16 & 0xFF;
				int g = fState.fColor >>> 8 & 0xFF;
				int b = fState.fColor & 0xFF;
	
	            // premultiply the color components by alpha
	            if (a != 255) {
                    // With no extra alpha the components are premultiplied by alpha in integer
                    // arithmetic; a2 adds one for alpha 128 and above so the shift by 8
                    // approximates division by 255. Example: red 255 at alpha 128 gives a2 129 and
                    // red 128.
                    int a2 = a + (a >> 7);
                    r = (r * a2) >> 8;
                    g = (g * a2) >> 8;
                    b = (b * a2) >> 8;
                }
                gl.glColor4ub((byte)r,(byte)g,(byte)b,(byte)a);
            }
            else
            {
                // With extra alpha, every component, alpha included, is multiplied by fExtraAlpha
                // as floats. Example: opaque red at 0.5 gives (0.5, 0, 0, 0.5).
                float fa = (a /255.0f) * ea;
                float r = ((fState.fColor >>> 16 & 0xFF) / 255.0f) * ea;
                float g = ((fState.fColor >>> 8 & 0xFF) / 255.0f) * ea;
                float b = ((fState.fColor & 0xFF) / 255.0f) * ea;
                gl.glColor4f(r, g, b, fa);
            }
        } else {
            // XOR mode stores the XORed value back in fColor and sends only red, green and blue.
            // Unless fXORColor is 0, fColor then differs from the requested colour, so the next
            // checkColor emits again.
            fState.fColor ^= fXORColor;
            gl.glColor3ub((byte) (fState.fColor >>> 16 & 0xFF), (byte) (fState.fColor >>> 8 & 0xFF), (byte) (fState.fColor & 0xFF));
        }

		fState.fAlphaChanged = false;
	}

    /**
     * Draws the pixmap through drawImage under a source-over composite at alpha, then calls
     * resetComposite, so afterwards the default composite is in force whatever composite was set
     * before.
     */
    public boolean drawTranslucent(Pixmap img, int x, int y, float alpha) {
        if (img == null) {
            return false;
        }
        setAlphaComposite(ALPHA_COMPOSITE_SRCOVER, alpha);
        drawImage(img, x, y);
        resetComposite();
        return true;
    }

    /**
     * Same bracket around the width-and-height drawImage.
     */
    public boolean drawTranslucent(Pixmap img, int x, int y, int w, int h, float alpha) {
        if (img == null) {
            return false;
        }
        setAlphaComposite(ALPHA_COMPOSITE_SRCOVER, alpha);
        drawImage(img, x, y, w, h);
        resetComposite();
        return true;
    }

    /**
     * Stretches the whole pixmap onto a width by height quad at (x,y) with linear filtering.
     * Mipmapped pixmaps also filter between mipmap levels when minified; the filters are stored on
     * the texture object.
     */
    public boolean drawImage(Pixmap img, int x, int y, int width, int height) {
        if (img == null) {
            return false;
        }
        JOGLPixmap pix = (JOGLPixmap) img;

        checkOperationState(gl, pix.getTarget());
        pix.bind(gl);

        if (!pix.hasAlpha() && fForcedAlpha == 1) {
            gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_DECAL);
        } else {
            checkBlend(gl, true);
            gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_MODULATE);
        }

        if (pix.isMipmap()) {
            gl.glTexParameteri(pix.getTarget(), GL2.GL_TEXTURE_MAG_FILTER, GL2.GL_LINEAR);
            gl.glTexParameteri(pix.getTarget(), GL2.GL_TEXTURE_MIN_FILTER, GL2.GL_LINEAR_MIPMAP_LINEAR);
        } else {
            gl.glTexParameteri(pix.getTarget(), GL2.GL_TEXTURE_MAG_FILTER, GL2.GL_LINEAR);
            gl.glTexParameteri(pix.getTarget(), GL2.GL_TEXTURE_MIN_FILTER, GL2.GL_LINEAR);
        }

        gl.glPushMatrix();
       checkColor(gl, -1);

		gl.glTranslatef(x,y,0);
		
       gl.glBegin(GL2.GL_QUADS);
       gl.glTexCoord2f(0, 0);
       gl.glVertex2f(0, 0);
       gl.glTexCoord2f(0, pix.getGLHeight());
       gl.glVertex2f(0, height);
       gl.glTexCoord2f(pix.getGLWidth(), pix.getGLHeight());
       gl.glVertex2f(width, height);
       gl.glTexCoord2f(pix.getGLWidth(), 0);
       gl.glVertex2f(width, 0);
       gl.glEnd();
        gl.glPopMatrix();
        return true;
    }

    /**
     * Draws the pixmap tinted by color and stretched through a scale matrix rather than through
     * the vertices. Example: a 64 by 32 pixmap drawn at 128 by 16 uses glScalef(2, 0.5, 1). No
     * filter is set here, so the texture's current one applies.
     */
    public boolean drawImage(Pixmap img, int x, int y, int width, int height, Color color) {
        if (img == null) {
            return false;
        }
        JOGLPixmap pix = (JOGLPixmap) img;

        checkOperationState(gl, pix.getTarget());
        pix.bind(gl);

		if (!pix.hasAlpha() && fForcedAlpha == 1) {
			gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_DECAL);
        } else {
            checkBlend(gl, true);
            gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_MODULATE);
        }

        gl.glPushMatrix();
       checkColor(gl, colorToInt(color));

		gl.glTranslatef(x,y,0);

        gl.glScalef((float) width / pix.getWidth(),(float) height / pix.getHeight(),1);

	   gl.glBegin(GL2.GL_QUADS);
       gl.glTexCoord2f(0, 0);
       gl.glVertex2f(0, 0);
       gl.glTexCoord2f(0, pix.getGLHeight());
       gl.glVertex2f(0, pix.getHeight());
       gl.glTexCoord2f(pix.getGLWidth(), pix.getGLHeight());
       gl.glVertex2f(pix.getWidth(), pix.getHeight());
       gl.glTexCoord2f(pix.getGLWidth(), 0);
       gl.glVertex2f(pix.getWidth(), 0);
       gl.glEnd();
        gl.glPopMatrix();
        return true;
	}

    public boolean drawImage(Pixmap img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2) {
        if (img == null) {
            return false;
        }

        return false;
	}

    /**
     * Draws the source rectangle spanX, spanY, spanW, spanH, given in the pixmap's pixels, onto
     * width by height at (x,y), after both target sizes are multiplied by fScaleRatio.
     */
    public boolean drawImageSpan(Pixmap img, int x, int y, int width, int height, int spanX, int spanY, int spanW,
            int spanH) {

        if (img == null) {
            return false;
        }
        JOGLPixmap pix = (JOGLPixmap) img;

        checkOperationState(gl, pix.getTarget());
        pix.bind(gl);

		if (!pix.hasAlpha() && fForcedAlpha == 1) {
			gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_DECAL);
        } else {
            checkBlend(gl, true);
            gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_MODULATE);
        }

       checkColor(gl, -1);
        gl.glPushMatrix();

        // The compound assignment truncates back to int: width 33 at ratio 1.5 becomes 49.
        width *= fScaleRatio;
        height *= fScaleRatio;

        gl.glTranslatef(x, y, 0);

        float scaleX = (float) width / spanW;
        float scaleY = (float) height / spanH;

       gl.glBegin(GL2.GL_QUADS);
       
       // Pixel positions become texture coordinates proportionally: if getGLWidth() were 1.0 for a
       // 256-pixel pixmap, spanX 64 and spanW 32 would give u0 0.25 and u1 0.375.
       float u0=spanX / (float)pix.getWidth() * pix.getGLWidth();
       float u1=(spanW + spanX) / (float)pix.getWidth() * pix.getGLWidth();
       float v0=spanY/ (float)pix.getHeight() * pix.getGLHeight();
       float v1=(spanH + spanY)/ (float)pix.getHeight() * pix.getGLHeight();

       int x0=0;
       // spanW times scaleX is the scaled width again, cast to int.
       int x1=(int)(spanW * scaleX);
       int y0=0;
       int y1=(int)(spanH * scaleY);
       
       gl.glTexCoord2f(u0, v0);
       gl.glVertex2f(x0, y0);
       gl.glTexCoord2f(u0, v1);
       gl.glVertex2f(x0, y1);
       gl.glTexCoord2f(u1, v1);
       gl.glVertex2f(x1, y1);
       gl.glTexCoord2f(u1, v0);
       gl.glVertex2f(x1, y0);
        gl.glEnd();

        gl.glPopMatrix();
        return true;
	}

	public void copyArea(int x, int y, int width, int height, int dx, int dy) {
		
	}


	/**
	 * Undoes what create applied: translates back by the stored offset and removes the clip, which
	 * falls back to the default clip or turns scissoring off.
	 */
	public void dispose() {
		if (fTranslateX != 0 || fTranslateY != 0)	{
			translate(-fTranslateX,-fTranslateY);
		}
		if (fClip != null)	{
			setClip(null);
		}
	}

	/**
	 * The GL2 object this context draws with.
	 */
	public Object getNativeContext() {
		return gl;
	}

    /**
     * Creates a 32 by 32 intensity texture while fMaskTextureID is 0, allocating storage without
     * pixel data, and leaves it bound to GL_TEXTURE_2D. The unpack parameters are saved, reset to
     * a tight layout and restored, so the upload does not disturb later pixel transfers.
     */
    void initCellTex() {
        if (fMaskTextureID == 0) {
            int[] tmp = new int[1];
            gl.glGenTextures(1, tmp, 0);

            fMaskTextureID = tmp[0];

            gl.glBindTexture(GL2.GL_TEXTURE_2D, fMaskTextureID);
            float[] tmpf = new float[1];
            tmpf[0] = 1.0f;
            // Gives the texture the highest residency priority, 1.0.
            gl.glPrioritizeTextures(1, tmp,0, tmpf,0);

            // save the current unpack state so it can be restored after the upload
            int[] sp = new int[1];
            gl.glGetIntegerv(GL2.GL_UNPACK_SKIP_PIXELS, sp, 0);
            int[] sr = new int[1];
            gl.glGetIntegerv(GL2.GL_UNPACK_SKIP_ROWS, sr, 0);
            int[] rl = new int[1];
            gl.glGetIntegerv(GL2.GL_UNPACK_ROW_LENGTH, rl, 0);
            int[] align = new int[1];
            gl.glGetIntegerv(GL2.GL_UNPACK_ALIGNMENT, align, 0);

            gl.glPixelStorei(GL2.GL_UNPACK_SKIP_PIXELS, 0);
            gl.glPixelStorei(GL2.GL_UNPACK_SKIP_ROWS, 0);
            gl.glPixelStorei(GL2.GL_UNPACK_ROW_LENGTH, 0);
            gl.glPixelStorei(GL2.GL_UNPACK_ALIGNMENT, 1);

            gl.glTexImage2D(GL2.GL_TEXTURE_2D, 0, GL2.GL_INTENSITY, 32, 32, 0, GL2.GL_LUMINANCE, GL2.GL_UNSIGNED_BYTE, null);

            gl.glPixelStorei(GL2.GL_UNPACK_SKIP_PIXELS, sp[0]);
            gl.glPixelStorei(GL2.GL_UNPACK_SKIP_ROWS, sr[0]);
            gl.glPixelStorei(GL2.GL_UNPACK_ROW_LENGTH, rl[0]);
            gl.glPixelStorei(GL2.GL_UNPACK_ALIGNMENT, align[0]);
		}
	}

	/**
	 * Logs the cache fields, a set of fixed-function values read back from GL, and the context's
	 * alpha and XOR settings, for debugging.
	 */
	public void dumpOGLContext() {

		Log.logDebug("OGLContext:");

		Log.logDebug("internal state:");
		Log.logDebug("fBlend: " + fState.fBlend);
		Log.logDebug("fOperationState: " + fState.fOperationState);

		FloatBuffer currentColor = Buffers.newDirectFloatBuffer(4);
		gl.glGetFloatv(GL2.GL_CURRENT_COLOR, currentColor);
		// The four reads consume the buffer in order: red, green, blue, alpha.
		Log.logDebug("\tCurrentColor: " + currentColor.get() + "," + currentColor.get() + "," + currentColor.get() + "," + currentColor.get());
		dumpFloatProperty(GL2.GL_ALPHA_BIAS, "\tAlpha: bias=");
		dumpFloatProperty(GL2.GL_ALPHA_SCALE, "\tAlpha: scale=");
		dumpFloatProperty(GL2.GL_RED_BIAS, "\tRed: bias=");
		dumpFloatProperty(GL2.GL_RED_SCALE, "\tRed: scale=");
		dumpFloatProperty(GL2.GL_GREEN_BIAS, "\tGreen: bias=");
		dumpFloatProperty(GL2.GL_GREEN_SCALE, "\tGreen: scale=");
		dumpFloatProperty(GL2.GL_BLUE_BIAS, "\tBlue: bias=");
		dumpFloatProperty(GL2.GL_BLUE_SCALE, "\tBlue: scale=");
		dumpBooleanProperty(GL2.GL_TEXTURE_2D, "\tTextures: GL_TEXTURE_2D ");
		dumpBooleanProperty(GL2.GL_TEXTURE_RECTANGLE_ARB, "\tTextures: GL_TEXTURE_RECTANGLE_ARB ");
		dumpBooleanProperty(GL.GL_COLOR_LOGIC_OP, "\tLogic OP: ");
		dumpIntProperty(GL2.GL_LOGIC_OP_MODE, "\tLogic OP: ");
		dumpBooleanProperty(GL2.GL_BLEND, "\tBlending: ");
		dumpIntProperty(GL2.GL_BLEND_SRC, "\tBlending src: ");
		dumpIntProperty(GL2.GL_BLEND_DST, "\tBlending dst: ");

		IntBuffer intProperty = Buffers.newDirectIntBuffer(1);
        gl.glGetTexEnviv(GL2.GL_TEXTURE_ENV,GL2.GL_TEXTURE_ENV_MODE, intProperty);
        Log.logDebug("\tTexture Env:" + intProperty.get());

		Log.logDebug("\tfForcedAlpha: " +fForcedAlpha);
		Log.logDebug("\tMode: " +fXORMode);
		Log.logDebug("\tfExtraAlpha: " +fExtraAlpha);
		Log.logDebug("\tfXORColor: 0x" + Integer.toHexString(fXORColor));
		Log.logDebug("\tfColor: 0x" + Integer.toHexString(fState.fColor));
	}

	/**
	 * Each helper allocates a one-element direct buffer, reads one value and logs it; the headers
	 * already start with a tab, so values appear indented twice.
	 */
	private void dumpFloatProperty(int property, String header) {
		FloatBuffer floatProperty = Buffers.newDirectFloatBuffer(1);
        gl.glGetFloatv(property, floatProperty);
        Log.logDebug("\t" + header + floatProperty.get());
	}

	private void dumpIntProperty(int property, String header) {
		IntBuffer intProperty = Buffers.newDirectIntBuffer(1);
        gl.glGetIntegerv(property, intProperty);
        Log.logDebug("\t" + header + intProperty.get());
	}

	/**
	 * GL writes a boolean as one byte, so the log shows 1 or 0.
	 */
	private void dumpBooleanProperty(int property, String header) {
		ByteBuffer intProperty = Buffers.newDirectByteBuffer(1);
        gl.glGetBooleanv(property, intProperty);
        Log.logDebug("\t" + header + intProperty.get());
	}

	/**
	 * Closes any pending glBegin block and disables any enabled texture target, leaving the cache
	 * at RESET.
	 */
	public void resetOperationState() {
		checkOperationState(gl, RESET);
	}

	/**
	 * Switches the pending GL operation: texture targets are enabled/disabled,
	 * primitive modes open/close a glBegin/glEnd block. Negative values close
	 * the current block without opening a new one.
	 */
	public void checkOperationState(GL2 gl, int op) {

		// The requested operation is already pending, so nothing is emitted; this is what lets
		// consecutive rectangles share one block.
		if (fState.fOperationState == op) {
			return;
		}

		// Leaving a texture state resets the environment to GL_DECAL and disables the target,
		// except that CHANGE returns early and leaves the texture enabled and the state unchanged.
		if (fState.fOperationState == GL2.GL_TEXTURE_2D || fState.fOperationState == GL2.GL_TEXTURE_RECTANGLE_ARB) {
			if (op == CHANGE) return;
			gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_DECAL);
			gl.glDisable(fState.fOperationState);
		} else {
			// Only non-negative states are primitive modes with an open glBegin, so the RESET and
			// CHANGE sentinels skip glEnd.
			if (fState.fOperationState >= 0)
				gl.glEnd();
		}

		if (op == GL2.GL_TEXTURE_2D || op == GL2.GL_TEXTURE_RECTANGLE_ARB)  {
			gl.glEnable(op);
		} else  {
			// Example: pending GL_QUADS and a GL_LINES request emit glEnd then glBegin(GL_LINES);
			// a later CHANGE emits only glEnd.
			if (op >= 0) gl.glBegin(op);
		}

		fState.fOperationState = op;
	}

	/**
	 * Switches GL_BLEND only when the cached flag differs. Any direct glEnable or glDisable of
	 * GL_BLEND elsewhere must leave GL matching fBlend, or this method will skip calls it needs.
	 */
	public void checkBlend(GL gl, boolean activate) {
		if (fState.fBlend == activate) {
			return;
		}

		if (activate) {
			gl.glEnable(GL2.GL_BLEND);
		} else {
			gl.glDisable(GL2.GL_BLEND);
		}

		fState.fBlend = activate;
	}

	/**
	 * Emits color only when it differs from the last emitted one or a composite change is pending,
	 * so repeated draws of one colour send no glColor call. glColor is legal inside glBegin, so it
	 * can follow checkOperationState.
	 */
	public void checkColor(GL gl, int color) {
		if (fState.fColor == color && !fState.fAlphaChanged) {
			return;
		}

		fState.fColor = color;
		validateColor();
	}

    /**
     * Packs a Color into ARGB; for components in 0..255 the sums equal bitwise ORs, and opaque
     * white gives -1. A null colour gives 0.
     */
    private int colorToInt(Color aColor) {
        if (aColor == null)  {
            return 0;
        }
        return    (aColor.getAlpha()<<24) + (aColor.getRed() << 16) + ( aColor.getGreen() << 8 )+
                aColor.getBlue();    }

    /**
     * Replaces the modelview matrix with the 2D transform, or with identity for null. This
     * discards any translation applied earlier, including the one made by create.
     */
    public void setTransform(AffineTransform transform) {
        checkOperationState(gl, CHANGE);
        gl.glMatrixMode(GL2.GL_MODELVIEW);
        if (transform != null) {
            double flatmatrix[] = new double[6];
            transform.getMatrix(flatmatrix);

            // expand the 2D affine matrix into a column-major 4x4 matrix
            double matrix[] = new double[16];
            // The first four values form the 2 by 2 linear part and the last two the translation,
            // placed in column-major slots 12 and 13.
            matrix[0] = flatmatrix[0];
            matrix[1] = flatmatrix[1];
            matrix[4] = flatmatrix[2];
            matrix[5] = flatmatrix[3];
            matrix[12] = flatmatrix[4];
            matrix[13] = flatmatrix[5];

            // z is kept unscaled and w is 1; all other slots stay 0.
            matrix[10] = 1.0;
            matrix[15] = 1.0;

            gl.glLoadMatrixd(matrix,0);
        } else {
            gl.glLoadIdentity();
        }
    }

    /**
     * Restores the modelview matrix saved by the matching pushTransform; the two must be paired.
     */
    public void popTransform(){
        checkOperationState(gl, CHANGE);
        gl.glMatrixMode(GL2.GL_MODELVIEW);
        gl.glPopMatrix();
    }

    /**
     * Saves the modelview matrix, then multiplies the transform onto it, so it composes with the
     * current matrix instead of replacing it as setTransform does.
     */
    public void pushTransform(AffineTransform transform){
        checkOperationState(gl, CHANGE);
        gl.glMatrixMode(GL2.GL_MODELVIEW);
        gl.glPushMatrix();
        if (transform != null) {
            double flatmatrix[] = new double[6];
            transform.getMatrix(flatmatrix);

            double matrix[] = new double[16];
            matrix[0] = flatmatrix[0];
            matrix[1] = flatmatrix[1];
            matrix[4] = flatmatrix[2];
            matrix[5] = flatmatrix[3];
            matrix[12] = flatmatrix[4];
            matrix[13] = flatmatrix[5];

            matrix[10] = 1.0;
            matrix[15] = 1.0;

            gl.glMultMatrixd(matrix,0);
        }
    }
    /**
     * Logs the info log of a shader or a program, choosing the query by glIsShader. It reads the
     * log length, fetches up to that many bytes, and prints them only when the returned length is
     * positive.
     */
    private static void dumpLog(GL2 gl, int obj) {

        IntBuffer iBuf=IntBuffer.allocate(1);
        if (gl.glIsShader(obj)) gl.glGetShaderiv(obj, GL2.GL_INFO_LOG_LENGTH, iBuf);
        else gl.glGetProgramiv(obj, GL2.GL_INFO_LOG_LENGTH, iBuf);
        iBuf.rewind();
        int maxLength=iBuf.get();
        ByteBuffer sBuf=ByteBuffer.allocate(maxLength);
        if (gl.glIsShader(obj)) gl.glGetShaderInfoLog(obj, maxLength, iBuf, sBuf);
        else gl.glGetProgramInfoLog(obj, maxLength, iBuf, sBuf);
        iBuf.rewind();
        sBuf.rewind();
        // iBuf is reused: the second query overwrites it with the length actually written.
        int infologLength=iBuf.get();
        if (infologLength>0) {
            Log.logDebug(new String(sBuf.array()));
        }
    }
    /**
     * Draws the pixmap through a shader program with uniforms for the base image, a colour and an
     * opacity. The program is compiled and linked from classpath shaders on first use and kept in
     * shaderprogram. Any exception is logged and the method still returns true.
     */
    public boolean paintHighlight2(Pixmap img, int x, int y, float alpha,Color color) {
        try {
         // An open glBegin block is closed first: GL rejects the shader calls below inside it.
         checkOperationState(gl, CHANGE);
         // -1 means the program has not been built yet. It is built once, on first call, from
         // the shader files at the classpath root.
         if (shaderprogram==-1) { 
            int f=gl.glCreateShader( GL2.GL_FRAGMENT_SHADER);
            BufferedReader brf=new BufferedReader(new InputStreamReader(JOGLGL1GraphicContext.class.getResourceAsStream("/fragmentshader.glsl")));
            List<String> fsrc=new ArrayList<String>();
            String line;
            while ((line=brf.readLine())!=null) {
                // readLine strips line ends, so each is added back before the lines go to
                // glShaderSource.
                fsrc.add(line+"\n");
            }
            gl.glShaderSource(f,fsrc.size(),fsrc.toArray(new String[0]), null);
            gl.glCompileShader(f);
            dumpLog(gl, f);
    
            int v=gl.glCreateShader( GL2.GL_VERTEX_SHADER);
            fsrc.clear();
            brf=new BufferedReader(new InputStreamReader(JOGLGL1GraphicContext.class.getResourceAsStream("/vertexshader.glsl")));
            while ((line=brf.readLine())!=null) {
                fsrc.add(line+"\n");
            } 
            gl.glShaderSource(v,fsrc.size(),fsrc.toArray(new String[0]), null);
            gl.glCompileShader(v);
            dumpLog(gl, v);
            
            // A missing shader resource makes getResourceAsStream return null and the reader throw
            // before shaderprogram is assigned, so the build is tried again on the next call.
            shaderprogram=gl.glCreateProgram();
            gl.glAttachShader(shaderprogram, f);
            gl.glAttachShader(shaderprogram, v);
            gl.glLinkProgram(shaderprogram);
            gl.glValidateProgram(shaderprogram);
            dumpLog(gl, shaderprogram);
         }
         gl.glUseProgram(shaderprogram);
         JOGLPixmap pix = (JOGLPixmap) img;

         // The pixmap's target is enabled through the cache so the next operation change disables
         // it.
         checkOperationState(gl, pix.getTarget());
         pix.bind(gl);

         gl.glPushMatrix();
        checkColor(gl, -1);

         gl.glTranslatef(x,y,0);
         int tex=gl.glGetUniformLocation(shaderprogram, "BaseImage");
         // the sampler takes the texture unit the pixmap is bound on, not its texture name
         gl.glUniform1i(tex, 0);
         
         int basecolor=gl.glGetUniformLocation(shaderprogram, "color");
         // colorToFloat supplies RGBA order, as glUniform4fv expects for a vec4.
         gl.glUniform4fv(basecolor,1,colorToFloat(color),0);
         int opacity=gl.glGetUniformLocation(shaderprogram, "Opacity");
         gl.glUniform1f(opacity, alpha);
         gl.glBegin(GL2.GL_QUADS);
         gl.glTexCoord2f(0, 0);
         gl.glVertex2f(0, 0);
         gl.glTexCoord2f(0, pix.getGLHeight());
         gl.glVertex2f(0, pix.getHeight());
         gl.glTexCoord2f(pix.getGLWidth(), pix.getGLHeight());
         gl.glVertex2f(pix.getWidth(), pix.getHeight());
         gl.glTexCoord2f(pix.getGLWidth(), 0);
         gl.glVertex2f(pix.getWidth(), 0);
         gl.glEnd();
          gl.glPopMatrix();
          
          // Program 0 returns GL to fixed-function drawing for later calls.
          gl.glUseProgram(0);
        } catch (Exception e) {
            Log.logDebug(e);
        }
        
        return true;
    }

    @Override
    public boolean paintHighlight(Pixmap img, int x, int y, float alpha,Color color) {
        return false;
    }



    /**
     * Combines three textures in one pass on units 0 to 2: unit 0 draws the pixmap, unit 1 blends
     * step1 into it, unit 2 multiplies by step2. Pixmaps whose target is not GL_TEXTURE_2D go to
     * paintHighlightNoMT instead. All three units receive the pixmap's texture coordinates, so
     * step1 and step2 are sampled with the same layout.
     */
    public boolean paintHighlightMT(Pixmap img, int x, int y, float alpha, Pixmap step1,Pixmap step2) {
        if (img == null) {
            return false;
        }
        JOGLPixmap pix = (JOGLPixmap) img;
        JOGLPixmap s1 = (JOGLPixmap) step1;
        JOGLPixmap s2 = (JOGLPixmap) step2;

     if (pix.getTarget()!=GL.GL_TEXTURE_2D) return paintHighlightNoMT(img, x, y, alpha, step1, step2);

         // The texture environment calls below are rejected inside an open glBegin block.
         checkOperationState(gl, CHANGE);

         if (!pix.hasAlpha() && fForcedAlpha == 1) {
             gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_DECAL);
         } else {
             checkBlend(gl, true);
             gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_MODULATE);
         }

        checkColor(gl, -1);
        // Texture enables apply to the active unit, so unit 0 is selected before the cache enables
        // the pixmap's target there.
        gl.glActiveTexture( GL.GL_TEXTURE0);
        checkOperationState(gl, pix.getTarget());
        gl.glActiveTexture( GL.GL_TEXTURE1);  
        gl.glEnable(s1.getTarget());
        gl.glActiveTexture( GL.GL_TEXTURE2);  
        gl.glEnable(s2.getTarget());
        

        // Only its alpha is used: it becomes the constant weight of unit 1.
        Color alphaColor=new Color(0f,0f,0f,alpha);

        gl.glActiveTexture( GL.GL_TEXTURE0);
        pix.bind(gl);

        // unit 1: blend the previous stage with step1 using the constant alpha
        gl.glActiveTexture( GL.GL_TEXTURE1);
        s1.bind(gl);
        gl.glTexEnvfv(GL2.GL_TEXTURE_ENV,GL2.GL_TEXTURE_ENV_COLOR,colorToFloat(alphaColor),0);
        gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_COMBINE);
        // GL_INTERPOLATE gives previous times A plus step1 times (1 - A), A being the constant
        // alpha. Example: alpha 0.25 keeps a quarter of the base image and takes three quarters
        // from step1.
        gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_COMBINE_RGB, GL2.GL_INTERPOLATE);
        gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_SRC0_RGB, GL2.GL_PREVIOUS);
        gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_OPERAND0_RGB, GL2.GL_SRC_COLOR);
        gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_SRC1_RGB, GL2.GL_TEXTURE);
        gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_OPERAND1_RGB, GL2.GL_SRC_COLOR);
        gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_SRC2_RGB, GL2.GL_CONSTANT);
        gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_OPERAND2_RGB, GL2.GL_SRC_ALPHA);
        // The alpha from unit 0 passes through unchanged.
        gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_COMBINE_ALPHA, GL2.GL_REPLACE);
        gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_SRC0_ALPHA, GL2.GL_PREVIOUS);
        gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_OPERAND0_ALPHA, GL2.GL_SRC_ALPHA);

        // unit 2: modulate the previous stage with step2
        gl.glActiveTexture( GL.GL_TEXTURE2);
        s2.bind(gl);
        gl.glTexEnvfv(GL2.GL_TEXTURE_ENV,GL2.GL_TEXTURE_ENV_COLOR,colorToFloat(Color.black),0);
        gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_COMBINE);
        // GL_MODULATE multiplies each colour channel of the previous result by step2's.
        gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_COMBINE_RGB, GL2.GL_MODULATE);
        gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_SRC0_RGB, GL2.GL_PREVIOUS);
        gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_OPERAND0_RGB, GL2.GL_SRC_COLOR);
        gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_SRC1_RGB, GL2.GL_TEXTURE);
        gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_OPERAND1_RGB, GL2.GL_SRC_COLOR);

        gl.glPushMatrix();
         gl.glTranslatef(x,y,0);

          gl.glBegin(GL2.GL_QUADS);
          
          gl.glMultiTexCoord2f(GL.GL_TEXTURE0, 0, 0);
          gl.glMultiTexCoord2f(GL.GL_TEXTURE1, 0, 0);
          gl.glMultiTexCoord2f(GL.GL_TEXTURE2, 0, 0);
          gl.glVertex2f(0, 0);
          
          gl.glMultiTexCoord2f(GL.GL_TEXTURE0, 0, pix.getGLHeight());
          gl.glMultiTexCoord2f(GL.GL_TEXTURE1, 0, pix.getGLHeight());
          gl.glMultiTexCoord2f(GL.GL_TEXTURE2, 0, pix.getGLHeight());
          gl.glVertex2f(0, pix.getHeight());
          
          gl.glMultiTexCoord2f(GL.GL_TEXTURE0, pix.getGLWidth(), pix.getGLHeight());
          gl.glMultiTexCoord2f(GL.GL_TEXTURE1, pix.getGLWidth(), pix.getGLHeight());
          gl.glMultiTexCoord2f(GL.GL_TEXTURE2, pix.getGLWidth(), pix.getGLHeight());
          gl.glVertex2f( pix.getWidth(), pix.getHeight());
          
          gl.glMultiTexCoord2f(GL.GL_TEXTURE0, pix.getGLWidth(), 0);
          gl.glMultiTexCoord2f(GL.GL_TEXTURE1, pix.getGLWidth(), 0);
          gl.glMultiTexCoord2f(GL.GL_TEXTURE2, pix.getGLWidth(), 0);
          gl.glVertex2f( pix.getWidth(), 0);
           gl.glEnd();
            gl.glPopMatrix();
          
          // Units 2 and 1 are disabled and unit 0 made active again; unit 0 stays enabled under
          // the cache and is disabled by the next operation change. Units 1 and 2 keep their
          // combine settings.
          gl.glActiveTexture( GL.GL_TEXTURE2);  
          gl.glDisable(s2.getTarget());
          gl.glActiveTexture( GL.GL_TEXTURE1);  
          gl.glDisable(s1.getTarget());    
          gl.glActiveTexture( GL.GL_TEXTURE0);  

        return true;

    }

    /**
     * Fallback without multitexturing: draws the pixmap, then step1 over it at alpha through
     * drawTranslucent.
     */
    private boolean paintHighlightNoMT(Pixmap img, int x, int y, float alpha,Pixmap step1,Pixmap step2) {
        drawImage(img, x, y);
        drawTranslucent(step1, x, y, alpha);
        return true;
    }

    /**
     * Draws a hexagonal area of the pixmap with unit 0 mixing the texels with a fixed constant
     * colour. The BitSet marks which texture units take part, bit n standing for unit n-1; only
     * bit 1 is set, so the branches for units 1 to 5 are skipped.
     */
    @Override
    public boolean paintHighlightMT(Pixmap img, int x, int y, float alpha,Color color) {
            BitSet phases=new BitSet();
            phases.set(1);
            if (img == null) {
                return false;
            }
             JOGLPixmap pix = (JOGLPixmap) img;

            // The matrix and enable calls below are rejected inside an open glBegin block.
            checkOperationState(gl, CHANGE);
            gl.glPushMatrix();
            checkColor(gl, -1);
            gl.glTranslatef(x,y,0);
            checkBlend(gl, true);
            gl.glEnable(GL2.GL_BLEND);
                if (phases.get(1)) {
                gl.glActiveTexture( GL.GL_TEXTURE0);  
                gl.glEnable(pix.getTarget());
                }
                if (phases.get(2)) {
                    gl.glActiveTexture( GL.GL_TEXTURE1);  
                gl.glEnable(pix.getTarget());
                }
                if (phases.get(3)) {
                    gl.glActiveTexture( GL.GL_TEXTURE2);  
                gl.glEnable(pix.getTarget());
                }
                if (phases.get(4)) {
                    gl.glActiveTexture( GL.GL_TEXTURE3);  
                gl.glEnable(pix.getTarget());
                }
                if (phases.get(5)) {
                    gl.glActiveTexture( GL.GL_TEXTURE4);  
                gl.glEnable(pix.getTarget());
                }
                if (phases.get(6)) {
                    gl.glActiveTexture( GL.GL_TEXTURE5);  
                gl.glEnable(pix.getTarget());
                }
            Color green=new Color( 35,164,0,102);
            if (phases.get(1)) {
                gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_REPLACE);
                gl.glActiveTexture( GL.GL_TEXTURE0);
                pix.bind(gl);
                gl.glTexEnvfv(GL2.GL_TEXTURE_ENV,GL2.GL_TEXTURE_ENV_COLOR,colorToFloat(green),0);
                gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_COMBINE);
                // GL_INTERPOLATE gives texel times A plus constant times (1 - A), A being the
                // constant colour's alpha, so that alpha sets how much of the pixmap shows
                // through.
                gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_COMBINE_RGB, GL2.GL_INTERPOLATE);
                gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_SRC0_RGB, GL2.GL_TEXTURE);
                gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_OPERAND0_RGB, GL2.GL_SRC_COLOR);
                gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_SRC1_RGB, GL2.GL_CONSTANT);
                gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_OPERAND1_RGB, GL2.GL_SRC_COLOR);
                gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_SRC2_RGB, GL2.GL_CONSTANT);
                gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_OPERAND2_RGB, GL2.GL_SRC_ALPHA);
            }
            if (phases.get(2)) {

                gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_MODULATE);
                gl.glActiveTexture( GL.GL_TEXTURE1);  
                
                pix.bind(gl);
                
                
                gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_COMBINE);
                gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_COMBINE_RGB, GL2.GL_REPLACE);
                gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_SRC0_RGB, GL2.GL_PREVIOUS);
                gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_OPERAND0_RGB, GL2.GL_SRC_COLOR);
                gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_COMBINE_ALPHA, GL2.GL_REPLACE);
                gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_SRC0_RGB, GL2.GL_PREVIOUS);
                gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_OPERAND0_RGB, GL2.GL_SRC_COLOR);
                
            }
            
            
            
            // Six vertices form a hexagon with points at the middle of the top and bottom edges
            // and vertical sides from a quarter to three quarters of the height; texture
            // coordinates match the vertex fractions. The polygon is closed at once by RESET.
            checkOperationState(gl, GL2.GL_POLYGON);
            gl.glMultiTexCoord2f(GL.GL_TEXTURE0, 0, pix.getGLHeight()/4.0f);
            gl.glMultiTexCoord2f(GL.GL_TEXTURE1, 0, pix.getGLHeight()/4.0f);
            gl.glVertex2f(0.0f, pix.getHeight()/4);
            
            gl.glMultiTexCoord2f(GL.GL_TEXTURE0, pix.getGLWidth()/2.0f, 0);
            gl.glMultiTexCoord2f(GL.GL_TEXTURE1, pix.getGLWidth()/2.0f, 0);
            gl.glVertex2f(pix.getWidth()/2, 0.0f);
            
            gl.glMultiTexCoord2f(GL.GL_TEXTURE0, pix.getGLWidth(), pix.getGLHeight()/4.0f);
            gl.glMultiTexCoord2f(GL.GL_TEXTURE1, pix.getGLWidth(), pix.getGLHeight()/4.0f);
            gl.glVertex2f(pix.getWidth(), pix.getHeight()/4);
            
            gl.glMultiTexCoord2f(GL.GL_TEXTURE0, pix.getGLWidth(), 3*pix.getGLHeight()/4.0f);
            gl.glMultiTexCoord2f(GL.GL_TEXTURE1, pix.getGLWidth(), 3*pix.getGLHeight()/4.0f);
            gl.glVertex2f(pix.getWidth(), 3*pix.getHeight()/4);
            
            gl.glMultiTexCoord2f(GL.GL_TEXTURE0, pix.getGLWidth()/2.0f, pix.getGLHeight());
            gl.glMultiTexCoord2f(GL.GL_TEXTURE1, pix.getGLWidth()/2.0f, pix .getGLHeight());
            gl.glVertex2f(pix.getWidth()/2, pix.getHeight());
            
            gl.glMultiTexCoord2f(GL.GL_TEXTURE0, 0, 3*pix.getGLHeight()/4.0f);
            gl.glMultiTexCoord2f(GL.GL_TEXTURE1, 0, 3*pix.getGLHeight()/4.0f);
            gl.glVertex2f(0, 3*pix.getHeight()/4);
            checkOperationState(gl, RESET);
            
            // Units are restored from the highest used down to 0, each back to GL_MODULATE with a
            // black environment colour and disabled, which leaves unit 0 active.
            if (phases.get(6)) {
                gl.glActiveTexture( GL.GL_TEXTURE5);  
            gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_MODULATE);
            gl.glTexEnvfv(GL2.GL_TEXTURE_ENV,GL2.GL_TEXTURE_ENV_COLOR,colorToFloat(Color.black ),0);
            gl.glDisable(pix.getTarget());
            }
            if (phases.get(5)) {
                gl.glActiveTexture( GL.GL_TEXTURE4);  
                gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_MODULATE);
                gl.glTexEnvfv(GL2.GL_TEXTURE_ENV,GL2.GL_TEXTURE_ENV_COLOR,colorToFloat(Color.black ),0);
                 gl.glDisable(pix.getTarget());
            }
            if (phases.get(4)) {
                gl.glActiveTexture( GL.GL_TEXTURE3);  
                gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_MODULATE);
                gl.glTexEnvfv(GL2.GL_TEXTURE_ENV,GL2.GL_TEXTURE_ENV_COLOR,colorToFloat(Color.black ),0);
                gl.glDisable(pix.getTarget());
            }
            if (phases.get(3)) {
                 gl.glActiveTexture( GL.GL_TEXTURE2);  
                gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_MODULATE);
                gl.glTexEnvfv(GL2.GL_TEXTURE_ENV,GL2.GL_TEXTURE_ENV_COLOR,colorToFloat(Color.black),0);
                gl.glDisable(pix.getTarget());
            }
            if (phases.get(2)) {
                gl.glActiveTexture( GL.GL_TEXTURE1);  
                gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_MODULATE);
                gl.glTexEnvfv(GL2.GL_TEXTURE_ENV,GL2.GL_TEXTURE_ENV_COLOR,colorToFloat(Color.black),0);
                gl.glDisable(pix.getTarget());
            }
            
            if (phases.get(1)) {
                gl.glActiveTexture( GL.GL_TEXTURE0);  
                gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_MODULATE);
                gl.glTexEnvfv(GL2.GL_TEXTURE_ENV,GL2.GL_TEXTURE_ENV_COLOR,colorToFloat(Color.black),0);
                gl.glDisable(pix.getTarget());
            }
 

           
        gl.glPopMatrix();
        
        return true;
    }


    /**
     * Converts a Color into red, green, blue, alpha floats in 0..1, the order glTexEnvfv and
     * glUniform4fv take.
     */
    private float[] colorToFloat(Color color) {
        float ea = 1.0f;
        // ea is fixed at 1, so this is a plain division by 255. Unlike colorToInt, a null color
        // throws NullPointerException here.
        float a = ((color.getAlpha() /255.0f) * ea);
        float r= ((color.getRed() / 255.0f) * ea);
        float g= ((color.getGreen() / 255.0f) * ea);
        float b= ((color.getBlue() / 255.0f) * ea);
        return new float[]{r,g,b,a};
    }

   


    /**
     * Draws a w by h quad at (x,y) with one texture unit per list entry, unit i taking entry i's
     * texture and coordinates. The list must not be empty, since the first entry's target is
     * enabled on unit 0 through the cache.
     */
    @Override
    public void paintMT(List<JOGLMultiTexturePart> maps, int x, int y, int w, int h) {
        // The state calls below are rejected inside an open glBegin block.
        checkOperationState(gl, CHANGE);
        checkBlend(gl, true);
        gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_MODULATE);
        checkColor(gl, -1);
        
        gl.glActiveTexture( GL.GL_TEXTURE0);
        
        // Enabling through checkOperationState records the target, so the next operation change
        // disables unit 0 and no deactivate call is needed for it.
        checkOperationState(gl, maps.get(0).getTexture().getTarget());
        
        for(int i=0;i<maps.size();i++) {
            maps.get(i).activate(gl,i);
        }

        gl.glPushMatrix();
        gl.glTranslatef(x,y,0);
        gl.glBegin(GL2.GL_QUADS);
        for(int i=0;i<maps.size();i++) {
            // GL_TEXTURE0 + i relies on the unit enums being consecutive, which GL guarantees.
            gl.glMultiTexCoord2f(GL2.GL_TEXTURE0+i,maps.get(i).getCoords().left(),maps.get(i).getCoords().top());
        }
        gl.glVertex2f(0,0);

        for(int i=0;i<maps.size();i++) {
            gl.glMultiTexCoord2f(GL2.GL_TEXTURE0+i,maps.get(i).getCoords().left(),maps.get(i).getCoords().bottom());
        }
        gl.glVertex2f(0,h);

        for(int i=0;i<maps.size();i++) {
            gl.glMultiTexCoord2f(GL2.GL_TEXTURE0+i,maps.get(i).getCoords().right(),maps.get(i).getCoords().bottom());
        }
        gl.glVertex2f(w,h);

        for(int i=0;i<maps.size();i++) {
            gl.glMultiTexCoord2f(GL2.GL_TEXTURE0+i,maps.get(i).getCoords().right(),maps.get(i).getCoords().top());
        }
        gl.glVertex2f(w,0);
        gl.glEnd();

        gl.glPopMatrix();
        // Units from 1 up are deactivated here; unit 0 is left to the operation cache.
        for(int i=1;i<maps.size();i++) {
            maps.get(i).deactivate(gl, i);
        }
        
        gl.glActiveTexture( GL.GL_TEXTURE0);
        
    }

    /**
     * Draws one tile of a tiled pixmap at its tile size: getSubGLX and getSubGLY of tile n and n+1
     * give the tile's edges in texture space, so tile (2,1) spans column edges 2 to 3 and row
     * edges 1 to 2.
     */
    @Override
    public boolean drawSubImage(Pixmap img, int x, int y,int tilex, int tiley) {
        if (img==null)
                return false;
        JOGLPixmap pix = (JOGLPixmap) img;

        checkOperationState(gl,pix.getTarget());
        pix.bind(gl);

        if (!pix.hasAlpha() && fForcedAlpha == 1) {
            gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_DECAL);
        } else {
            checkBlend(gl, true);
            gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_MODULATE);
        }



        gl.glPushMatrix();
       checkColor(gl, -1);

        gl.glTranslatef(x,y,0);

       gl.glBegin(GL2.GL_QUADS);
       gl.glTexCoord2f(pix.getSubGLX(tilex), pix.getSubGLY(tiley));
       gl.glVertex2f(0, 0);
       gl.glTexCoord2f(pix.getSubGLX(tilex), pix.getSubGLY(tiley+1));
       gl.glVertex2f(0, pix.getTileHeight());
       gl.glTexCoord2f(pix.getSubGLX(tilex+1), pix.getSubGLY(tiley+1));
       gl.glVertex2f(pix.getTileWidth(), pix.getTileHeight());
       gl.glTexCoord2f(pix.getSubGLX(tilex+1), pix.getSubGLY(tiley));
       gl.glVertex2f(pix.getTileWidth(), 0);
       gl.glEnd();
        gl.glPopMatrix();
        return true;
    }

    /**
     * Same tile lookup, stretched to w by h.
     */
    public boolean drawSubImage(Pixmap img, int x, int y,int tilex, int tiley,int w,int h) {
        if (img==null)
                return false;
        JOGLPixmap pix = (JOGLPixmap) img;

        checkOperationState(gl,pix.getTarget());
        pix.bind(gl);

        if (!pix.hasAlpha() && fForcedAlpha == 1) {
            gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_DECAL);
        } else {
            checkBlend(gl, true);
            gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_MODULATE);
        }



        gl.glPushMatrix();
       checkColor(gl, -1);

        gl.glTranslatef(x,y,0);

       gl.glBegin(GL2.GL_QUADS);
       gl.glTexCoord2f(pix.getSubGLX(tilex), pix.getSubGLY(tiley));
       gl.glVertex2f(0, 0);
       gl.glTexCoord2f(pix.getSubGLX(tilex), pix.getSubGLY(tiley+1));
       gl.glVertex2f(0, h);
       gl.glTexCoord2f(pix.getSubGLX(tilex+1), pix.getSubGLY(tiley+1));
       gl.glVertex2f(w, h);
       gl.glTexCoord2f(pix.getSubGLX(tilex+1), pix.getSubGLY(tiley));
       gl.glVertex2f(w, 0);
       gl.glEnd();
        gl.glPopMatrix();
        return true;
    }

    @Override
    public void drawShadow(Pixmap pixmap, int x, int y, Object blurAmount) {
    }

    

    /**
     * Fills a w by h quad with one colour per corner, which GL interpolates across it: col[0]
     * top-left, col[2] top-right, col[3] bottom-right, col[1] bottom-left. col needs at least four
     * entries except on the small path. Blending is switched on and stays on, and the context
     * colour is left at the last corner set.
     */
    public void drawRect(int x, int y, int w, int h,Color ...col) {
        // glEnable is rejected inside an open glBegin block.
        checkOperationState(gl, CHANGE);
        checkBlend(gl, true);
        if (w < 0 || h < 0) {
            return;
        }
        
        // Rectangles under 2 pixels wide or high are filled with col[0] alone as a (w+1) by (h+1)
        // quad.
        if (w < 2 || h < 2) {
            setColor(col[0]);
            checkColor(gl, fState.fAskedColor);
            glrect(x, y, w+1, h+1);
            return;
        }

            checkOperationState(gl,GL2.GL_QUADS);
            
             setColor(col[0]);
             checkColor(gl, fState.fAskedColor);
            gl.glVertex2f(x,y);
             setColor(col[2]);
             checkColor(gl, fState.fAskedColor);
            gl.glVertex2f(x + w, y);
             setColor(col[3]);
             checkColor(gl, fState.fAskedColor);
            gl.glVertex2f(x + w , y + h );
             setColor(col[1]);
             checkColor(gl, fState.fAskedColor);
            gl.glVertex2f(x, y + h);
        
    }

    
    /**
     * Stores the rectangle that setClip(null) and dispose fall back to; it is not applied to GL
     * until then.
     */
    public void setDefaultClip(int x1, int y1, int width, int height) {
        fDefaultClipRect=new Rectangle(x1,y1,width,height);
    }

    @Override
    public void flushInFlightRenderings() {
        
    }
    
    /**
     * Loads identity into the modelview matrix without passing CHANGE, so it must be called while
     * no glBegin block is open.
     */
    @Override
    public void resetMatrix() {
            gl.glMatrixMode(GL2.GL_MODELVIEW);
            gl.glLoadIdentity();
    }
    
    /**
     * Sets an orthographic projection with the origin at the top-left and y growing downward, one
     * unit per pixel when the viewport is width by height. The matrix mode is left on
     * GL_PROJECTION; translate and the drawImage methods use whatever mode is current, while
     * setTransform, pushTransform, popTransform and resetMatrix select GL_MODELVIEW themselves.
     */
    @Override
    public void setOrtho(int width, int height) {
        
        gl.glMatrixMode(GL2.GL_PROJECTION);
        gl.glLoadIdentity();
            
        // Example: width 800 and height 600 map (0,0) to the top-left corner and (800,600) to the
        // bottom-right; z is limited to -1..1.
        gl.glOrthof(0.0f, width, height, 0f, -1.0f, 1.0f);
        
    }

    @Override
    public GLStatistics getGlStats() {
        return null;
    }
}
