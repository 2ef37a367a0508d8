/*
 * Implements the drawing API on a GL2ES2 context by turning every call into quads queued in one
 * QuadRuns, which the combined shader draws in batches. prepare and prepareColor give each call's
 * quads the context's blending, extra alpha, scissor and current matrix before queuing. The queue
 * is drawn whenever 256 quads would be exceeded, when the projection changes, before direct GL
 * work such as copyArea and the highlights, and in reset. Contexts made by create are clones
 * sharing one Shared record, so they use the same queue, matrix stack, colour, blend factors and
 * scissor. Each clone keeps its own clip rectangle, alpha and translation.
 */
package com.ralretia.gamelib.jogl;

import com.ralretia.gamelib.AffineTransform;
import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.gamelib.jogl.quads.CombinedShaderState;
import com.ralretia.gamelib.jogl.quads.MatrixStack;
import com.ralretia.gamelib.jogl.quads.QuadRuns;
import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.util.PMVMatrix;
import com.jogamp.opengl.util.glsl.ShaderCode;
import com.jogamp.opengl.util.glsl.ShaderProgram;
import com.jogamp.opengl.util.glsl.ShaderState;
import com.jogamp.opengl.util.texture.Texture;
import com.jogamp.opengl.util.texture.TextureCoords;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.List;

import javax.media.opengl.GL;
import javax.media.opengl.GL2ES2;
import javax.media.opengl.GLException;
import javax.media.opengl.GLUniformData;
import javax.media.opengl.fixedfunc.GLMatrixFunc;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The GLSL drawing context (GL2ES2: ES2, or a desktop GL with shaders). Everything is queued as
 * quads in QuadRuns, drawn by the "batch" shaders (quads.CombinedShaderState) when a run is full,
 * when the glyph atlas changes (flushInFlightRenderings) and at the end of the frame (reset): rectangles
 * untextured, images on texture unit 0, text from the PackRectGlyphCacheES2 atlas on unit 1, other
 * shapes as triangles over a white texel on unit 1. Colours are premultiplied by their alpha and the
 * output is blended ONE, ONE_MINUS_SRC_ALPHA unless a composite rule says otherwise. The
 * highlights have their own shaders (shaders/highlight.*), drawn through a TexturedQuadBatch.
 * Coordinates are those of JOGLGL1GraphicContext: y points down, clips are in window
 * coordinates, ovals and arcs take a centre and radii.
 */
public class JOGLES2GraphicContext extends AbstractJOGLGraphicContext implements Cloneable {

	private static final Logger log = LoggerFactory.getLogger(JOGLES2GraphicContext.class);

	/** A run of QuadRuns holds at most this many quads, so the runs are drawn before they get more. */
	private static final int QUADS_PER_FLUSH = 256;

	/** Shapes other than rectangles are laid in 1/8 pixel steps (their vertices are shorts). */
	private static final int SUBPIXELS = 8;

	/**
	 * The highlight program samples its base image on unit 0 and its mask on unit 1, the same
	 * units the quads use for images and for glyphs and shapes.
	 */
	private static final int IMAGE_UNIT = 0;
	private static final int TEXT_UNIT = 1;

	/** When set, the next contexts' glyph caches show their atlas in a window (see debugGlyphCache). */
	private static File sGlyphDebugFile;

	/**
	 * What the contexts made by create share with this one, because they drive the same GL
	 * context: the batches, the current transform, colour, blending and clip.
	 */
	private static class Shared {
		GL2ES2 fGL;
		final PMVMatrix fPmv = new PMVMatrix();
		CombinedShaderState fShader;
		QuadRuns.VBOSet fVbo;
		QuadRuns fRuns;
		final MatrixStack fMatrix = new MatrixStack();
		PackRectGlyphCacheES2 fGlyphCache;
		final GLStatistics fStats = new GLStatistics();
		/**
		 * Texture name of the 1x1 full-coverage texel that fillTriangles and strokeSegments draw
		 * through.
		 */
		int fWhiteTexture;
		ShaderState fHighlight;
		TexturedQuadBatch fHighlightBatch;
		/** Quads queued since the runs were last drawn. */
		int fPending;
		/** The colour asked for, packed ARGB. */
		int fColor;
		/**
		 * The blend factors the next quads get outside XOR mode. ONE, ONE_MINUS_SRC_ALPHA matches
		 * the premultiplied colours that prepareColor produces.
		 */
		int fBlendSrc = GL.GL_ONE;
		int fBlendDst = GL.GL_ONE_MINUS_SRC_ALPHA;
		/** The clip given to the runs, in GL's bottom-left window coordinates; null for none. */
		Rectangle fScissor;
	}

	/**
	 * Assigned once, here. clone copies the reference, so every clone shares this record.
	 */
	private Shared fShared = new Shared();

	/**
	 * Per-context state, copied by clone and independent afterwards: the clip, the XOR state, the
	 * alpha and the translation applied by create.
	 */
	private Rectangle fClip;
	private boolean fXORMode;
	private int fXORColor;
	/**
	 * fExtraAlpha is the value handed to the runs, kept as fForcedAlpha times the composite alpha.
	 * Example: forced 0.5 and composite 0.6 give 0.3.
	 */
	private float fExtraAlpha = 1;
	private float fForcedAlpha = 1;
	private int fTranslateX;
	private int fTranslateY;

	/**
	 * From the next context on, the glyph cache is a DebugPackRectGlyphCacheES2: a window shows the
	 * glyph atlas, and a key released in it writes the atlas bytes to dumpFile. Null turns it off.
	 */
	public static void debugGlyphCache(File dumpFile) {
		sGlyphDebugFile = dumpFile;
	}

	public JOGLES2GraphicContext(GL2ES2 gl, Dimension frame, JOGLFontFactory fontFactory, JOGLTextureCapabilities textureCaps) {
		super(frame, fontFactory, textureCaps);
		Shared s = fShared;
		s.fGL = gl;
		// The projection is set before the shader exists. The flush inside setOrtho returns at
		// once here because fRuns is still null.
		setOrtho(frame.width, frame.height);
		s.fPmv.glMatrixMode(GLMatrixFunc.GL_MODELVIEW);
		s.fPmv.glLoadIdentity();
		// update brings the matrices the shader state reads up to date.
		s.fPmv.update();
		s.fShader = new CombinedShaderState(gl, null, s.fPmv);
		s.fVbo = new QuadRuns.VBOSet();
		s.fVbo.init(gl, s.fShader);
		s.fRuns = new QuadRuns(s.fVbo);
		if (sGlyphDebugFile != null) {
			// The atlas is 1024 x 512. The debug variant also opens a window, so it is chosen only
			// while a dump file is set.
			s.fGlyphCache = new DebugPackRectGlyphCacheES2(gl, 1024, 512, sGlyphDebugFile);
		} else {
			s.fGlyphCache = new PackRectGlyphCacheES2(gl, 1024, 512);
		}
		s.fGlyphCache.setOwner(this);
		s.fWhiteTexture = createWhiteTexture(gl);

		s.fHighlight = new ShaderState();
		s.fHighlight.setVerbose(false);
		// The highlight program is linked from shaders/highlight.* and its uniforms are registered
		// here once, with their buffers. After that, highlight only rewrites their contents before
		// each draw.
		s.fHighlight.attachShaderProgram(gl, loadProgram(gl, "highlight"), true);
		s.fHighlight.uniform(gl, new GLUniformData("CC_MVPMatrix", 4, 4, s.fPmv.glGetPMvMatrixf()));
		s.fHighlight.uniform(gl, new GLUniformData("CC_transform", 4, 4, Buffers.newDirectFloatBuffer(16)));
		s.fHighlight.uniform(gl, new GLUniformData("BaseImage", IMAGE_UNIT));
		s.fHighlight.uniform(gl, new GLUniformData("Mask", TEXT_UNIT));
		s.fHighlight.uniform(gl, new GLUniformData("color", 4, Buffers.newDirectFloatBuffer(4)));
		s.fHighlight.uniform(gl, new GLUniformData("MaskMap", 4, Buffers.newDirectFloatBuffer(4)));
		// These are initial values only; highlight sets Opacity, ExtraAlpha and Masked before
		// every draw.
		s.fHighlight.uniform(gl, new GLUniformData("Opacity", 0f));
		s.fHighlight.uniform(gl, new GLUniformData("Masked", 0f));
		s.fHighlight.uniform(gl, new GLUniformData("ExtraAlpha", 1f));
		// Left unbound so the batch shader can run; highlight binds it again when it is needed.
		s.fHighlight.useProgram(gl, false);
		// The highlight batch draws through the highlight program and counts into the same
		// statistics as the runs.
		s.fHighlightBatch = new TexturedQuadBatch(4, s.fStats, s.fHighlight);

		// Blending stays on for the whole context; only the factors change from batch to batch.
		gl.glEnable(GL.GL_BLEND);
		// The same defaults that reset restores at the end of every frame are applied at the
		// start.
		setColor(Color.BLACK);
		setAlphaComposite(ALPHA_COMPOSITE_SRCOVER);
	}

