/*
 * Keeps one luminance texture atlas of glyph images, packed by a JOGL RectanglePacker, and turns
 * strings into vertex and texture-coordinate arrays that point into it. Glyphs enter through add,
 * which the render methods reach via addMissingGlyphs. charToRect maps each glyph to its rect, and
 * each render or lookup stamps glyphs with the time they were last drawn. Built arrays are cached
 * per font and text, and events that move or drop rects (eviction, compaction, a failed addition,
 * a new store's upload, a deleted store) clear those caches through invalidateCaches. The Manager
 * inner class answers the packer's callbacks and needs a current GL context, and every 500th
 * reclaimSpace call evicts glyphs unused for five seconds.
 */
package com.ralretia.gamelib.jogl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.jogamp.opengl.util.GLArrayDataClient;
import com.jogamp.opengl.util.GLArrayDataServer;
import com.jogamp.opengl.util.glsl.ShaderState;
import com.jogamp.opengl.util.packrect.BackingStoreManager;
import com.jogamp.opengl.util.packrect.Rect;
import com.jogamp.opengl.util.packrect.RectVisitor;
import com.jogamp.opengl.util.packrect.RectanglePacker;
import com.jogamp.opengl.util.texture.Texture;
import com.jogamp.opengl.util.texture.TextureData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.media.opengl.GL;
import javax.media.opengl.GL2ES2;
import javax.media.opengl.glu.GLU;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PackRectGlyphCacheES2 {

    private static Logger log = LoggerFactory.getLogger(PackRectGlyphCacheES2.class);

    /**
     * Number of reclaimSpace calls between eviction sweeps; the counter resets to zero when a
     * sweep runs.
     */
    private static final int CYCLES_PER_FLUSH = 500;

    /**
     * Compaction after an eviction runs only when the packer's vertical fragmentation ratio
     * exceeds this value.
     */
    private static final float MAX_VERTICAL_FRAGMENTATION = .7f;

    /**
     * Backing store object handed to the packer: the GL texture, the CPU-side byte copy that
     * glyphs are drawn into, and the row stride in bytes used by Manager.move, one byte per pixel
     * since the data is luminance.
     */
    protected static class TextureHolder {
        public Texture texture;
        public TextureData data;
        public int rowLength;
    }

    /**
     * Client-side arrays for one string: for each drawn glyph, four position vertices, four
     * texture-coordinate vertices and six short indices forming two triangles.
     */
    public static class TextRenderBuffer {
        private final GLArrayDataClient vertex;
        private final GLArrayDataClient uv;
        private final ShortBuffer indices;
        private long update;
        private int size;

        public TextRenderBuffer(GLArrayDataClient vertex, GLArrayDataClient uv, ShortBuffer indices) {
            this.vertex = vertex;
            this.uv = uv;
            this.indices = indices;
            // Four vertices per glyph quad, so this is the count of quads; text made only of
            // spaces or control characters gives 0, and empty() is then true.
            size = vertex.getElementCount() / 4;
            // Rewound so reading starts at the first index written by render.
            indices.rewind();
        }

        public GLArrayDataClient getVertex() {
            return vertex;
        }

        public GLArrayDataClient getUv() {
            return uv;
        }

        public ShortBuffer getIndices() {
            return indices;
        }

        /**
         * Order matters: when enabling, the arrays are associated with the shader state before
         * their buffers are enabled; when disabling, the buffers are disabled first and only then
         * dissociated, mirroring the setup.
         */
        public void enable(GL gl, boolean b, ShaderState shaderState) {
            if (b) {
                vertex.associate(shaderState, b);
                uv.associate(shaderState, b);
            }
            vertex.enableBuffer(gl, b);
            uv.enableBuffer(gl, b);
            if (!b) {
                vertex.associate(shaderState, b);
                uv.associate(shaderState, b);
            }
        }

        /**
         * Records the time of the last lookup; getCharacterVertexBuffer stamps it on every call,
         * hit or miss.
         */
        public void update(long tm) {
            update = tm;
        }

        public boolean empty() {
            return size == 0;
        }

        /**
         * Releases both GL arrays and resets the index buffer; invalidateCaches calls this for
         * each cached buffer before dropping them.
         */
        public void destroy(GL gl) {
            uv.destroy(gl);
            vertex.destroy(gl);
            indices.clear();
        }
    }

    /**
     * Heap buffers for one string: shorts for positions and floats for texture coordinates, two
     * components per vertex and four vertices per character, plus each character's glyph rect in
     * put order.
     */
    public static class TextRenderQuads {
        private final ShortBuffer vertex;
        private final FloatBuffer uv;
        private final String text;
        private Rect[] rect;
        private int index;
        private PackRectGlyphCacheES2 cache;
        private int size;

        public TextRenderQuads(String text, PackRectGlyphCacheES2 cache, int length) {
            this.text = text;
            // length characters × 4 vertices × 2 components; for example, 5 characters give 40
            // shorts.
            vertex = ShortBuffer.allocate(length * 4 * 2);
            uv = FloatBuffer.allocate(length * 4 * 2);
            rect = new Rect[length];
            this.cache = cache;
        }

        public ShortBuffer getVertex() {
            return vertex;
        }

        public Rect[] getRect() {
            return rect;
        }

        public FloatBuffer getUv() {
            return uv;
        }

        public void destroy() {
            uv.clear();
            vertex.clear();
            rect = null;
        }

        public void put(int x1, int y1, float tx1, float ty1) {
            vertex.put((short) x1);
            vertex.put((short) y1);
            uv.put(tx1);
            uv.put(ty1);
        }

        public void put(Rect glyph) {
            // Fills rect in call order; at most length calls fit in the array.
            rect[index++] = glyph;
        }

        public void put(int x1, int y1) {
            vertex.put((short) x1);
            vertex.put((short) y1);
        }

        public PackRectGlyphCacheES2 getPackRectGlyphCache() {
            return cache;
        }

        public int size() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }

        /**
         * Switches both buffers from writing to reading; call it once, after the last put.
         */
        public void flip() {
            vertex.flip();
            uv.flip();
        }

        public String getText() {
            return text;
        }
    }

    /**
     * Byte buffers in native order for GL upload: for each drawn glyph, four vertices of two
     * shorts each and four pairs of float texture coordinates. renderAsQuads fills them and sets
     * size to the count of drawn glyphs.
     */
    public static class TextRenderQuadList {
        private final ByteBuffer vertices;
        private final ByteBuffer uv;
        private final String text;
        private PackRectGlyphCacheES2 cache;
        private int size;

        public TextRenderQuadList(String text, PackRectGlyphCacheES2 cache, int length) {
            this.text = text;
            // length × 4 vertices × 2 shorts × 2 bytes; for "hi" that is 32 bytes here, and 64 for
            // the float uv buffer below (× 4 bytes).
            vertices = ByteBuffer.allocate(length * 4 * 2 * 2).order(ByteOrder.nativeOrder());
            uv = ByteBuffer.allocate(length * 4 * 2 * 4).order(ByteOrder.nativeOrder());
            this.cache = cache;
        }

        public ByteBuffer getVertices() {
            return vertices;
        }

        public ByteBuffer getUV() {
            return uv;
        }

        public PackRectGlyphCacheES2 getPackRectGlyphCache() {
            return cache;
        }

        public int size() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public void flip() {
            vertices.flip();
            uv.flip();
        }

        public String getText() {
            return text;
        }


        /**
         * Appends one vertex, its position to vertices and its texture coordinate to uv, keeping
         * the two buffers in step.
         */
        public void put(short x, short y, float tx, float ty) {
            vertices.putShort(x);
            vertices.putShort(y);
            uv.putFloat(tx);
            uv.putFloat(ty);
        }

    }

    /**
     * Packs glyph rects into the atlas; its backing store is a TextureHolder made by Manager.
     */
    RectanglePacker packer;

    /**
     * Counts reclaimSpace calls since the last sweep.
     */
    private int numRenderCycles;



    /**
     * w and h are the packer's starting size; the first add caps growth at the GL maximum texture
     * size.
     */
    public PackRectGlyphCacheES2(GL2ES2 gl, int w, int h) {
        packer = new RectanglePacker(new Manager(), w, h);
    }


    /**
     * Maps each glyph to its atlas rect. An entry lives only while the glyph is packed; eviction
     * and additionFailed remove entries.
     */
    private Map<GrayChar, Rect> charToRect = new HashMap<GrayChar, Rect>();

    /**
     * Set after the first add has queried GL_MAX_TEXTURE_SIZE, so the query runs once.
     */
    private boolean haveMaxSize;

    /**
     * On GLES, add only marks the atlas as changed here; update uploads the whole texture and
     * clears the flag.
     */
    private boolean updateTexture;

    /**
     * Told to flush in-flight renderings whenever the caches are invalidated; may be null.
     */
    private JOGLGraphicContext owner;

    /**
     * Per font and per string, the TextRenderBuffers built by getCharacterVertexBuffer; emptied by
     * invalidateCaches, since their texture coordinates go stale when rects move or vanish.
     */
    private Map<JOGLPackRectFont, Map<String, TextRenderBuffer>> cache = Maps.newHashMapWithExpectedSize(50);

    /**
     * Per font and per string, the quad lists built by getCharacterVertexQuads; emptied together
     * with cache.
     */
    private Map<JOGLPackRectFont, Map<String, TextRenderQuadList>> cacheQuads = Maps.newHashMapWithExpectedSize(50);

    /**
     * Returns the cached quad list for this font and text, building it with renderAsQuads on a
     * miss. The first loop stamps lastRender on glyphs already in the atlas, so a cache hit still
     * keeps them from eviction; characters below space are skipped. font must be a
     * JOGLPackRectFont, as the casts below require.
     */
    public TextRenderQuadList getCharacterVertexQuads(GL gl, JOGLFont font, String text) {
        long tm = System.currentTimeMillis();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < ' ') {
            } else {
                GrayChar glyph = font.get(c);
                Rect r = charToRect.get(glyph);
                if (r != null && r.getUserData() != null) {
                    GrayChar data = (GrayChar) r.getUserData();
                    if (data != null) {
                        data.lastRender = tm;
                    }
                }
            }
        }


        // A missing per-font map is created, so the first string of a new font always builds.
        Map<String, TextRenderQuadList> map = cacheQuads.get(font);
        if (map == null) {
            map = Maps.newHashMapWithExpectedSize(50);
            cacheQuads.put((JOGLPackRectFont) font, map);
        }
        TextRenderQuadList buffer = map.get(text);
        if (buffer == null) {
            log.debug("Render: caching gl array for: {}", text);

            buffer = renderAsQuads(gl.getGL2ES2(), (JOGLPackRectFont) font, text, tm);
            map.put(text, buffer);
        }
        return buffer;
    }


    /**
     * Same flow as getCharacterVertexQuads, but builds a TextRenderBuffer through renderClient and
     * stamps the buffer's update time on every call.
     */
    public TextRenderBuffer getCharacterVertexBuffer(GL gl, JOGLFont font, String text) {
        long tm = System.currentTimeMillis();
        boolean valid = true;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < ' ') {
            } else {
                GrayChar glyph = font.get(c);
                Rect r = charToRect.get(glyph);
                if (r != null && r.getUserData() != null) {
                    GrayChar data = (GrayChar) r.getUserData();
                    if (data != null) {
                        data.lastRender = tm;
                    }
                }
            }
        }

        Map<String, TextRenderBuffer> map = cache.get(font);
        if (map == null) {
            map = Maps.newHashMapWithExpectedSize(50);
            cache.put((JOGLPackRectFont) font, map);
        }
        TextRenderBuffer buffer = map.get(text);
        if (buffer == null) {
            log.debug("Render: caching gl array for: {}", text);
            buffer = renderClient(gl.getGL2ES2(), (JOGLPackRectFont) font, text, tm);
            map.put(text, buffer);
        }
        buffer.update(tm);
        return buffer;
    }


    /**
     * Packs the glyph for c into the atlas and draws its pixels there. The rect comes from the
     * font with the glyph as user data. packer.add may grow or compact the atlas, or clear it
     * through additionFailed, before placing the rect, so rects obtained earlier may be gone
     * afterwards. Needs a current GL context.
     */
    public Rect add(GL gl, JOGLPackRectFont font, char c) {
        if (!haveMaxSize) {
            int[] sz = new int[1];
            gl.glGetIntegerv(GL.GL_MAX_TEXTURE_SIZE, sz, 0);
            // Square cap: the reported maximum is used for both width and height.
            packer.setMaxSize(sz[0], sz[0]);
            haveMaxSize = true;
        }

        preRender(gl);


        Rect r = font.getPackRectBounds(c);
        packer.add(r);


        // Registered only after packing, because packer.add may clear charToRect through
        // additionFailed.
        charToRect.put((GrayChar) r.getUserData(), r);

        TextureHolder holder = getBackingStore();

        long tm = System.currentTimeMillis();
        // Draws the glyph into the CPU-side copy at the rect's position; the GPU texture is
        // refreshed below.
        font.renderTo(holder.data, c, r);

        // On GLES the upload is deferred, and update sends the whole texture; on desktop GL only
        // this rect's region is uploaded right away.
        if (gl.isGLES()) {
            updateTexture = true;
        } else {
            holder.texture.updateSubImage(gl, holder.data, 0, r.x(), r.y(), r.x(), r.y(), r.w(), r.h());
        }


        postRender(gl);
        return r;
    }

    /**
     * On GLES, uploads the whole CPU copy to the texture when add has marked it changed. Does
     * nothing on desktop GL, where add uploads each glyph, or when no backing store exists.
     */
    protected void update(GL gl) {
        TextureHolder holder = getBackingStore();
        if (gl.isGLES() && updateTexture && holder != null && holder.texture != null) {
            updateTexture = false;
            holder.texture.updateSubImage(gl, holder.data, 0, 0, 0, 0, 0, holder.data.getWidth(), holder.data.getHeight());
        }
    }

    private void postRender(GL gl) {
    }

    private void preRender(GL gl) {
    }


    /**
     * Binds the atlas texture and sets linear filtering for both magnification and minification.
     */
    public void prepareRender(GL glContext) {
        GL2ES2 gl = glContext.getGL2ES2();
        getBackingStore().texture.bind(gl);

        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_LINEAR);
        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR);

    }

    /**
     * When a batch is given, hands it the atlas texture object first, then binds and sets
     * filtering as above.
     */
    public void prepareRender(GL glContext, TexturedQuadBatch batch) {
        if (batch != null)
            batch.externalBind(glContext, getBackingStore().texture.getTextureObject(glContext));
        prepareRender(glContext);
    }

    /**
     * Sweeps the atlas on every 500th call; called once per frame at 60 frames per second, that is
     * one sweep about every 8.3 seconds.
     */
    public void reclaimSpace(GL gl) {
        ++numRenderCycles;
        if (numRenderCycles >= CYCLES_PER_FLUSH) {
            log.debug("recycling...");
            numRenderCycles = 0;

            clearUnusedEntries(gl);
        }
    }


    /**
     * Builds a new interleaved server-side array of four floats per vertex (a_position x, y then
     * a_texCoord u, v) and fills it through the array overload of render, starting at origin 0, 0.
     */
    public GLArrayDataServer render(GL2ES2 gl, JOGLPackRectFont font, String text, long tm) {

        GLArrayDataServer textArray = GLArrayDataServer.createGLSLInterleaved(4, GL.GL_FLOAT, false, 16 * 4, GL.GL_STATIC_DRAW);

        textArray.addGLSLSubArray("a_position", 2, GL.GL_ARRAY_BUFFER);
        textArray.addGLSLSubArray("a_texCoord", 2, GL.GL_ARRAY_BUFFER);
        textArray.enableBuffer(gl, false);

        render(gl, textArray, font, text, 0, 0, tm);

        return textArray;

    }


    /**
     * Client-side arrays for text whose pen starts at the origin.
     */
    public TextRenderBuffer renderClient(GL2ES2 gl, JOGLPackRectFont font, String text, long tm) {
        return render(gl, font, text, 0, 0, tm);
    }


    /**
     * Builds client arrays for text with the pen starting at x, y. Missing glyphs are added first;
     * then each printable character gives a quad from its rect size and atlas position, and the
     * pen moves right by the glyph's advance. Spaces advance without a quad; control characters
     * neither draw nor advance.
     */
    public TextRenderBuffer render(GL gl, JOGLPackRectFont font, String text, int x, int y, long tm) {

        GLArrayDataClient vertex = GLArrayDataClient.createGLSL("a_position", 2, GL.GL_FLOAT, false, text.length() * 4);
        GLArrayDataClient uv = GLArrayDataClient.createGLSL("a_texCoord", 2, GL.GL_FLOAT, false, text.length() * 4);


        vertex.setName("a_position");
        uv.setName("a_texCoord");

        // Six indices per character, room for two triangles each, though spaces use none.
        ShortBuffer indices = ShortBuffer.allocate(text.length() * 6);

        int idx = 0;

        int x1 = x;
        int y1 = y;

        int x2 = x;
        int y2 = y;

        // Must run before the texture size and rects are read, since adding may resize the atlas
        // or move rects.
        addMissingGlyphs(gl, font, text, tm);

        // Atlas size in pixels; dividing pixel positions by it gives 0–1 texture coordinates.
        float w = getBackingStore().texture.getWidth();
        float h = getBackingStore().texture.getHeight();

        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < ' ') {
                continue;
            }

            GrayChar glyph = font.get(c);

            Rect r = charToRect.get(glyph);

            if (glyph == null || r == null) {
                log.error("Unknown glyph that's not possible");
            }


            // The quad spans x..x+w and y..y+h, with y1 staying at the start y for every glyph.
            // For example, a 10×12 rect at atlas (20, 40) in a 256×256 texture with the pen at 0
            // gives x 0..10, y 0..12, u 0.078125..0.1171875 and v 0.15625..0.203125.
            x1 = x;
            x2 = x + r.w();


            y2 = y + r.h();


            float tx1 = r.x() / w;
            float ty1 = r.y() / h;

            float tx2 = (r.x() + r.w()) / w;
            float ty2 = (r.y() + r.h()) / h;

            if (c == ' ') {
            } else {
                // Build a quad using 4 unique vertices
                vertex.putf(x1);
                vertex.putf(y2);

                uv.putf(tx1);
                uv.putf(ty2);

                vertex.putf(x1);
                vertex.putf(y1);
                uv.putf(tx1);
                uv.putf(ty1);

                vertex.putf(x2);
                vertex.putf(y2);
                uv.putf(tx2);
                uv.putf(ty2);

                vertex.putf(x2);
                vertex.putf(y1);
                uv.putf(tx2);
                uv.putf(ty1);

                // Two triangles over the four vertices just written, (0,1,2) and (3,2,1), offset
                // by idx, which grows by four for each drawn glyph.
                indices.put((short) (idx + 0));
                indices.put((short) (idx + 1));
                indices.put((short) (idx + 2));
                indices.put((short) (idx + 3));
                indices.put((short) (idx + 2));
                indices.put((short) (idx + 1));

                idx += 4;
            }

            // The advance, not the rect width, sets the spacing between glyphs.
            x += glyph.advance;


        }
        // Sealing finishes writing so the arrays can be read for drawing; update then pushes any
        // pending GLES texture change.
        vertex.seal(true);
        uv.seal(true);
        update(gl);

        return new TextRenderBuffer(vertex, uv, indices);

    }

    /**
     * The first pass of the render methods: adds every glyph of text missing from the atlas,
     * and stamps each one now, so a later add in this pass does not sweep it as unused. A pass
     * that added glyphs is run once more, since an add into a full atlas clears it, dropping the
     * glyphs placed before; the emptied atlas then takes them again.
     */
    private void addMissingGlyphs(GL gl, JOGLPackRectFont font, String text, long tm) {
        boolean added = true;
        for (int pass = 0; added && pass < 2; pass++) {
            added = false;
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c < ' ') {
                    continue;
                }

                GrayChar glyph = font.get(c);

                Rect r = charToRect.get(glyph);

                if (glyph == null || r == null) {
                    r = add(gl, font, c);
                    glyph = (GrayChar) r.getUserData();
                    added = true;
                }

                if (r.getUserData() != null) {
                    GrayChar data = (GrayChar) r.getUserData();
                    if (data != null) {
                        data.lastRender = tm;
                    }
                }
            }
        }
    }

    /**
     * Two passes, as render: every missing glyph is added first, since adding can grow the atlas
     * or move its rects; coordinates are read in the second pass.
     */
    public TextRenderQuadList renderAsQuads(GL gl, JOGLPackRectFont font, String text, long tm) {

        // Buffers are sized for every character, including spaces and control characters that
        // produce no quad; size records only drawn quads.
        TextRenderQuadList q = new TextRenderQuadList(text, this, text.length());

        addMissingGlyphs(gl, font, text, tm);

        int x = 0;
        int y = 0;

        int x1 = 0;
        int y1 = 0;

        int x2 = 0;
        int y2 = 0;

        int size = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < ' ') {
                continue;
            }

            // Read inside the loop, so the size is current after any add below.
            float w = getBackingStore().texture.getWidth();
            float h = getBackingStore().texture.getHeight();

            GrayChar glyph = font.get(c);

            Rect r = charToRect.get(glyph);

            // Fallback add for a glyph still missing after addMissingGlyphs.
            if (glyph == null || r == null) {
                r = add(gl, font, c);
                glyph = (GrayChar) r.getUserData();
            }

            if (r.getUserData() != null) {
                GrayChar data = (GrayChar) r.getUserData();
                if (data != null) {
                    data.lastRender = tm;
                }
            }

            x1 = x;
            x2 = x + r.w();


            y2 = y + r.h();


            float tx1 = r.x() / w;
            float ty1 = r.y() / h;

            float tx2 = (r.x() + r.w()) / w;
            float ty2 = (r.y() + r.h()) / h;

            // For example, "a b" gives size 2 and eight vertices; the space only advances the pen.
            if (c != ' ') {
                size++;
                q.put((short) x1, (short) y2, tx1, ty2);
                q.put((short) x1, (short) y1, tx1, ty1);
                q.put((short) x2, (short) y2, tx2, ty2);
                q.put((short) x2, (short) y1, tx2, ty1);
            }

            x += glyph.advance;
        }

        // Flipping readies both buffers for reading; update pushes any pending GLES texture
        // change.
        q.setSize(size);
        q.flip();
        update(gl);

        return q;
    }


    /**
     * Refills an existing server array: it is unsealed and rewound so writing starts at the
     * beginning. Each drawn glyph then adds six vertices of four floats, since no index buffer is
     * used.
     */
    public GLArrayDataServer render(GL gl, GLArrayDataServer array, JOGLPackRectFont font, String text, int x, int y, long tm) {

        array.seal(gl, false);
        array.rewind();

        int x1 = x;
        int y1 = y;

        int x2 = x;
        int y2 = y;

        addMissingGlyphs(gl, font, text, tm);

        float w = getBackingStore().texture.getWidth();
        float h = getBackingStore().texture.getHeight();

        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < ' ') {
                continue;
            }

            GrayChar glyph = font.get(c);

            Rect r = charToRect.get(glyph);

            if (glyph == null || r == null) {
                r = add(gl, font, c);
                glyph = (GrayChar) r.getUserData();
            }

            if (r.getUserData() != null) {
                GrayChar data = (GrayChar) r.getUserData();
                if (data != null) {
                    data.lastRender = tm;
                }
            }

            x1 = x;
            x2 = x + r.w();


            y2 = y + r.h();


            float tx1 = r.x() / w;
            float ty1 = r.y() / h;

            float tx2 = (r.x() + r.w()) / w;
            float ty2 = (r.y() + r.h()) / h;

            if (c == ' ') {
            } else {
                // Build a quad from two triangles (6 vertices)
                array.putf(x1);
                array.putf(y2);
                array.putf(tx1);
                array.putf(ty2);

                array.putf(x1);
                array.putf(y1);
                array.putf(tx1);
                array.putf(ty1);

                array.putf(x2);
                array.putf(y2);
                array.putf(tx2);
                array.putf(ty2);

                // The second triangle starts again at the x2, y2 corner, so the shared corners are
                // written twice.
                array.putf(x2);
                array.putf(y2);
                array.putf(tx2);
                array.putf(ty2);

                array.putf(x1);
                array.putf(y1);
                array.putf(tx1);
                array.putf(ty1);

                array.putf(x2);
                array.putf(y1);
                array.putf(tx2);
                array.putf(ty1);

            }

            x += glyph.advance;


        }
        // Sealing with true ends writing so the array can be used for drawing.
        array.seal(gl, true);
        update(gl);

        return array;

    }

    /**
     * Runs from reclaimSpace, and from Manager.preExpand on the first failed attempt. Dead rects
     * are gathered during the visit and removed only after it, so the packer's rects are not
     * changed while they are being walked.
     */
    private void clearUnusedEntries(GL gl) {
        final long now = System.currentTimeMillis();
        List<Rect> deadRects = Lists.newArrayList();
        packer.visit(new RectVisitor() {
            public void visit(Rect rect) {
                // remove all glyphs that have not been rendered within the last age ms.
                long age = 5000;

                GrayChar data = (GrayChar) rect.getUserData();
                // For example, a glyph last stamped at 1000 ms is dead at any now above 6000 ms.
                if (now - data.lastRender > age) {
                    deadRects.add(rect);
                }
            }
        });

        for (Rect r : deadRects) {
            packer.remove(r);
            // Dropping the map entry and nulling the user data makes the next render re-add the
            // glyph.
            charToRect.remove(r.getUserData());
            r.setUserData(null);
        }


        if (deadRects.size() > 0) {
            log.debug("found dead rects " + deadRects.size());
            // Cached arrays may point at freed atlas space, so all of them are dropped.
            invalidateCaches(gl);
        }

        // See whether we should compact the backing store due to fragmentation
        float frag = packer.verticalFragmentationRatio();

        // Compaction follows only an eviction that left the ratio above 0.7; it moves rects, which
        // Manager handles through move and endMovement.
        if ((!deadRects.isEmpty()) && frag > MAX_VERTICAL_FRAGMENTATION) {
            // This may shuffle things around in the backing store
            if (log.isDebugEnabled()) {
                log.debug("Compacting TextRenderer backing store due to vertical fragmentation " + frag);
            }
            packer.compact();
        }


    }

    /**
     * Returns the texture holder currently backing the rectangle packer.
     */
    TextureHolder getBackingStore() {
        return (TextureHolder) packer.getBackingStore();
    }

    /**
     * Size of the current atlas texture in pixels.
     */
    public int getBackingStoreWidth() {
        return getBackingStore().
                texture.
                getWidth();
    }

    public int getBackingStoreHeight() {
        return getBackingStore()
                .texture
                .getHeight();
    }


    /**
     * Manager for RectanglePacker; allocates, moves and deletes the backing
     * Texture.
     */
    public class Manager implements BackingStoreManager {
        /**
         * Called when a rect cannot be placed even at the maximum size. Everything is evicted, and
         * returning true asks the packer to retry in the emptied atlas. Every glyph must then be
         * added again, which the second pass of addMissingGlyphs does.
         */
        public boolean additionFailed(Rect rect, int failedAttempts) {
            // Start over with an empty packer and empty caches
            log.debug("ADDITION FAILED!!!!");
            packer.clear();
            charToRect.clear();
            invalidateCaches(getCurrentGL());
            return true;
        }

        /**
         * Creates a zero-filled w×h luminance image at one byte per pixel, and a texture from it;
         * 256×256 gives a 65,536-byte array.
         */
        public Object allocateBackingStore(int w, int h) {
            GL gl = getCurrentGL();

            log.debug("CREATE BACKING STORE {}x{}", w, h);
            preRender(gl);

            TextureHolder holder = new TextureHolder();
            holder.data = new TextureData(
                    gl.getGLProfile(),
                    GL.GL_LUMINANCE, w, h,
                    0,
                    GL.GL_LUMINANCE,
                    GL.GL_UNSIGNED_BYTE, false, false, false, ByteBuffer.wrap(new byte[w * h]), null);


            // The upload row length is set only on desktop GL; the holder keeps w for move either
            // way.
            if (!gl.isGLES()) {
                holder.data.setRowLength(w);
            }
            holder.rowLength = w;
            holder.texture = new Texture(gl, holder.data);
            postRender(gl);
            return holder;
        }

        /**
         * Frees the texture and pixels of a store the packer no longer uses, and drops cached
         * arrays that point into it.
         */
        public void deleteBackingStore(Object o) {
            GL gl = getCurrentGL();

            log.debug("DELETE BACKING STORE");

            preRender(gl);
            TextureHolder holder = (TextureHolder) o;
            holder.texture.destroy(gl);
            holder.data.destroy();
            invalidateCaches(gl);
            postRender(gl);
        }

        public void beginMovement(Object oldBackingStore, Object newBackingStore) {
        }

        /**
         * After move has copied rects into the new store's pixels, the whole image is uploaded
         * once, and cached arrays are dropped because glyph positions changed.
         */
        public void endMovement(Object oldBackingStore, Object newBackingStore) {
            GL gl = getCurrentGL();


            preRender(gl);
            log.debug("TEXTURE UPDATE!!!!");
            TextureHolder holder = (TextureHolder) newBackingStore;

            holder.texture.updateSubImage(gl, holder.data, 0, 0, 0, 0, 0, holder.texture.getWidth(), holder.texture.getHeight());
            invalidateCaches(gl);
            postRender(gl);
        }

        /**
         * Copies a rect's pixels row by row, each row starting at (y + row) × rowLength + x. For
         * example, a 4-wide rect at (5, 3) in a 64-wide store starts row 0 at byte 197 and copies
         * 4 bytes. Only the CPU copies change; endMovement uploads them.
         */
        public void move(Object oldBackingStore,
                         Rect oldLocation,
                         Object newBackingStore,
                         Rect newLocation) {
            TextureHolder oldHolder = (TextureHolder) oldBackingStore;
            TextureHolder newHolder = (TextureHolder) newBackingStore;

            log.debug("TEXTURE MOVE!!!!");


            ByteBuffer oldB = (ByteBuffer) oldHolder.data.getBuffer();
            byte[] oldbytes = oldB.array();

            ByteBuffer newB = (ByteBuffer) newHolder.data.getBuffer();
            byte[] newbytes = newB.array();

            for (int y = 0; y < oldLocation.h(); y++) {
                System.arraycopy(oldbytes, (y + oldLocation.y()) * oldHolder.rowLength + oldLocation.x(),
                        newbytes, (y + newLocation.y()) * newHolder.rowLength + newLocation.x(),
                        oldLocation.w());
            }
        }

        /**
         * The first attempt evicts stale glyphs and asks the packer to retry; later attempts
         * return false, so the packer expands the atlas instead.
         */
        public boolean preExpand(Rect cause, int attemptNumber) {
            if (attemptNumber == 0) {
                // Try clearing out unused glyphs before trying to expand
                GL gl = getCurrentGL();

                clearUnusedEntries(gl);
                return true;
            }

            return false;
        }

        /**
         * The GL context current on the calling thread, which every callback here uses.
         */
        public GL getCurrentGL() {
            return GLU.getCurrentGL();
        }

        /**
         * Lets the packer compact and move rects, which move reports.
         */
        public boolean canCompact() {
            return true;
        }


    }

    /**
     * Drops every cached array for all fonts. Client buffers are destroyed with gl, while quad
     * lists are only dropped. The owner, when set, flushes in-flight renderings before the quad
     * lists go.
     */
    public void invalidateCaches(GL gl) {
        log.debug("Evicting gl arrays...");

        for (Map<String, TextRenderBuffer> m : cache.values()) {
            for (TextRenderBuffer b : m.values()) {
                b.destroy(gl);
            }
        }
        cache.clear();
        if (owner != null)
            owner.flushInFlightRenderings();
        cacheQuads.clear();
    }

    /**
     * Atlas rect of a packed glyph, or null if it is not in the atlas.
     */
    public Rect getBackingRect(GrayChar g) {
        return charToRect.get(g);
    }

    public JOGLGraphicContext getOwner() {
        return owner;
    }

    public void setOwner(JOGLGraphicContext owner) {
        this.owner = owner;
    }

}
