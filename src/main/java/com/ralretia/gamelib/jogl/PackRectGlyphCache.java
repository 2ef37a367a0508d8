/*
 * Caches rendered glyphs in one alpha texture whose layout a JOGL RectanglePacker manages. render
 * finds a glyph's rectangle, adding it on a miss by drawing into the CPU-side TextureData and
 * uploading that sub-rectangle, stamps its last use, then draws a quad with normalized texture
 * coordinates. reclaimSpace evicts glyphs unused for over 5000 ms on every 500th call and compacts
 * when fragmentation is high. The inner Manager answers the packer's backing-store callbacks with
 * the GL current on the calling thread, so every entry point needs a current context.
 */
package com.ralretia.gamelib.jogl;

import com.google.common.collect.Lists;
import com.jogamp.opengl.util.packrect.BackingStoreManager;
import com.jogamp.opengl.util.packrect.Rect;
import com.jogamp.opengl.util.packrect.RectVisitor;
import com.jogamp.opengl.util.packrect.RectanglePacker;
import com.jogamp.opengl.util.texture.Texture;
import com.jogamp.opengl.util.texture.TextureData;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.media.opengl.GL;
import javax.media.opengl.GL2ES1;
import javax.media.opengl.glu.GLU;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PackRectGlyphCache {
    private static Logger log = LoggerFactory.getLogger(PackRectGlyphCache.class);

    /**
     * Number of reclaimSpace calls between evictions.
     */
    private static final int     CYCLES_PER_FLUSH = 500;

    /**
     * Compaction runs only above this vertical fragmentation ratio, and only when an eviction
     * removed something.
     */
    private static final float   MAX_VERTICAL_FRAGMENTATION = 0.7f;


    RectanglePacker packer;
    /**
     * Keyed by the glyph object each rectangle carries as user data; render looks it up with
     * font.get(c).
     */
    protected Map<GrayChar, Rect> charToRect = new HashMap<GrayChar, Rect>();
    /**
     * Set once GL_MAX_TEXTURE_SIZE has been given to the packer as its growth limit.
     */
    protected boolean haveMaxSize;

    /**
     * Pairs the GL texture with its CPU-side copy; rowLength is used to index that copy's byte
     * array when rectangles move.
     */
    protected static class TextureHolder {
        public Texture texture;
        public TextureData data;
        // Last row length in pixels
        public int rowLength;
    }
    private int numRenderCycles;


    public PackRectGlyphCache(GL gl, int w, int h) {
        packer = new RectanglePacker(new Manager(), w, h);
    }

    public Rect add(GL gl, JOGLPackRectFont font, char c) {
        if (!haveMaxSize) {
            int[] sz = new int[1];
            gl.glGetIntegerv(GL.GL_MAX_TEXTURE_SIZE, sz, 0); 
            // The packer may grow the store up to a square of the GL maximum texture size before
            // additionFailed is called.
            packer.setMaxSize(sz[0], sz[0]);
            haveMaxSize = true;
        }
        preRender(gl);
        Rect r = font.getPackRectBounds(c);
        packer.add(r);
        charToRect.put((GrayChar) r.getUserData(), r);
        // Fetched only after packer.add, because adding can expand or compact and so replace the
        // backing store.
        TextureHolder holder = getBackingStore();
        font.renderTo(holder.data, c, r);
        // Uploads only the glyph's rectangle, reading from the same position in the CPU-side data.
        holder.texture.updateSubImage(gl, holder.data, 0, r.x(), r.y(), r.x(), r.y(), r.w(), r.h());
        postRender(gl);
        return r;
    }


    protected void postRender(GL gl) {
    }

    protected void preRender(GL _gl) {
        _gl.getGL2ES1();
    }

    public void prepareRender(GL _gl) {
        // Modulate mode multiplies the current color by the glyph's alpha texels; must run before
        // glyphs are drawn, and again after reclaimSpace because compaction can replace the
        // texture.
        final GL2ES1 gl = _gl.getGL2ES1();
        getBackingStore().texture.bind(gl);
        gl.glTexEnvi(GL2ES1.GL_TEXTURE_ENV, GL2ES1.GL_TEXTURE_ENV_MODE, GL2ES1.GL_MODULATE); 
        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_LINEAR);
        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR);
    }

    public void reclaimSpace(GL gl) {
        // Periodically drop glyphs that have not been rendered recently
        if (++numRenderCycles >= CYCLES_PER_FLUSH) {
            numRenderCycles = 0;
            clearUnusedEntries(gl);
            prepareRender(gl);
        }                
    }

    /**
     * tm becomes the glyph's lastRender, which clearUnusedEntries compares with
     * System.currentTimeMillis, so tm must be on that clock in milliseconds.
     */
    public int render(JOGLFixedFuncES2GraphicContext gc, GL gl, JOGLPackRectFont font, char c, int x, int y, long tm) {
        GrayChar glyph = font.get(c);
        Rect r = charToRect.get(glyph);
        // A miss happens for a glyph never cached or one evicted since; add returns the rectangle
        // whose user data is the glyph.
        if ( glyph == null || r == null ) {
            r = add(gl, font, c);
            glyph = (GrayChar) r.getUserData();
        }
        if ( r.getUserData() != null ) {
            GrayChar data = (GrayChar)r.getUserData();
            if ( data != null ) 
                data.lastRender = tm;
        }
        int x1 = x;
        int y1 = y;
        
        int x2 = x + r.w();
        int y2 = y + r.h(); 
        
        final float w = getBackingStore().texture.getWidth();
        final float h = getBackingStore().texture.getHeight();
        // Texel positions become 0..1 coordinates: a 16x20 rectangle at (64, 32) in a 512x256
        // store gives tx1 0.125, ty1 0.125, tx2 0.15625, ty2 0.203125.
        final float tx1 = r.x() / w;
        final float ty1 = r.y() / h;
        final float tx2 = (r.x() + r.w()) / w;
        final float ty2 = (r.y() + r.h()) / h;

        VertexArrays.drawTexturedQuad(gc, gl.getGL2ES1(), x1, y1, x2 - x1, y2 - y1, tx1, ty1, tx2, ty2);
        // Returns the glyph's advance so the caller can move on to the next character.
        return glyph.advance;
    }

    private void clearUnusedEntries(GL gl) {
        final long now = System.currentTimeMillis();
        // Rectangles are collected first and removed after the visit, so the packer is not changed
        // while it walks its own contents.
        final List<Rect> deadRects = Lists.newArrayList();
        packer.visit(new RectVisitor() {
            public void visit(Rect rect) {
                GrayChar data = (GrayChar) rect.getUserData();
                // A glyph not rendered in the last 5000 ms counts as dead.
                if ( (now - data.lastRender) > 5000 )
                    deadRects.add(rect);
            }
        });
        for ( Rect r : deadRects ) {
            packer.remove(r);
            charToRect.remove(r.getUserData());
        }

        // If there are dead rectangles, compact
        // if the vertical fragmentation is too high
        float frag = packer.verticalFragmentationRatio();
        if (!deadRects.isEmpty() &&
            frag > MAX_VERTICAL_FRAGMENTATION) {
            if (log.isDebugEnabled()) {
                log.debug("Compacting TextRenderer backing store due to vertical fragmentation " +
                          frag);
            }
            packer.compact();
        }
    }

    TextureHolder getBackingStore() {
        // The packer returns whatever allocateBackingStore created, which is always a
        // TextureHolder here.
        return (TextureHolder) packer.getBackingStore();
    }

    public class Manager  implements BackingStoreManager {
        

        public boolean additionFailed(Rect rect, int attemptNumber) {
            // The packing failed even at the maximum size set in add(),
            // so expel the entire cache.
            packer.clear();
            charToRect.clear();
            return true;
        }

        public Object allocateBackingStore(int w, int h) {
            GL gl = getCurrentGL();
            // Must handle allocation immediately
            preRender(gl);
            TextureHolder holder = new TextureHolder();
            // One byte per texel: an alpha-only, unsigned-byte buffer of w*h bytes with no mipmaps
            // or border, wrapped so move can reach its array.
            holder.data = new TextureData(
                                          gl.getGLProfile(),
                                          GL.GL_ALPHA,
                                          w,
                                          h,
                                          0,
                                          GL.GL_ALPHA,
                                          GL.GL_UNSIGNED_BYTE,
                                          false,
                                          false,
                                          false,
                                          ByteBuffer.wrap(new byte[w * h]),
                                          null);
            // The unpack row length is set only outside GLES; rowLength is kept on the holder in
            // both cases for move.
            if (!gl.isGLES()) {
                holder.data.setRowLength(w);
            }
            holder.rowLength = w;
            holder.texture = new Texture(gl, holder.data);
            postRender(gl);
            return holder;
        }

        public void deleteBackingStore(Object backingStore) {
            GL gl = getCurrentGL();
            // Must handle deletion immediately
            preRender(gl);
            TextureHolder holder = (TextureHolder) backingStore;
            holder.texture.destroy(gl);
            holder.data.destroy();
            postRender(gl);
        }

        public boolean canCompact() {
            // Returning true lets the packer compact, calling beginMovement, move for each
            // rectangle, then endMovement.
            return true;
        }

        public void beginMovement(Object oldBackingStore,
                                  Object newBackingStore) {
        }

        public void move(Object oldBackingStore,
                         Rect oldLocation,
                         Object newBackingStore,
                         Rect newLocation) {
            TextureHolder oldHolder = (TextureHolder) oldBackingStore;
            TextureHolder newHolder = (TextureHolder) newBackingStore;

            // Copy the CPU-side texels row by row to the new location;
            // the texture itself is updated in endMovement
            ByteBuffer oldB =  (ByteBuffer) oldHolder.data.getBuffer();
            byte[] oldbytes = oldB.array();
            ByteBuffer newB =  (ByteBuffer) newHolder.data.getBuffer();
            byte[] newbytes = newB.array();
            for (int y = 0; y < oldLocation.h(); y++) {
                // Each row is copied separately because the two stores can differ in row length;
                // old (10, 4) in a 256-wide store starts its first row at 4 * 256 + 10 = 1034.
                System.arraycopy(oldbytes, (y + oldLocation.y()) * oldHolder.rowLength + oldLocation.x(),
                                 newbytes, (y + newLocation.y()) * newHolder.rowLength + newLocation.x(),
                                 oldLocation.w());
            }
        }

        public void endMovement(Object oldBackingStore,
                                Object newBackingStore) {
            // Now that the data has been updated, update the texture
            // from the CPU-side data
            GL gl = getCurrentGL();
            preRender(gl);
            TextureHolder holder = (TextureHolder) newBackingStore;
            // One full upload after all moves replaces a per-rectangle upload.
            holder.texture.updateSubImage(gl,
                                          holder.data,
                                          0,
                                          0,
                                          0,
                                          0,
                                          0,
                                          holder.texture.getWidth(),
                                          holder.texture.getHeight());
            postRender(gl);
        }

        public boolean preExpand(Rect rect, int attemptNumber) {
            // On the first attempt, evicts stale glyphs and returns true so the packer retries the
            // addition before expanding; later attempts return false and expansion proceeds.
            if (attemptNumber == 0) {
                GL gl = getCurrentGL();
                // Do a preemptive non-compacting clearing of unused Rects
                // for more efficient packing when these backing stores are large
                clearUnusedEntries(gl);
                return true;
            }

            return false;
        }
        
        public GL getCurrentGL() {
            // Returns the GL of the context current on this thread, which is why the Manager
            // callbacks need that context current.
            return GLU.getCurrentGL();
        }
        


    }
}