	private static ShaderProgram loadProgram(GL2ES2 gl, String name) {
		// Shader sources are looked up next to this class under shaders, and precompiled binaries
		// under shaders/bin.
		ShaderCode vp = ShaderCode.create(gl, GL2ES2.GL_VERTEX_SHADER, JOGLES2GraphicContext.class, "shaders", "shaders/bin", name, true);
		ShaderCode fp = ShaderCode.create(gl, GL2ES2.GL_FRAGMENT_SHADER, JOGLES2GraphicContext.class, "shaders", "shaders/bin", name, true);
		// Adds the default version prelude and precision declarations for the running GL.
		vp.defaultShaderCustomization(gl, true, true);
		fp.defaultShaderCustomization(gl, true, true);
		ShaderProgram program = new ShaderProgram();
		program.add(vp);
		program.add(fp);
		// Link errors are written to System.err and then reported as a GLException, so
		// construction always stops when a program does not link.
		if (!program.link(gl, System.err)) {
			throw new GLException("Couldn't link the " + name + " shaders: " + program);
		}
		return program;
	}

	/** A 1x1 luminance texture of full coverage, for the shapes drawn as triangles. */
	private static int createWhiteTexture(GL2ES2 gl) {
		int id = JOGLUtilities.createTextureID(gl);
		gl.glActiveTexture(GL.GL_TEXTURE0);
		gl.glBindTexture(GL.GL_TEXTURE_2D, id);
		// Alignment 1 is needed because a one-byte row would otherwise be read with the default
		// alignment of 4.
		gl.glPixelStorei(GL.GL_UNPACK_ALIGNMENT, 1);
		gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, GL.GL_LUMINANCE, 1, 1, 0, GL.GL_LUMINANCE, GL.GL_UNSIGNED_BYTE, ByteBuffer.wrap(new byte[] { (byte) 255 }));
		// The texture has no mipmaps, so the minification filter must not ask for them, or the
		// texture would be incomplete.
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_NEAREST);
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_NEAREST);
		return id;
	}

	public GL getGL() {
		return fShared.fGL;
	}

	public Object getNativeContext() {
		return fShared.fGL;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * A copy translated to x, y and clipped to x, y, w, h (negative sizes count as 0). Undone by its
	 * dispose.
	 */
	public GraphicContext create(int x, int y, int width, int height) {
		try {
			// A shallow clone: the copy has its own clip, alpha and translation fields but the
			// same Shared record.
			JOGLES2GraphicContext gc = (JOGLES2GraphicContext) clone();
			// This translates the shared matrix, so the parent is moved too until the clone's
			// dispose undoes it.
			gc.translate(x, y);
			gc.fTranslateX = x;
			gc.fTranslateY = y;
			// The clip uses the caller's window coordinates, x and y included; the translation
			// just applied does not shift it.
			gc.setClip(x, y, Math.max(width, 0), Math.max(height, 0));
			return gc;
		} catch (CloneNotSupportedException e) {
			log.debug("clone", e);
			// If cloning fails, the caller gets this context itself, untranslated and unclipped.
			return this;
		}
	}

	/**
	 * Undoes the translation and clip of create.
	 */
	public void dispose() {
		// Only the translation applied by create is undone, so a clone made at 0, 0 leaves the
		// matrix as it is.
		if (fTranslateX != 0 || fTranslateY != 0) {
			translate(-fTranslateX, -fTranslateY);
		}
		if (fClip != null) {
			// Falls back to the default clip, not to the parent's clip.
			setClip(null);
		}
	}

	/* ================================================================================ */
	/* Frame */
	/* ================================================================================ */

	@Override
	public void resetMatrix() {
		// Resets the shared matrix for every clone at once and begins a new statistics frame.
		fShared.fMatrix.loadIdentity();
		fShared.fStats.newFrame();
	}

	@Override
	public void setOrtho(int width, int height) {
		PMVMatrix pmv = fShared.fPmv;
		// Drawn before the projection changes.
		flushInFlightRenderings();
		// The projection is changed only after the queued quads have been drawn.
		pmv.glMatrixMode(GLMatrixFunc.GL_PROJECTION);
		pmv.glLoadIdentity();
		// Top is 0 and bottom is height, so y grows downward, as the clips expect.
		pmv.glOrthof(0f, width, height, 0f, -1f, 1f);
		// Left in modelview mode, as the constructor also leaves it.
		pmv.glMatrixMode(GLMatrixFunc.GL_MODELVIEW);
	}

	@Override
	public GLStatistics getGlStats() {
		return fShared.fStats;
	}

	/**
	 * The end of a frame: the queued quads are drawn, then the colour, composite, clip and font go
	 * back to their defaults.
	 */
	public void reset(GL glContext) {
		flushInFlightRenderings();
		// Takes the GL from the context passed in, so later calls use the GL of the frame now
		// being drawn.
		fShared.fGL = glContext.getGL2ES2();
		// reclaimSpace runs after the flush, once no queued quad still refers to atlas space.
		fShared.fGlyphCache.reclaimSpace(fShared.fGL);
		fXORMode = false;
		setColor(Color.BLACK);
		setAlphaComposite(ALPHA_COMPOSITE_SRCOVER);
		// Cleared first so that setClip(null) turns clipping off instead of restoring the old
		// default.
		fDefaultClipRect = null;
		setClip(null);
		initFont();
	}

	/**
	 * Draws the queued quads; the renderer state stays for the next ones.
	 */
	public void flushInFlightRenderings() {
		Shared s = fShared;
		// There is nothing to draw while fRuns is null during construction, or when fPending is 0
		// right after a flush.
		if (s.fRuns == null || s.fPending == 0) {
			return;
		}
		GL2ES2 gl = s.fGL;
		// Off and on: the highlights' program may have been used since.
		s.fShader.getShaderState().useProgram(gl, false);
		// The batch program is switched off and back on before drawing, because the highlight
		// program may have been in use since the last flush.
		s.fShader.getShaderState().useProgram(gl, true);
		s.fVbo.enable(gl);
		s.fRuns.render(s.fPmv, s.fShader, gl);
		s.fStats.incDraw();
		// Leaves no attribute array or buffer bound for the highlight program and other direct GL
		// calls that follow.
		gl.glDisableVertexAttribArray(s.fShader.getPositionLocation());
		gl.glDisableVertexAttribArray(s.fShader.getTexcoordLocation());
		gl.glDisableVertexAttribArray(s.fShader.getAttributesLocation());
		gl.glBindBuffer(GL.GL_ARRAY_BUFFER, 0);
		gl.glBindBuffer(GL.GL_ELEMENT_ARRAY_BUFFER, 0);
		gl.glActiveTexture(GL.GL_TEXTURE0);
		s.fPending = 0;
	}

	public void resetOperationState() {
		flushInFlightRenderings();
	}

	/**
	 * Makes room for n quads in the runs and gives them this context's blending, alpha and
	 * transform.
	 */
	private QuadRuns prepare(int quads) {
		Shared s = fShared;
		// Example: with 250 quads pending and 10 requested, 260 exceeds 256, so the runs are drawn
		// first and the count restarts at 10.
		if (s.fPending + quads > QUADS_PER_FLUSH) {
			flushInFlightRenderings();
		}
		s.fPending += quads;
		QuadRuns runs = s.fRuns;
		// Blend, alpha, clip and matrix are set on every call, so quads take the values of the
		// context that queues them, even though clones share the runs.
		runs.setBlend(true);
		if (fXORMode) {
			// dst*(1-src) + src*(1-dst): the exclusive or of full channels
			runs.setBlendFunc(GL.GL_ONE_MINUS_DST_COLOR, GL.GL_ONE_MINUS_SRC_COLOR);
			// XOR mode ignores the extra alpha and draws opaque.
			runs.setAlpha(1);
		} else {
			runs.setBlendFunc(s.fBlendSrc, s.fBlendDst);
			runs.setAlpha(fExtraAlpha);
		}
		runs.setClip(s.fScissor);
		// Hands the runs the current top of the shared matrix stack, which drawString and
		// queueShape adjust with a push and a pop around this call.
		runs.setTransform(s.fMatrix.get());
		return runs;
	}

	/** As prepare, plus the colour asked for, premultiplied by its alpha. */
	private QuadRuns prepareColor(int quads) {
		QuadRuns runs = prepare(quads);
		int c = fShared.fColor;
		if (fXORMode) {
			// XOR mode combines the colour with the XOR colour and draws opaque. Example: white
			// 0xFFFFFFFF with XOR colour 0x0000FF gives yellow, 0xFFFFFF00.
			c ^= fXORColor;
			runs.setColor((c >> 16 & 0xFF) / 255f, (c >> 8 & 0xFF) / 255f, (c & 0xFF) / 255f, 1);
		} else {
			// Example: ARGB 0x80FF0000 gives a of about 0.502 and the colour (0.502, 0, 0, 0.502).
			float a = (c >>> 24) / 255f;
			runs.setColor((c >> 16 & 0xFF) / 255f * a, (c >> 8 & 0xFF) / 255f * a, (c & 0xFF) / 255f * a, a);
		}
		return runs;
	}

	/* ================================================================================ */
	/* Colour, composite, transform, clip */
	/* ================================================================================ */

	public void setColor(Color color) {
		// Null packs as 0, fully transparent black. An alpha of 128 or more makes the packed int
		// negative, which is why unpacking uses masks or >>>.
		fShared.fColor = color == null ? 0 : (color.getAlpha() << 24) + (color.getRed() << 16) + (color.getGreen() << 8) + color.getBlue();
	}

	public Color getColor() {
		// Returns a new Color on each call, built from the packed value, so a null set earlier
		// comes back as transparent black.
		int c = fShared.fColor;
		return new Color((c >> 16) & 0xFF, (c >> 8) & 0xFF, c & 0xFF, (c >> 24) & 0xFF);
	}

	/**
	 * Multiplies the alpha of what follows by alpha (a fade), until resetForceAlpha.
	 */
	public void forceAlpha(float alpha) {
		fForcedAlpha = alpha;
		// Multiplies instead of replacing: a composite alpha of 0.5 followed by forceAlpha(0.5)
		// gives 0.25. It also puts the blend factors back to source-over.
		fExtraAlpha *= alpha;
		fShared.fBlendSrc = GL.GL_ONE;
		fShared.fBlendDst = GL.GL_ONE_MINUS_SRC_ALPHA;
	}

	public void resetForceAlpha() {
		// Divides the forced factor out: 0.25 with a forced alpha of 0.5 goes back to 0.5.
		fExtraAlpha /= fForcedAlpha;
		fForcedAlpha = 1;
	}

	/**
	 * rule indexes the blending table; the alpha is relative to the forced alpha.
	 */
	public void setAlphaComposite(int rule, float alpha) {
		// Example: a forced alpha of 0.8 and an alpha of 0.5 give 0.4. rule must be a valid index
		// into fBlendingOps, or ArrayIndexOutOfBoundsException is thrown.
		fExtraAlpha = fForcedAlpha * alpha;
		fShared.fBlendSrc = fBlendingOps[rule].fSrc;
		fShared.fBlendDst = fBlendingOps[rule].fDst;
	}

	public void setAlphaComposite(int rule) {
		setAlphaComposite(rule, 1);
	}

	public void resetComposite() {
		fXORMode = false;
		fShared.fBlendSrc = GL.GL_ONE;
		fShared.fBlendDst = GL.GL_ONE_MINUS_SRC_ALPHA;
		// Also leaves XOR mode, and brings the alpha back to the forced alpha alone.
		fExtraAlpha = fForcedAlpha;
	}

	public void setPaintMode() {
		// The blend factors and alpha stay as they were before XOR mode was entered.
		fXORMode = false;
	}

	public void setXORMode(Color c) {
		// Only the RGB part is kept, since prepareColor draws XOR output opaque anyway.
		fXORColor = (c.getRed() << 16) + (c.getGreen() << 8) + c.getBlue();
		fXORMode = true;
	}

	public void translate(int x, int y) {
		// Moves the shared matrix, so every context that shares it is translated as well.
		fShared.fMatrix.translate(x, y, 0);
	}

	private static float[] toMatrix(AffineTransform transform) {
		double[] flat = new double[6];
		transform.getMatrix(flat);
		// the 2D affine matrix as a column-major 4x4 matrix
		float[] m = new float[16];
		// Example: a translation by (10, 20) has the flat matrix {1, 0, 0, 1, 10, 20}, which gives
		// m[12] = 10 and m[13] = 20 with a diagonal of 1.
		m[0] = (float) flat[0];
		m[1] = (float) flat[1];
		m[4] = (float) flat[2];
		m[5] = (float) flat[3];
		m[12] = (float) flat[4];
		m[13] = (float) flat[5];
		m[10] = 1;
		m[15] = 1;
		return m;
	}

	/**
	 * Replaces the transform, translations included; null gives the identity.
	 */
	public void setTransform(AffineTransform transform) {
		if (transform == null) {
			fShared.fMatrix.loadIdentity();
		} else {
			// Loads over the top of the stack, which also discards any translation that create
			// applied there.
			fShared.fMatrix.load(toMatrix(transform), 0);
		}
	}

	/**
	 * Multiplies the transform onto the current one; pair with popTransform.
	 */
	public void pushTransform(AffineTransform transform) {
		// A level is pushed even for null, so the matching popTransform is still needed.
		fShared.fMatrix.push();
		if (transform != null) {
			fShared.fMatrix.mult(toMatrix(transform), 0);
		}
	}

	public void popTransform() {
		fShared.fMatrix.pop();
	}

	public Rectangle getClipBounds() {
		// Returns the clip rectangle itself, not a copy. Changing it does not move the scissor,
		// which was computed when the clip was set.
		return fClip;
	}

	public Rectangle getClip() {
		return fClip;
	}

	public void clipRect(int x, int y, int width, int height) {
		// Replaces the clip instead of intersecting it with the current one.
		setClip(x, y, width, height);
	}

	public void setClip(int x, int y, int width, int height) {
		setClip(new Rectangle(x, y, width, height));
	}

	/**
	 * In window coordinates. Null falls back to the default clip, and with neither nothing is
	 * clipped.
	 */
	public void setClip(Rectangle clip) {
		// Example: in a 600 high frame, the clip (10, 20, 100, 50) becomes the scissor (10, 530,
		// 100, 50).
		Rectangle r = clip == null ? fDefaultClipRect : clip;
		// fClip belongs to this context, but the scissor lives in Shared, so the last setClip made
		// by any clone decides clipping for all of them.
		fClip = r;
		// the scissor's origin is bottom-left
		fShared.fScissor = r == null ? null : new Rectangle(r.x, getFrame().height - (r.y + r.height), r.width, r.height);
	}

	public void setDefaultClip(int x, int y, int width, int height) {
		// Takes effect only at the next setClip(null); the current clip is left alone.
		fDefaultClipRect = new Rectangle(x, y, width, height);
	}

	/* ================================================================================ */
	/* Rectangles and lines */
	/* ================================================================================ */

	public void fillRect(int x, int y, int width, int height) {
		// One quad in the current colour, placed through the current matrix.
		prepareColor(1).quad(x, y, width, height);
	}

	/**
	 * The outline covers the pixels x..x+w and y..y+h; thinner than 2 it is one block.
	 */
	public void drawRect(int x, int y, int w, int h) {
		if (w < 0 || h < 0) {
			return;
		}
		if (w < 2 || h < 2) {
			// Example: w 1 and h 5 fill a 2 x 6 block starting at x, y.
			prepareColor(1).quad(x, y, w + 1, h + 1);
			return;
		}
		QuadRuns runs = prepareColor(4);
		// The top and bottom rows span w + 1 pixels, and the sides fill only the h - 1 rows
		// between them, so no pixel is covered twice, which matters for translucent colours.
		// Example: w 4 and h 3 give rows 5 long and sides 2 long.
		runs.quad(x, y, w + 1, 1);
		runs.quad(x, y + 1, 1, h - 1);
		runs.quad(x + w, y + 1, 1, h - 1);
		runs.quad(x, y + h, w + 1, 1);
	}

	/**
	 * The corners' colours are 0 top-left, 1 bottom-left, 2 top-right and 3 bottom-right, blended
	 * across the rectangle in cells of at most 8 x 8 pixels. Thinner than 2, col[0] fills it.
	 */
	public void drawRect(int x, int y, int w, int h, Color... col) {
		if (w < 0 || h < 0) {
			return;
		}
		// The packed colour is saved and written back directly, so the setColor calls made for
		// each cell do not leak out.
		int saved = fShared.fColor;
		if (w < 2 || h < 2) {
			setColor(col[0]);
			fillRect(x, y, w + 1, h + 1);
		} else {
			// Up to 8 x 8 cells, fewer when the rectangle is smaller, and each cell is coloured at
			// its centre.
			int cols = Math.min(8, w);
			int rows = Math.min(8, h);
			for (int j = 0; j < rows; j++) {
				// Integer splits make the cells tile exactly. Example: w 20 over 8 columns gives
				// the edges 0, 2, 5, 7, 10, 12, 15, 17, 20.
				int y0 = y + h * j / rows;
				int y1 = y + h * (j + 1) / rows;
				float fy = (j + 0.5f) / rows;
				for (int i = 0; i < cols; i++) {
					int x0 = x + w * i / cols;
					int x1 = x + w * (i + 1) / cols;
					float fx = (i + 0.5f) / cols;
					// Bilinear blend: along x, the top edge goes from col[0] to col[2] and the
					// bottom edge from col[1] to col[3]; the two are then blended down y.
					setColor(mix(mix(col[0], col[2], fx), mix(col[1], col[3], fx), fy));
					fillRect(x0, y0, x1 - x0, y1 - y0);
				}
			}
		}
		fShared.fColor = saved;
	}

	private static Color mix(Color a, Color b, float t) {
		// Linear per channel with rounding: t 0 gives a and t 1 gives b. Example: red 0 to 255 at
		// t 0.5 gives 128.
		return new Color(Math.round(a.getRed() + (b.getRed() - a.getRed()) * t), Math.round(a.getGreen() + (b.getGreen() - a.getGreen()) * t),
				Math.round(a.getBlue() + (b.getBlue() - a.getBlue()) * t), Math.round(a.getAlpha() + (b.getAlpha() - a.getAlpha()) * t));
	}

	/**
	 * Fills with the cleared window's colour (opaque black).
	 */
	public void clearRect(int x, int y, int width, int height) {
		int color = fShared.fColor;
		int src = fShared.fBlendSrc;
		int dst = fShared.fBlendDst;
		// Opaque black with the factors ONE, ZERO replaces the pixels instead of blending with
		// them, whatever composite is set.
		fShared.fColor = 0xFF000000;
		fShared.fBlendSrc = GL.GL_ONE;
		fShared.fBlendDst = GL.GL_ZERO;
		fillRect(x, y, width, height);
		// Restored after queuing, because prepare has already copied the factors into the runs
		// during fillRect.
		fShared.fColor = color;
		fShared.fBlendSrc = src;
		fShared.fBlendDst = dst;
	}

	/**
	 * Covers the pixels from x1, y1 to x2, y2, both included.
	 */
	public void drawLine(int x1, int y1, int x2, int y2) {
		if (y1 == y2) {
			// An axis-aligned line becomes one exact quad. Example: (5, 3) to (2, 3) covers x 2 to
			// 5, which is 4 pixels.
			prepareColor(1).quad(Math.min(x1, x2), y1, Math.abs(x2 - x1) + 1, 1);
		} else if (x1 == x2) {
			prepareColor(1).quad(x1, Math.min(y1, y2), 1, Math.abs(y2 - y1) + 1);
		} else {
			// Other lines are passed through pixel centres (+0.5) to strokeSegments, which draws
			// them 1 pixel wide.
			strokeSegments(new float[] { x1 + .5f, y1 + .5f, x2 + .5f, y2 + .5f });
		}
	}

	/**
	 * The colour goes from a at x1, y1 to b at x2, y2, in steps of at most 16 pieces; the colour
	 * asked for is b afterwards.
	 */
	public void drawGradientLine(int x1, int y1, Color a, int x2, int y2, Color b) {
		// There are as many pieces as the longer axis spans, from 1 to 16. Example: (0, 0) to (40,
		// 5) gives 16 pieces, and (0, 0) to (3, 1) gives 3.
		int n = Math.max(1, Math.min(16, Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1))));
		int px = x1;
		int py = y1;
		for (int i = 1; i <= n; i++) {
			int qx = x1 + (x2 - x1) * i / n;
			int qy = y1 + (y2 - y1) * i / n;
			// Each piece is coloured at its midpoint, so the first piece is not exactly a and the
			// last is not exactly b.
			setColor(mix(a, b, (i - 0.5f) / n));
			drawLine(px, py, qx, qy);
			px = qx;
			py = qy;
		}
		setColor(b);
	}

	/**
	 * Raised: the top and left edges lighter, the bottom and right ones darker than the colour
	 * asked for; sunken the other way round.
	 */
	public void draw3DRect(int x, int y, int width, int height, boolean raised) {
		int saved = fShared.fColor;
		Color c = getColor();
		// 1/0.7 lightens by about 43%, clamped at 255 per channel, and 0.7 darkens. Example: gray
		// 100 gives 142 and 70.
		Color light = shade(c, 1 / 0.7f);
		Color dark = shade(c, 0.7f);
		setColor(raised ? light : dark);
		// The left edge takes the corner pixels at both ends of its column, and the top edge
		// starts one pixel to its right, so no pixel is drawn twice.
		drawLine(x, y, x, y + height);
		drawLine(x + 1, y, x + width - 1, y);
		setColor(raised ? dark : light);
		drawLine(x + 1, y + height, x + width, y + height);
		drawLine(x + width, y, x + width, y + height - 1);
		fShared.fColor = saved;
	}

	public void fill3DRect(int x, int y, int width, int height, boolean raised) {
		int saved = fShared.fColor;
		Color c = getColor();
		if (!raised) {
			// A sunken rectangle is filled with the darker shade; a raised one keeps the colour
			// asked for.
			setColor(shade(c, 0.7f));
		}
		// The fill is inset by one pixel on each side, so the edges drawn afterwards frame it.
		fillRect(x + 1, y + 1, width - 2, height - 2);
		// Restored before draw3DRect, so the edges are shaded from the original colour rather than
		// from the dark fill.
		fShared.fColor = saved;
		draw3DRect(x, y, width - 1, height - 1, raised);
		fShared.fColor = saved;
	}

	private static Color shade(Color c, float f) {
		return new Color(Math.min(255, (int) (c.getRed() * f)), Math.min(255, (int) (c.getGreen() * f)), Math.min(255, (int) (c.getBlue() * f)),
				c.getAlpha());
	}

	/* ================================================================================ */
	/* Shapes */
	/* ================================================================================ */

	/**
	 * Queues triangles (x, y three times each, in pixels) in the colour asked for: each is a quad
	 * whose last corner repeats its third, laid in 1/8 pixel steps over the white texel.
	 */
	private void fillTriangles(float[] xy) {
		int n = xy.length / 6;
		if (n == 0) {
			return;
		}
		// Reuses the glyph cache's quad list format, so shapes go through the same quadList path
		// as text.
		PackRectGlyphCacheES2.TextRenderQuadList list = new PackRectGlyphCacheES2.TextRenderQuadList(null, fShared.fGlyphCache, n);
		for (int i = 0; i < n; i++) {
			for (int v = 0; v < 4; v++) {
				// Vertex v reads corner min(v, 2), giving corners 0, 1, 2, 2. The fourth vertex
				// repeats the third, so the quad collapses to the triangle.
				int k = i * 6 + Math.min(v, 2) * 2;
				// Positions are stored times 8 in shorts, so 12.3 becomes 98 and positions are
				// limited to about ±4095 pixels. The texture coordinate 0.5, 0.5 is the middle of
				// the white texel.
				list.put((short) Math.round(xy[k] * SUBPIXELS), (short) Math.round(xy[k + 1] * SUBPIXELS), 0.5f, 0.5f);
			}
		}
		list.setSize(n);
		// flip makes the list readable from its start.
		list.flip();
		queueShape(list);
	}

	/**
	 * Queues segments (x1, y1, x2, y2 each, in pixels) as 1 pixel wide quads in the colour asked
	 * for.
	 */
	private void strokeSegments(float[] xy) {
		int n = xy.length / 4;
		PackRectGlyphCacheES2.TextRenderQuadList list = new PackRectGlyphCacheES2.TextRenderQuadList(null, fShared.fGlyphCache, n);
		int size = 0;
		for (int i = 0; i < n; i++) {
			float ax = xy[i * 4], ay = xy[i * 4 + 1], bx = xy[i * 4 + 2], by = xy[i * 4 + 3];
			float len = (float) Math.hypot(bx - ax, by - ay);
			// Zero-length segments add no quad, so size can end up below n even though the list
			// was sized for n.
			if (len == 0) {
				continue;
			}
			// half a pixel to each side of the segment
			float nx = -(by - ay) / len * .5f;
			float ny = (bx - ax) / len * .5f;
			// Example: the segment (0, 0) to (10, 0) gives the offset (0, 0.5), so the quad runs
			// from y -0.5 to 0.5. The corners go start+n, start-n, end+n, end-n, the same pairing
			// fillTriangles uses.
			putCorner(list, ax + nx, ay + ny);
			putCorner(list, ax - nx, ay - ny);
			putCorner(list, bx + nx, by + ny);
			putCorner(list, bx - nx, by - ny);
			size++;
		}
		list.setSize(size);
		list.flip();
		// Input made only of zero-length segments queues nothing.
		if (size > 0) {
			queueShape(list);
		}
	}

	private static void putCorner(PackRectGlyphCacheES2.TextRenderQuadList list, float x, float y) {
		list.put((short) Math.round(x * SUBPIXELS), (short) Math.round(y * SUBPIXELS), 0.5f, 0.5f);
	}

	private void queueShape(PackRectGlyphCacheES2.TextRenderQuadList list) {
		// A list of more than 256 quads is dropped with a debug log rather than split.
		if (list.size() > QUADS_PER_FLUSH) {
			log.debug("shape of {} quads dropped", list.size());
			return;
		}
		MatrixStack matrix = fShared.fMatrix;
		matrix.push();
		float[] scale = new float[16];
		scale[0] = 1f / SUBPIXELS;
		scale[5] = 1f / SUBPIXELS;
		scale[10] = 1;
		scale[15] = 1;
		// Scaling by 1/8 turns the 1/8-pixel shorts back into pixels under the current transform.
		matrix.mult(scale, 0);
		// Called after the scale is pushed, so the runs receive the scaled matrix.
		QuadRuns runs = prepareColor(list.size());
		runs.setTexture(fShared.fWhiteTexture, TEXT_UNIT);
		runs.quadList(list);
		// Popped straight after queuing, which leaves the shared matrix as it was.
		matrix.pop();
	}

	/** The points of an arc as the GL2 context takes them: x, y the centre, w, h the radii, 5 degree steps. */
	private static float[] arcPoints(int x, int y, int w, int h, int startAngle, int arcAngle) {
		// A negative arc gives no points; otherwise there is one point per 5 degrees, the start
		// included. Example: 360 gives 73 points from 0 to 360, the last on top of the first,
		// while 12 gives only 0, 5 and 10.
		int n = arcAngle >= 0 ? arcAngle / 5 + 1 : 0;
		float[] p = new float[n * 2];
		for (int i = 0; i < n; i++) {
			double a = Math.toRadians(startAngle + i * 5);
			// Using sin for x and cos for y puts angle 0 at the bottom (y grows downward) and 90
			// at the right.
			p[i * 2] = (float) (x + Math.sin(a) * w);
			p[i * 2 + 1] = (float) (y + Math.cos(a) * h);
		}
		return p;
	}

	/** Segments joining the points in turn, and the last to the first when closed. */
	private static float[] polyline(float[] p, boolean closed) {
		int n = p.length / 2;
		// Closed adds a segment from the last point back to the first. Open needs at least two
		// points for a segment, and a single point closed yields one zero-length segment, which
		// strokeSegments skips.
		int segments = closed ? n : n - 1;
		if (segments <= 0) {
			return new float[0];
		}
		float[] s = new float[segments * 4];
		for (int i = 0; i < segments; i++) {
			int j = (i + 1) % n;
			s[i * 4] = p[i * 2];
			s[i * 4 + 1] = p[i * 2 + 1];
			s[i * 4 + 2] = p[j * 2];
			s[i * 4 + 3] = p[j * 2 + 1];
		}
		return s;
	}

	/** A fan from the centre cx, cy over the points. */
	private static float[] fan(float cx, float cy, float[] p, boolean closed) {
		int n = p.length / 2;
		// Example: 4 points open give the triangles (c, p0, p1), (c, p1, p2) and (c, p2, p3);
		// closed adds (c, p3, p0).
		int triangles = closed ? n : n - 1;
		if (triangles <= 0) {
			return new float[0];
		}
		float[] t = new float[triangles * 6];
		for (int i = 0; i < triangles; i++) {
			int j = (i + 1) % n;
			t[i * 6] = cx;
			t[i * 6 + 1] = cy;
			t[i * 6 + 2] = p[i * 2];
			t[i * 6 + 3] = p[i * 2 + 1];
			t[i * 6 + 4] = p[j * 2];
			t[i * 6 + 5] = p[j * 2 + 1];
		}
		return t;
	}

	/**
	 * As the GL2 context: x, y is the centre and width, height the radii; arcAngle degrees from
	 * startAngle, 0 pointing down, as a closed outline.
	 */
	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		// Closed, so a partial arc gets a chord from its end back to its start.
		strokeSegments(polyline(arcPoints(x, y, width, height, startAngle, arcAngle), true));
	}

	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		// Uses an open fan, since a full circle's last point already equals its first.
		fillTriangles(fan(x, y, arcPoints(x, y, width, height, startAngle, arcAngle), false));
	}

	public void drawOval(int x, int y, int width, int height) {
		drawArc(x, y, width, height, 0, 360);
	}

	public void fillOval(int x, int y, int width, int height) {
		fillArc(x, y, width, height, 0, 360);
	}

	private static float[] points(int[] xPoints, int[] yPoints, int nPoints) {
		// Only the first nPoints entries of each array are read; a shorter array throws
		// ArrayIndexOutOfBoundsException.
		float[] p = new float[nPoints * 2];
		for (int i = 0; i < nPoints; i++) {
			p[i * 2] = xPoints[i];
			p[i * 2 + 1] = yPoints[i];
		}
		return p;
	}

	/**
	 * A path whose last point is its first is closed.
	 */
	public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
		strokeSegments(polyline(points(xPoints, yPoints, nPoints), false));
	}

	public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		strokeSegments(polyline(points(xPoints, yPoints, nPoints), true));
	}

	/**
	 * Convex polygons, as a fan from the first point.
	 */
	public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		// Fewer than 3 points make no triangle.
		if (nPoints < 3) {
			return;
		}
		float[] p = points(xPoints, yPoints, nPoints);
		// The first point is the fan's centre and the rest form its rim. Example: points a, b, c,
		// d give the triangles (a, b, c) and (a, c, d).
		float[] rest = new float[p.length - 2];
		System.arraycopy(p, 2, rest, 0, rest.length);
		fillTriangles(fan(p[0], p[1], rest, false));
	}

	/**
	 * One quarter arc of radii arcWidth/2, arcHeight/2 around the corner's centre cx, cy, towards
	 * sx, sy (each 1 or -1).
	 */
	private static float[] quarter(float cx, float cy, int sx, int sy, int arcWidth, int arcHeight) {
		// Nine points 11.25 degrees apart, from the horizontal radius at t 0 to the vertical one.
		int n = 8;
		float[] p = new float[(n + 1) * 2];
		for (int i = 0; i <= n; i++) {
			double t = Math.PI / 2 * i / n;
			// sx and sy choose the quadrant. Example: 1, -1 runs from the right-hand point up to
			// the top point, since y grows downward.
			p[i * 2] = (float) (cx + sx * Math.cos(t) * arcWidth / 2);
			p[i * 2 + 1] = (float) (cy + sy * Math.sin(t) * arcHeight / 2);
		}
		return p;
	}

	public void roundRectCorner(int x, int y, int sx, int sy, int arcWidth, int arcHeight, boolean filled) {
		// Only the signs of sx and sy count, and 0 counts as 1.
		float[] p = quarter(x, y, sx < 0 ? -1 : 1, sy < 0 ? -1 : 1, arcWidth, arcHeight);
		if (filled) {
			fillTriangles(fan(x, y, p, false));
		} else {
			strokeSegments(polyline(p, false));
		}
	}

	/**
	 * The sides, then the four corners as quarter arcs of radii arcWidth/2, arcHeight/2.
	 */
	public void roundRect(int x1, int y1, int width, int height, int arcWidth, int arcHeight, boolean filled) {
		float hw = arcWidth / 2f;
		float hh = arcHeight / 2f;
		if (filled) {
			// When filled, this draws a full-height middle band plus left and right bands between
			// the corners, and the quarter fans fill the corners. Example: x1 0, width 100 and
			// arcWidth 20 give the middle band 10 to 90 and the side bands 0 to 10 and 90 to 100.
			int aw = arcWidth / 2;
			int ah = arcHeight / 2;
			fillRect(x1 + aw, y1, width - 2 * aw, height);
			fillRect(x1, y1 + ah, aw, height - 2 * ah);
			fillRect(x1 + width - aw, y1 + ah, aw, height - 2 * ah);
		} else {
			// The outline draws four straight sides that stop where the corner arcs begin.
			strokeSegments(new float[] { x1 + hw, y1, x1 + width - hw, y1, x1 + hw, y1 + height, x1 + width - hw, y1 + height, x1, y1 + hh, x1,
					y1 + height - hh, x1 + width, y1 + hh, x1 + width, y1 + height - hh });
		}
		// Corner centres are rounded to whole pixels, since roundRectCorner takes ints. The order
		// is top right, top left, bottom left, bottom right.
		roundRectCorner(Math.round(x1 + width - hw), Math.round(y1 + hh), 1, -1, arcWidth, arcHeight, filled);
		roundRectCorner(Math.round(x1 + hw), Math.round(y1 + hh), -1, -1, arcWidth, arcHeight, filled);
		roundRectCorner(Math.round(x1 + hw), Math.round(y1 + height - hh), -1, 1, arcWidth, arcHeight, filled);
		roundRectCorner(Math.round(x1 + width - hw), Math.round(y1 + height - hh), 1, 1, arcWidth, arcHeight, filled);
	}

	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		roundRect(x, y, width, height, arcWidth, arcHeight, false);
	}

	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		roundRect(x, y, width, height, arcWidth, arcHeight, true);
	}

	/* ================================================================================ */
	/* Text */
	/* ================================================================================ */

	/**
	 * y is the baseline. The string's quads come from the glyph cache, laid from 0, 0, and are
	 * placed by a translation to the top of the text.
	 */
	public void drawString(String text, int x, int y) {
		if (text == null || text.length() == 0) {
			return;
		}
		// a run takes at most QUADS_PER_FLUSH quads
		if (text.length() > QUADS_PER_FLUSH) {
			// Example: 600 characters go out as 256 and then 344, which splits again into 256 and
			// 88. Each part is placed after the width of the parts before it.
			String head = text.substring(0, QUADS_PER_FLUSH);
			drawString(head, x, y);
			drawString(text.substring(QUADS_PER_FLUSH), x + getFontMetrics().stringWidth(head), y);
			return;
		}
		Shared s = fShared;
		// The scaled font must be a JOGLPackRectFont, or this cast throws ClassCastException.
		JOGLPackRectFont font = (JOGLPackRectFont) getScaledFont(fFont);
		PackRectGlyphCacheES2.TextRenderQuadList quads = s.fGlyphCache.getCharacterVertexQuads(s.fGL, font, text);
		if (quads.size() == 0) {
			return;
		}
		s.fGlyphCache.prepareRender(s.fGL);
		MatrixStack matrix = s.fMatrix;
		matrix.push();
		// Example: y 100 with ascent 12 puts the top of the text, and so the quads' 0, 0, at 88.
		matrix.translate(x, y - getFontMetrics().getAscent(), 0);
		QuadRuns runs = prepareColor(quads.size());
		// Text samples the atlas on unit 1 and is tinted by the premultiplied colour from
		// prepareColor.
		runs.setTexture(s.fGlyphCache.getBackingStore().texture.getTextureObject(s.fGL), TEXT_UNIT);
		runs.quadList(quads);
		matrix.pop();
	}

	/* ================================================================================ */
	/* Images */
	/* ================================================================================ */

	/**
	 * The pixmap's texture, uploaded now if it is not yet; null when there is none.
	 */
	private JOGLPixmap ready(Pixmap img) {
		if (img == null) {
			return null;
		}
		JOGLPixmap pix = (JOGLPixmap) img;
		// Uploads on the spot with this context's GL instead of waiting for the realizer queue.
		if (!pix.isReady()) {
			pix.realize(fShared.fGL, getTextureCapabilities());
		}
		// A texture name of 0 or less means the upload produced no texture, so the draw is
		// skipped.
		return pix.getTextureID() > 0 ? pix : null;
	}

	/**
	 * Queues the part fx0..fx1, fy0..fy1 (fractions of the image, 0 at its top left) of the pixmap
	 * over x, y, w, h.
	 */
	private void image(JOGLPixmap pix, int x, int y, int w, int h, float fx0, float fy0, float fx1, float fy1) {
		TextureCoords c = pix.coords();
		// Example: texture coordinates 0 to 0.5 across and fractions 0.25 to 0.75 give u from
		// 0.125 to 0.375.
		float du = c.right() - c.left();
		float dv = c.bottom() - c.top();
		// Uses prepare rather than prepareColor, so no colour is set for image quads.
		QuadRuns runs = prepare(1);
		runs.setTexture(pix, IMAGE_UNIT);
		runs.quad(x, y, w, h, c.left() + du * fx0, c.top() + dv * fy0, c.left() + du * fx1, c.top() + dv * fy1);
	}

	/** Sets a parameter of the pixmap's texture (bound on unit 0, which the runs bind again). */
	private void texParameter(JOGLPixmap pix, int name, int value) {
		GL gl = fShared.fGL;
		// The parameter is set right away on the texture object, outside the queue, so it also
		// applies to quads of this texture that are queued but not yet drawn.
		gl.glActiveTexture(GL.GL_TEXTURE0);
		pix.bind(gl);
		gl.glTexParameteri(pix.getTarget(), name, value);
	}

	/**
	 * At the pixmap's size times the scale ratio.
	 */
	public boolean drawImage(Pixmap img, int x, int y) {
		JOGLPixmap pix = (JOGLPixmap) img;
		if (pix == null) {
			return false;
		}
		// Example: a 64 x 32 pixmap at scale ratio 1.5 draws at 96 x 48. The cast truncates, so a
		// ratio of 0.7 gives 44 x 22.
		return drawImage(img, x, y, (int) (pix.getWidth() * fScaleRatio), (int) (pix.getHeight() * fScaleRatio));
	}

	/**
	 * At the pixmap's own size, at the nearest pixel.
	 */
	public boolean drawImage(Pixmap img, float x, float y) {
		JOGLPixmap pix = ready(img);
		if (pix == null) {
			return false;
		}
		// Skips the scale ratio and leaves the texture's filters as they were set before.
		image(pix, Math.round(x), Math.round(y), pix.getWidth(), pix.getHeight(), 0, 0, 1, 1);
		return true;
	}

	/**
	 * At the pixmap's own size, sharp (nearest texel). The colour does not tint it.
	 */
	public boolean drawImage(Pixmap img, int x, int y, Color color) {
		JOGLPixmap pix = ready(img);
		if (pix == null) {
			return false;
		}
		// These filter settings stay on the texture after this call and apply to every later draw
		// of it.
		texParameter(pix, GL.GL_TEXTURE_MAG_FILTER, GL.GL_NEAREST);
		texParameter(pix, GL.GL_TEXTURE_MIN_FILTER, GL.GL_NEAREST);
		image(pix, x, y, pix.getWidth(), pix.getHeight(), 0, 0, 1, 1);
		return true;
	}

	/**
	 * The raw texture at its own size, in its own coordinates.
	 */
	public boolean drawImage(Texture t, int x, int y) {
		if (t == null) {
			return false;
		}
		// getImageTexCoords covers only the image's own area of the texture, so any padding around
		// it is not drawn.
		TextureCoords c = t.getImageTexCoords();
		QuadRuns runs = prepare(1);
		runs.setTexture(t.getTextureObject(fShared.fGL), IMAGE_UNIT);
		runs.quad(x, y, t.getWidth(), t.getHeight(), c.left(), c.top(), c.right(), c.bottom());
		return true;
	}

	public boolean drawImage(Pixmap img, int x, int y, int width, int height) {
		JOGLPixmap pix = ready(img);
		if (pix == null) {
			return false;
		}
		// A mipmapped pixmap gets trilinear minification, and the filters stay set for later
		// draws.
		texParameter(pix, GL.GL_TEXTURE_MIN_FILTER, pix.isMipmap() ? GL.GL_LINEAR_MIPMAP_LINEAR : GL.GL_LINEAR);
		texParameter(pix, GL.GL_TEXTURE_MAG_FILTER, GL.GL_LINEAR);
		image(pix, x, y, width, height, 0, 0, 1, 1);
		return true;
	}

	/**
	 * Scaled to width x height. The colour does not tint it.
	 */
	public boolean drawImage(Pixmap img, int x, int y, int width, int height, Color color) {
		JOGLPixmap pix = ready(img);
		if (pix == null) {
			return false;
		}
		image(pix, x, y, width, height, 0, 0, 1, 1);
		return true;
	}

	/**
	 * The source corners sx1, sy1 - sx2, sy2 (pixels of the pixmap) over the destination corners.
	 */
	public boolean drawImage(Pixmap img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2) {
		JOGLPixmap pix = ready(img);
		if (pix == null) {
			return false;
		}
		float w = pix.getWidth();
		float h = pix.getHeight();
		// Example: source x 16 to 48 of a 64 wide pixmap gives the fractions 0.25 to 0.75.
		image(pix, dx1, dy1, dx2 - dx1, dy2 - dy1, sx1 / w, sy1 / h, sx2 / w, sy2 / h);
		return true;
	}

	/**
	 * As the GL2 context: the destination x, y, width x height (times the scale ratio), then the
	 * source span in pixels of the pixmap.
	 */
	public boolean drawImageSpan(Pixmap img, int x, int y, int width, int height, int spanX, int spanY, int spanW, int spanH) {
		JOGLPixmap pix = ready(img);
		if (pix == null) {
			return false;
		}
		float w = pix.getWidth();
		float h = pix.getHeight();
		// Example: the span 32, 0, 32, 32 of a 128 x 32 pixmap gives fractions 0.25 to 0.5 across
		// and 0 to 1 down.
		image(pix, x, y, (int) (width * fScaleRatio), (int) (height * fScaleRatio), spanX / w, spanY / h, (spanX + spanW) / w, (spanY + spanH) / h);
		return true;
	}

	/**
	 * Repeats the pixmap (times the scale ratio) over x, y, w, h from its top left: through the
	 * texture's repeat when the context tiles, else one quad per tile, the last ones cut.
	 */
	public boolean drawTiledImage(Pixmap img, int x, int y, int w, int h) {
		JOGLPixmap pix = ready(img);
		if (pix == null) {
			return false;
		}
		float pixW = pix.getWidth() * fScaleRatio;
		float pixH = pix.getHeight() * fScaleRatio;
		TextureCoords c = pix.coords();
		// GL repeat is used only when the image fills its texture exactly (coordinates 0 to 1) on
		// a GL_TEXTURE_2D target and the capabilities allow tiling, because the repeat wraps the
		// whole texture.
		boolean tileable = pix.getTarget() == GL.GL_TEXTURE_2D && getTextureCapabilities().isTilable() && !pix.needsFullCoords()
				&& c.left() == 0 && c.top() == 0 && c.right() == 1 && c.bottom() == 1;
		if (tileable) {
			texParameter(pix, GL.GL_TEXTURE_WRAP_S, GL.GL_REPEAT);
			texParameter(pix, GL.GL_TEXTURE_WRAP_T, GL.GL_REPEAT);
			// Example: a 32 wide tile over 100 pixels gives u up to 3.125, which the wrap mode
			// repeats.
			image(pix, x, y, w, h, 0, 0, w / pixW, h / pixH);
			return true;
		}
		// Tiles are rounded up to whole pixels so the loop steps by integers; a pixmap of zero
		// size draws nothing.
		pixW = (float) Math.ceil(pixW);
		pixH = (float) Math.ceil(pixH);
		if (pixW <= 0 || pixH <= 0) {
			return false;
		}
		for (int dy = 0; dy < h; dy += pixH) {
			for (int dx = 0; dx < w; dx += pixW) {
				// Example: w 100 with 32 wide tiles gives widths 32, 32, 32 and 4; the last shows
				// 4/32 = 0.125 of the tile.
				float rw = Math.min(pixW, w - dx);
				float rh = Math.min(pixH, h - dy);
				image(pix, x + dx, y + dy, (int) rw, (int) rh, 0, 0, rw / pixW, rh / pixH);
			}
		}
		return true;
	}

	/**
	 * The tile tilex, tiley (of the pixmap's tile size) at its own size.
	 */
	public boolean drawSubImage(Pixmap img, int x, int y, int tilex, int tiley) {
		JOGLPixmap pix = ready(img);
		if (pix == null) {
			return false;
		}
		return drawSubImage(img, x, y, tilex, tiley, pix.getTileWidth(), pix.getTileHeight());
	}

	/**
	 * The tile tilex, tiley scaled to w x h.
	 */
	public boolean drawSubImage(Pixmap img, int x, int y, int tilex, int tiley, int w, int h) {
		JOGLPixmap pix = ready(img);
		if (pix == null) {
			return false;
		}
		// coords(tilex, tiley) gives the texture area of that tile, and the quad is drawn untinted
		// like other images.
		TextureCoords c = pix.coords(tilex, tiley);
		QuadRuns runs = prepare(1);
		runs.setTexture(pix, IMAGE_UNIT);
		runs.quad(x, y, w, h, c.left(), c.top(), c.right(), c.bottom());
		return true;
	}

	/**
	 * With alpha as the composite's alpha for this one image.
	 */
	public boolean drawTranslucent(Pixmap img, int x, int y, float alpha) {
		if (img == null) {
			return false;
		}
		float extraAlpha = fExtraAlpha;
		// Overrides the alpha only while the image is queued. prepare reads fExtraAlpha during
		// queuing, so restoring it afterwards leaves this image as drawn. Example: forced 0.5 and
		// alpha 0.4 give 0.2.
		fExtraAlpha = fForcedAlpha * alpha;
		drawImage(img, x, y);
		fExtraAlpha = extraAlpha;
		return true;
	}

	/**
	 * Scaled to w x h, with alpha as the composite's alpha for this one image.
	 */
	public boolean drawTranslucent(Pixmap img, int x, int y, int w, int h, float alpha) {
		if (img == null) {
			return false;
		}
		float extraAlpha = fExtraAlpha;
		fExtraAlpha = fForcedAlpha * alpha;
		drawImage(img, x, y, w, h);
		fExtraAlpha = extraAlpha;
		return true;
	}

	/**
	 * Copies the drawn pixels of the area (which must lie in the window) by dx, dy.
	 */
	public void copyArea(int x, int y, int width, int height, int dx, int dy) {
		if (width <= 0 || height <= 0) {
			return;
		}
		// Flushed first so the copy sees every quad queued before it.
		flushInFlightRenderings();
		GL2ES2 gl = fShared.fGL;
		int id = JOGLUtilities.createTextureID(gl);
		gl.glActiveTexture(GL.GL_TEXTURE0);
		gl.glBindTexture(GL.GL_TEXTURE_2D, id);
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_NEAREST);
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_NEAREST);
		// glCopyTexImage2D counts rows from the bottom, hence the flipped y. Example: in a 600
		// high frame, an area at y 100 with height 50 is read from row 450.
		gl.glCopyTexImage2D(GL.GL_TEXTURE_2D, 0, GL.GL_RGBA, x, getFrame().height - (y + height), width, height, 0);
		// rows come bottom up
		QuadRuns runs = prepare(1);
		runs.setTexture(id, IMAGE_UNIT);
		// Texture v runs from 1 down to 0 across the quad, which undoes the bottom-up rows.
		runs.quad(x + dx, y + dy, width, height, 0, 1, 1, 0);
		// Flushed again before the texture is deleted, so the queued quad still has its texture
		// when drawn.
		flushInFlightRenderings();
		gl.glDeleteTextures(1, new int[] { id }, 0);
	}

	/* ================================================================================ */
	/* Highlights */
	/* ================================================================================ */

	/**
	 * Draws a w x h quad at x, y of the base pixmap (texture coordinates base) through the
	 * highlight shaders: towards color by opacity, then times the mask pixmap (maskCoords), if any.
	 */
	private void highlight(JOGLPixmap base, TextureCoords baseCoords, JOGLPixmap mask, TextureCoords maskCoords, int x, int y, int w, int h, Color color,
			float opacity) {
		// The highlight program takes the place of the batch shader, so the queued quads are drawn
		// first to keep their order.
		flushInFlightRenderings();
		Shared s = fShared;
		GL2ES2 gl = s.fGL;
		ShaderState st = s.fHighlight;
		st.useProgram(gl, true);
		// the projection as it is now (update() is left to the batches, which upload on it)
		uniform(st, "CC_MVPMatrix").setData(s.fPmv.glGetPMvMatrixf());
		st.uniform(gl, uniform(st, "CC_MVPMatrix"));
		// The current transform is copied into the uniform's own buffer, and m.reset() then
		// returns the stack's buffer to its mark after the copy has moved its position.
		FloatBuffer transform = (FloatBuffer) uniform(st, "CC_transform").getBuffer();
		FloatBuffer m = s.fMatrix.get();
		transform.clear();
		transform.put(m);
		m.reset();
		transform.rewind();
		st.uniform(gl, uniform(st, "CC_transform"));
		// A null colour passes 0, 0, 0, 0, and the colour is not premultiplied here.
		float[] rgba = color == null ? new float[4] : new float[] { color.getRed() / 255f, color.getGreen() / 255f, color.getBlue() / 255f, color.getAlpha() / 255f };
		FloatBuffer cb = (FloatBuffer) uniform(st, "color").getBuffer();
		cb.clear();
		cb.put(rgba);
		cb.rewind();
		st.uniform(gl, uniform(st, "color"));
		st.uniform(gl, uniform(st, "Opacity").setData(opacity));
		// ExtraAlpha takes this context's composite alpha, as the batched quads do.
		st.uniform(gl, uniform(st, "ExtraAlpha").setData(fExtraAlpha));
		st.uniform(gl, uniform(st, "Masked").setData(mask != null ? 1f : 0f));
		if (mask != null) {
			// the mask's coordinates from the base's: mask = base * scale + offset
			float su = (maskCoords.right() - maskCoords.left()) / (baseCoords.right() - baseCoords.left());
			float sv = (maskCoords.bottom() - maskCoords.top()) / (baseCoords.bottom() - baseCoords.top());
			FloatBuffer mm = (FloatBuffer) uniform(st, "MaskMap").getBuffer();
			mm.clear();
			// Example: base u 0 to 0.5 and mask u 0.25 to 0.75 give a scale of 1 and an offset of
			// 0.25.
			mm.put(new float[] { su, sv, maskCoords.left() - baseCoords.left() * su, maskCoords.top() - baseCoords.top() * sv });
			mm.rewind();
			st.uniform(gl, uniform(st, "MaskMap"));
			// The mask is bound on unit 1, where the program's Mask sampler reads.
			gl.glActiveTexture(GL.GL_TEXTURE0 + TEXT_UNIT);
			mask.bind(gl);
		}
		gl.glEnable(GL.GL_BLEND);
		// Blending and the scissor are set by hand because these quads bypass the runs, which
		// otherwise apply them.
		gl.glBlendFunc(s.fBlendSrc, s.fBlendDst);
		if (s.fScissor == null) {
			gl.glDisable(GL.GL_SCISSOR_TEST);
		} else {
			gl.glEnable(GL.GL_SCISSOR_TEST);
			gl.glScissor(s.fScissor.x, s.fScissor.y, s.fScissor.width, s.fScissor.height);
		}
		gl.glActiveTexture(GL.GL_TEXTURE0 + IMAGE_UNIT);
		TexturedQuadBatch batch = s.fHighlightBatch;
		batch.bind(gl, base);
		batch.quad(x, y, w, h, baseCoords.left(), baseCoords.top(), baseCoords.right(), baseCoords.bottom());
		batch.flush(gl);
		// the next image bound on this unit must be bound again
		batch.externalBind(gl, -1);
		st.useProgram(gl, false);
	}

	private static GLUniformData uniform(ShaderState st, String name) {
		return st.getUniform(name);
	}

	/**
	 * The image drawn towards color by alpha times the colour's alpha (as fragmentshader.glsl for
	 * the GL2 context).
	 */
	public boolean paintHighlight2(Pixmap img, int x, int y, float alpha, Color color) {
		JOGLPixmap pix = ready(img);
		if (pix == null) {
			return false;
		}
		highlight(pix, pix.coords(), null, null, x, y, pix.getWidth(), pix.getHeight(), color, alpha);
		return true;
	}

	public boolean paintHighlight(Pixmap img, int x, int y, float alpha, Color color) {
		// Behaves exactly as paintHighlight2.
		return paintHighlight2(img, x, y, alpha, color);
	}

	/**
	 * The image, then the lighten image over it at alpha; the mask is not used (the GL2 context's
	 * fallback).
	 */
	public boolean paintHighlightMT(Pixmap img, int x, int y, float alpha, Pixmap lightenImg, Pixmap mask) {
		if (img == null) {
			return false;
		}
		// drawTranslucent with a null lighten image returns false without drawing, so only the
		// base image shows.
		drawImage(img, x, y);
		drawTranslucent(lightenImg, x, y, alpha);
		return true;
	}

	/**
	 * As the GL2 context: the image with 60% of its colour taken towards a fixed green (35, 164, 0),
	 * over the hexagon from the middle of its top edge to the middle of its bottom one; alpha and
	 * color are not used.
	 */
	public boolean paintHighlightMT(Pixmap img, int x, int y, float alpha, Color color) {
		JOGLPixmap pix = ready(img);
		if (pix == null) {
			return false;
		}
		int w = pix.getWidth();
		int h = pix.getHeight();
		TextureCoords c = pix.coords();
		Color green = new Color(35, 164, 0, 255);
		// the middle half at full width, then the top and bottom quarters narrowing to their points
		// in bands (each as wide as the hexagon at its middle row)
		highlight(pix, part(c, 0, .25f, 1, .75f), null, null, x, y + h / 4, w, h * 3 / 4 - h / 4, green, 0.6f);
		int bands = 8;
		for (int i = 0; i < bands; i++) {
			// The top quarter is split into bands by integer division, and a band whose bounds are
			// equal, as can happen for a small h, is skipped.
			int top = h / 4 * i / bands;
			int bottom = h / 4 * (i + 1) / bands;
			if (bottom == top) {
				continue;
			}
			// With 8 bands, the inset goes from 0.469 of w at band 0 down to 0.031 at band 7.
			float inset = 0.5f * (1 - (i + 0.5f) / bands);
			int left = Math.round(w * inset);
			int width = w - 2 * left;
			highlight(pix, part(c, (float) left / w, (float) top / h, (float) (left + width) / w, (float) bottom / h), null, null, x + left,
					y + top, width, bottom - top, green, 0.6f);
			// The mirrored band has the same width and is taken from the bottom quarter, rows h -
			// bottom to h - top.
			highlight(pix, part(c, (float) left / w, (float) (h - bottom) / h, (float) (left + width) / w, (float) (h - top) / h), null, null,
					x + left, y + h - bottom, width, bottom - top, green, 0.6f);
		}
		return true;
	}

	/** The part fx0..fx1, fy0..fy1 (fractions from the top left) of the coordinates. */
	private static TextureCoords part(TextureCoords c, float fx0, float fy0, float fx1, float fy1) {
		float du = c.right() - c.left();
		// Example: coordinates 0 to 1 with fractions 0, 0.25, 1, 0.75 give the middle half of the
		// texture, top to bottom.
		float dv = c.bottom() - c.top();
		// TextureCoords takes left, bottom, right, top
		return new TextureCoords(c.left() + du * fx0, c.top() + dv * fy1, c.left() + du * fx1, c.top() + dv * fy0);
	}

	/**
	 * The first part's texture times the second's (each in its own coordinates), as the GL2 context
	 * modulates them by default; the environments and any later parts are not used.
	 */
	public void paintMT(List<JOGLMultiTexturePart> maps, int x, int y, int w, int h) {
		// Only parts 0 and 1 are read. If the first texture is not ready nothing is drawn; if only
		// the second is not ready, the first is drawn unmasked.
		JOGLPixmap base = ready(maps.get(0).getTexture());
		if (base == null) {
			return;
		}
		JOGLPixmap mask = maps.size() > 1 ? ready(maps.get(1).getTexture()) : null;
		// A null colour with opacity 0 leaves the base colour unchanged, so only the mask alters
		// it.
		highlight(base, maps.get(0).getCoords(), mask, mask != null ? maps.get(1).getCoords() : null, x, y, w, h, null, 0);
	}

	/**
	 * The pixmap's shape, in black with its alpha, offset by nothing: the blur is not used.
	 */
	public void drawShadow(Pixmap pixmap, int x, int y, Object blurAmount) {
		JOGLPixmap pix = ready(pixmap);
		if (pix == null) {
			return;
		}
		// Black at opacity 1 turns every texel black while keeping the pixmap's alpha as the
		// shadow's shape.
		highlight(pix, pix.coords(), null, null, x, y, pix.getWidth(), pix.getHeight(), Color.black, 1);
	}
}
