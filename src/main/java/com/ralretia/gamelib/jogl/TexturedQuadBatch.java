/*
 * Batches textured quads into client-side vertex arrays and draws each run of quads that share a
 * texture with one indexed glDrawElements call. Callers add quads through quad. A texture change
 * through bind or externalBind first flushes the pending quads, so they draw with the texture that
 * was current when they were added. A flush seals the nested VBOSet, which enables the position
 * and texture-coordinate shader attributes through the ShaderState, then draws, disables them and
 * replaces the set with a fresh one. VBOSet keeps positions and texture coordinates in two slices
 * of one direct byte buffer, plus a separate index buffer. It grows them while unsealed and
 * refuses writes once sealed.
 */
package com.ralretia.gamelib.jogl;

import com.jogamp.common.nio.Buffers;
import com.jogamp.common.os.Platform;
import com.jogamp.opengl.util.GLArrayDataWrapper;
import com.jogamp.opengl.util.GLBuffers;
import com.jogamp.opengl.util.glsl.ShaderState;
import com.jogamp.opengl.util.texture.TextureCoords;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

import javax.media.opengl.GL;
import javax.media.opengl.GL2ES2;
import javax.media.opengl.GLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TexturedQuadBatch
{
	private static final Logger log = LoggerFactory.getLogger(TexturedQuadBatch.class);

    private VBOSet vboSet;
	/**
	 * Starts at -1, so the first bind or externalBind call flushes and records the id unless that
	 * id is also -1.
	 */
	private int boundId = -1;
	
	

	private final GLStatistics stats;

	/**
	 * Sizes the set for quads*4 vertices, with two float components each for position and texture
	 * coordinate; a batch that goes past this grows the buffers while they are being filled.
	 */
	public TexturedQuadBatch(int quads, GLStatistics stats, ShaderState st)
	{
		this.stats = stats;
		// a buffer usage of 0 keeps the data in client memory (no VBO)
		vboSet = new VBOSet(quads *4 , 2 , GL.GL_FLOAT , 2, GL.GL_FLOAT , true , 0 , st);

	}
	/**
	 * The flush has to come before pixmap.bind: the pending quads belong to the previous texture,
	 * and binding first would draw them with the new one.
	 */
	public void bind(GL gl  , JOGLPixmap pixmap )
	{
		if(pixmap.getTextureID() != boundId)
		{
			stats.incTextureChange();
			flush(gl);

			pixmap.bind(gl);
			boundId = pixmap.getTextureID();
		}
	}

	/**
	 * For a texture bound outside this class: it flushes the pending quads under the old id and
	 * records tid, so a later bind with the same id skips the flush; it binds nothing itself.
	 */
	public void externalBind(GL gl, int tid)
	{
		if(tid != boundId)
		{
			stats.incTextureChange();
			flush(gl);
			boundId = tid;
		}
	}

	public void quad(int x, int y, int w, int h, TextureCoords c)
	{
		vboSet.quad(x,y,w,h,c);
	}

	public void quad(int x, int y, int w, int h, float u0, float v0, float u1, float v1)
	{
		vboSet.quad(x, y, w, h, u0, v0, u1, v1);
	}

	/**
	 * Every call is counted, but only a non-empty set is sealed, drawn and replaced; with nothing
	 * queued there is no GL call.
	 */
	public void flush(GL gl)
	{
		stats.incBatchFlush();
		if(!vboSet.empty())
		{
			stats.incDrawingBatchFlush();
			stats.incBatchLength(vboSet.size());
			vboSet.seal(gl, true);

			vboSet.draw(gl, true);			 

			stats.incDraw();
			
			// The drawn set is replaced rather than reset, so the next batch starts again at
			// initialElementCount capacity and growth made during this batch is not kept.
			vboSet = vboSet.regenerate(gl);			
									
		}
	}
	
	


	/**
	 * Holds one batch of vertices: positions sit at the start of buffer and texture coordinates
	 * follow at tOffset, each reached through a typed slice, while indices holds six shorts per
	 * quad. Writes are allowed only while unsealed; sealing rewinds the arrays so that drawing
	 * reads from position zero.
	 */
	protected static class VBOSet {
		private final int glBufferUsage;
		private final int initialElementCount;
		private final boolean useVBO;
		private int resizeElementCount;
		private ByteBuffer buffer;
		private int vboName;
		/**
		 * Type codes passed to fitElementInBuffer, growBuffer and countAndPadding; any other value
		 * throws InternalError.
		 */
		private static final int VERTEX = 0;
		private static final int TEXTCOORD = 3;

		/**
		 * Capacities in elements; vElems and tElems count the elements written, so vCount-vElems
		 * is the free room.
		 */
		private int vCount; 
		private int tCount;

		private int vOffset; 
		private int tOffset; 

		private int vElems; 
		private int tElems; 

		private final int vComps; 
		private final int tComps; 

		private final int vCompsBytes; 
		private final int tCompsBytes; 

		private final int vDataType;
		private final int tDataType;

		private final boolean vDataTypeSigned;
		private final boolean tDataTypeSigned;

		/**
		 * Used by writeBuffer as the threshold for switching from a full upload to sub-data
		 * updates.
		 */
		private final int pageSize;


		private Buffer vertexArray;
		private Buffer textCoordArray;

		private ShortBuffer indices;



		private GLArrayDataWrapper vArrayData;
		private GLArrayDataWrapper tArrayData;

		private ShaderState st;

		private boolean sealed;
		private boolean sealedGL;
		private boolean useGLSL;
		private boolean bufferEnabled;
		private boolean bufferWritten;
		private boolean bufferWrittenOnce;



		protected VBOSet(
				int initialElementCount,
				int vComps, int vDataType,
				int tComps, int tDataType,
				boolean useGLSL,
				int glBufferUsage,
				ShaderState st
				)
		{
			this.glBufferUsage = glBufferUsage;

			this.initialElementCount = initialElementCount;
			this.resizeElementCount = initialElementCount;

			this.vDataType = vDataType;
			this.vDataTypeSigned = GLBuffers.isSignedGLType(vDataType);
			this.vComps = vComps;
			this.vCompsBytes = vComps * GLBuffers.sizeOfGLType(vDataType);

			this.tDataType = tDataType;
			this.tDataTypeSigned = GLBuffers.isSignedGLType(tDataType);
			this.tComps = tComps;
			this.tCompsBytes = tComps * GLBuffers.sizeOfGLType(tDataType);

			this.useGLSL = useGLSL;
			this.useVBO = 0 != glBufferUsage;
			this.vboName = 0;
			this.st = st;

			vCount = 0;
			tCount = 0;

			vElems = 0;
			tElems = 0;

			pageSize = Platform.getMachineDescription().pageSizeInBytes();






			// This heap buffer is replaced by a direct one of vCount*4 shorts inside
			// reallocateBuffer on the next line.
			indices = ShortBuffer.allocate(initialElementCount * 4 ) ;

			reallocateBuffer(initialElementCount);
			rewind();

			sealed = false; 
			sealedGL = false; 
			bufferEnabled = false; 
			bufferWritten = false; 
			bufferWrittenOnce = false; 		
		}	

		public int size() { return vElems; }

		public boolean empty() { return vElems == 0; }

		/**
		 * Vertices go in the order (x,y), (x+w,y), (x,y+h), (x+w,y+h), and the six indices form
		 * the triangles (0,1,2) and (3,2,1) relative to the first one; for the second quad idx is
		 * 4, giving 4,5,6,7,6,5. Indices are stored as 16-bit values that draw reads as unsigned,
		 * so vertex numbers above 65535 wrap.
		 */
		public void quad(int x, int y, int w, int h, TextureCoords c)
		{
			putVertex(x, y);
			putVertex(x+w, y);
			putVertex(x, y+h);
			putVertex(x+w, y+h);

			putTexCoords(c.left(), c.top());
			putTexCoords(c.right(), c.top());
			putTexCoords(c.left(), c.bottom());
			putTexCoords(c.right(), c.bottom());

			// index of the first of the four vertices just added
			int idx = vElems - 4;
			indices.put((short)(idx +0));
			indices.put((short)(idx +1));
			indices.put((short)(idx +2));
			indices.put((short)(idx +3));
			indices.put((short)(idx +2));
			indices.put((short)(idx +1));

		}

		/**
		 * Same layout as the TextureCoords variant, with (u0,v0) at the first corner and (u1,v1)
		 * at the opposite one.
		 */
		public void quad(int x, int y, int w, int h, float u0, float v0, float u1, float v1)
		{
			putVertex(x, y);
			putVertex(x+w, y);
			putVertex(x, y+h);
			putVertex(x+w, y+h);

			putTexCoords(u0, v0);
			putTexCoords(u1, v0);
			putTexCoords(u0, v1);
			putTexCoords(u1, v1);

			// index of the first of the four vertices just added
			int idx = vElems - 4;
			indices.put((short)(idx +0));
			indices.put((short)(idx +1));
			indices.put((short)(idx +2));
			indices.put((short)(idx +3));
			indices.put((short)(idx +2));
			indices.put((short)(idx +1));
		}

		/**
		 * The number of <i>element</i>s to grow a GLSL buffer, while growing.<br>
		 * An <i>element</i> is the complete size of a vertex-color-tex-normal set-tuple.<br>
		 * Default grow value is the initialElementCount.<br>
		 */
		protected int getResizeElementCount() { return resizeElementCount; }
		protected void setResizeElementCount(int v) { resizeElementCount=v; }


		protected boolean getUseVBO() { return useVBO; }

		/**
		 * Builds an empty set from the same constructor arguments; neither vboName nor a changed
		 * resizeElementCount carries over.
		 */
		protected final VBOSet regenerate(GL gl) {
			return new VBOSet(
					initialElementCount, 
					vComps, vDataType, 
					tComps, tDataType,
					useGLSL, glBufferUsage, st);
		}

		/**
		 * checkSeal(true) requires a sealed set and checkSeal(false) an unsealed one; a mismatch
		 * throws a GLException that includes toString.
		 */
		protected void checkSeal(boolean test) throws GLException{
			if( sealed != test ) {
				if(test) {
					throw new GLException("Not Sealed yet, seal first:\n\t"+this);
				} else {
					throw new GLException("Already Sealed, can't modify VBO after glEnd():\n\t"+this);
				}
			}
		}

		/**
		 * When seal has already enabled the attributes, as in flush, enableBuffer returns at once.
		 * The index count is vElems/4*6: three quads give 12 vertices and 18 indices, read from
		 * the indices position that seal(true) rewound to zero.
		 */
		protected void draw(GL gl, boolean disableBufferAfterDraw)
		{
			enableBuffer(gl, true);

			if ( null != buffer && vElems > 0 ) {
				if ( null == indices ) {
					gl.glDrawArrays(GL.GL_TRIANGLES, 0, vElems);
				} else {

				// six indices per quad of four vertices
				gl.glDrawElements(GL.GL_TRIANGLES, vElems / 4 * 6 , GL.GL_UNSIGNED_SHORT, indices);
				}
			}
			if(disableBufferAfterDraw) {
				enableBuffer(gl, false);
			}			
		}
		
		public void rewind()
		{
			if(null != vertexArray) vertexArray.rewind();
			if(null != textCoordArray) textCoordArray.rewind();

			if(null != indices) indices.rewind();
		}

		/**
		 * Leaves the set with no buffers at all; vboName is kept.
		 */
		public void destroy(GL gl)
		{
			reset(gl);
			vCount = 0;
			tCount = 0;
			vertexArray = null;
			textCoordArray = null;
			vArrayData = null;
			tArrayData = null;
			indices = null;
			buffer = null;
		}

		public void reset(GL gl)
		{
			enableBuffer(gl, false);
			reset();

		}

		/**
		 * bufferWrittenOnce survives this, so the next upload to an existing VBO may still use
		 * glBufferSubData.
		 */
		public void reset()
		{
			if(this.buffer != null) {
				this.buffer.clear();
			}
			rewind();

			sealed = false; 
			sealedGL = false; 
			bufferEnabled = false; 
			bufferWritten = false; 
			vElems = 0;
			tElems = 0;
		}

		/**
		 * Changes the flag first, then does the GL part only if the GL state differs. With a
		 * nonzero buffer usage, sealing generates a buffer name once and hands it to both array
		 * wrappers before the attributes are enabled.
		 */
		public void seal(GL glObj, boolean seal)
		{
			seal(seal);
			if( sealedGL == seal ) {
				return;
			}

			sealedGL = seal;

			GL gl = glObj.getGL(); 
			if(seal) {
				if(useVBO) {
					if( 0 == vboName ) {
						int[] tmp = new int[1];
						gl.glGenBuffers(1, tmp, 0);
						vboName = tmp[0];
					}
					if( null != vArrayData ) {
						vArrayData.setVBOName(vboName);
					}
					if( null != tArrayData ) {
						tArrayData.setVBOName(vboName);
					}				
				}
				enableBuffer(gl, true);
			} else {
				enableBuffer(gl, false);
			}			
		}


		/**
		 * Sealing clears bufferWritten, so the next enable uploads again, and rewinds the arrays
		 * for reading.
		 */
		public void seal(boolean seal)
		{
			if( sealed == seal ) {
				return;
			}

			sealed = seal;
			if(seal) {
				bufferWritten = false;
				rewind();
			}
		}


		/**
		 * Does nothing when the state is unchanged or no vertex has been written, so an empty set
		 * never reaches checkSeal.
		 */
		public void enableBuffer(GL gl, boolean enable)
		{
			if ( bufferEnabled == enable || vElems <= 0 ) {
				return;
			}
			if(enable) checkSeal(true); // only can enable a sealed state

			bufferEnabled = enable;

			enableBufferGLSL(gl, enable);

		}

		/**
		 * Reached only with a VBO. When the buffer was uploaded before and its unused tail is
		 * larger than a page, only the written vertex and texture bytes are sent, at their
		 * offsets; otherwise the whole buffer is sent. With 4096-byte pages, a limit of 65536 and
		 * 1024 bytes written gives a delta of 64512, so glBufferSubData is used.
		 */
		private final void writeBuffer(GL gl)
		{
			int vBytes = vElems * vCompsBytes;
			int tBytes = tElems * tCompsBytes;
			int delta = buffer.limit() - ( vBytes + tBytes );

			if ( bufferWrittenOnce  && delta > pageSize ) {
				// sub data replacement:
				if(0 < vBytes) gl.glBufferSubData(GL.GL_ARRAY_BUFFER, vOffset, vBytes, vertexArray);
				if(0 < tBytes) gl.glBufferSubData(GL.GL_ARRAY_BUFFER, tOffset, tBytes, textCoordArray);
			} else {
				// full buffer replacement
				gl.glBufferData(GL.GL_ARRAY_BUFFER, buffer.limit(), buffer, glBufferUsage);
				bufferWrittenOnce = true;
			}			
		}

		/**
		 * Attribute pointers are set while the VBO is bound, so the offsets held by the wrappers
		 * refer to it; unbinding afterwards leaves those pointers in place.
		 */
		public void enableBufferGLSL(GL gl, boolean enable)
		{
			GL2ES2 glsl = gl.getGL2ES2();

			final boolean useV = vComps > 0 && vElems > 0;
			final boolean useT = tComps > 0 && tElems > 0;

			if(enable) {
				if(useVBO) {
					if(0 == vboName) {
						throw new InternalError("Using VBO but no vboName");
					}
					glsl.glBindBuffer(GL.GL_ARRAY_BUFFER, vboName);

					if( !bufferWritten ) {
						writeBuffer(gl);
					}
				}
				bufferWritten = true;
			}

			if (useV) {
				if(enable) {
					st.enableVertexAttribArray(glsl, vArrayData);			
					st.vertexAttribPointer(glsl, vArrayData);			
				} else {
					st.disableVertexAttribArray(glsl, vArrayData);
				}
			}

			if (useT) {
				if(enable) {
					st.enableVertexAttribArray(glsl, tArrayData);						
					st.vertexAttribPointer(glsl, tArrayData);						
				} else {
					st.disableVertexAttribArray(glsl, tArrayData);
				}
			}

			if(enable && useVBO) {
				glsl.glBindBuffer(GL.GL_ARRAY_BUFFER, 0);
			}
		}

		@Override
		public String toString()
		{
			return "VBOSet[" + 
					"use/count " + getElemUseCountStr() +
					", sealed " + sealed +
					", sealedGL " + sealedGL +
					", bufferEnabled " + bufferEnabled +
					", bufferWritten " + bufferWritten +
					" (once " + bufferWrittenOnce + ")" +
					", useVBO " + useVBO + 
					", vboName "+vboName+
					",\n\t"+vArrayData+
					",\n\t"+tArrayData+
					"]";
		}

		protected String getElemUseCountStr() {
			return "[v " + vElems+"/"+vCount+", t " + tElems+"/"+tCount+"]";
		}


		/**
		 * Checks whether there is room for exactly one more element of the given type.
		 */
		protected boolean fitElementInBuffer(int type)
		{
			int addElems = 1;
			switch ( type )
			{
			case VERTEX:
				return vCount-vElems >= addElems;
			case TEXTCOORD:
				return tCount-tElems >= addElems;
			default:
				throw new InternalError("XXX");
			}
		}

		/**
		 * Raises both capacities so each has addElems free elements, or returns false when both
		 * already do. From the constructor the counts start at 0: 4 elements with 8-byte position
		 * and texture tuples give a 64-byte buffer with texture data at offset 32. The new buffers
		 * replace the old ones without copying; growBuffer does the copy.
		 */
		protected boolean reallocateBuffer(
				int addElems /* add counter of elements */) {
			int vAdd = addElems - (vCount-vElems);
			int tAdd = addElems - (tCount-tElems);

			if( 0 >= vAdd && 0 >= tAdd ) {
				return false;
			}

			vCount += vAdd;
			tCount += tAdd;

			int vBytes = vCount * vCompsBytes;
			int tBytes = tCount * tCompsBytes;
			indices = Buffers.newDirectShortBuffer(vCount* 4);
			buffer  = Buffers.newDirectByteBuffer(vBytes + tBytes );

			vOffset = 0;
			if(vBytes>0) {
				vertexArray     = GLBuffers.sliceGLBuffer(buffer, vOffset, vBytes, vDataType);
			} else {
				vertexArray     = null;
			}

			tOffset = vOffset + vBytes;
			if(tBytes>0) {
				textCoordArray     = GLBuffers.sliceGLBuffer(buffer, tOffset, tBytes, tDataType);
			} else {
				textCoordArray     = null;
			}

			int vtnOffset = tOffset + tBytes;

			// Setting the position to the end and then flipping leaves the limit at the total size
			// and the position at 0, which is what writeBuffer uploads in full.
			buffer.position(vtnOffset);
			buffer.flip();

			if( vComps > 0 ) {
				vArrayData = GLArrayDataWrapper.createGLSL(
						"a_position", vComps, vDataType, 
						GLBuffers.isGLTypeFixedPoint(vDataType) /* normalized */, 0 /* stride */,
						vertexArray, 0 /* component_count */, vOffset,
						GL.GL_STATIC_DRAW, GL.GL_ARRAY_BUFFER);
			} else {
				vArrayData = null;
			}
			if( tComps > 0 ) {
				tArrayData = GLArrayDataWrapper.createGLSL(
						"a_texCoord", tComps, tDataType, 
						GLBuffers.isGLTypeFixedPoint(tDataType) /* normalized */, 0 /* stride */,
						textCoordArray, 0 /* component_count */, tOffset,
						GL.GL_STATIC_DRAW, GL.GL_ARRAY_BUFFER);
			} else {
				tArrayData = null;
			}

			bufferWrittenOnce = false; // reset 'buffer written once' mechanism

			return true;
		}

		/**
		 * Returns false when there is no buffer, the set is sealed, or room remains. Otherwise it
		 * adds resizeElementCount free elements: a full set at vCount 8 with a resize of 8 becomes
		 * vCount 16. The old arrays are flipped so only their written part is copied, and new
		 * writes continue after the copied data.
		 */
		protected final boolean growBuffer(
				int type /* type of non fitting element */ ) {
			if (null == buffer) {
				return false;
			}
			if( sealed ) {
				return false;
			}
			if( fitElementInBuffer ( type ) ) {
				return false;
			}

			// copy old buffer if exist
			Buffer _vertexArray     = vertexArray;
			Buffer _textCoordArray     = textCoordArray;
			Buffer _indices      = indices;

			if( reallocateBuffer ( resizeElementCount ) ) {
				if (null != _vertexArray) {
					_vertexArray.flip();
					Buffers.put(vertexArray, _vertexArray);
				}
				if (null != _textCoordArray) {
					_textCoordArray.flip();
					Buffers.put(textCoordArray, _textCoordArray);
				}
				if (null != _indices) {
					_indices.flip();
					Buffers.put(indices, _indices);
				}
				return true;
			}
			return false;
		}

		/**
		 * Counts one element and fills the components past x and y: a 3-component vertex gets 0, a
		 * 4-component vertex gets 0 then 1 because e holds back one slot for the 1, and texture
		 * coordinates get only zeros. With the two components used here nothing is padded.
		 */
		private void countAndPadding(int type, int fill)
		{
			if( sealed ) {
				return;
			}

			Buffer dest;
			boolean dSigned;
			int e;

			// type specifics ..
			switch(type) {
			case VERTEX:
				dest=vertexArray; 
				dSigned=vDataTypeSigned; 
				e = (4==vComps)?1:0; 
				vElems++;
				break;
			case TEXTCOORD:
				dest=textCoordArray; 
				dSigned=tDataTypeSigned; 
				e = 0;
				tElems++;
				break;
			default: throw new InternalError("Invalid type "+type);
			}
			if( null == dest ) {
				return;
			}

			// padding ..
			while( fill > e ) {
				fill--;
				Buffers.putNf(dest, dSigned, 0f);
			}

			// 1 on 4th position of V only
			if(fill > 0) {
				Buffers.putNf(dest, dSigned, 1f);
			}

		}

		/**
		 * checkSeal(false) throws on a sealed set, and growBuffer makes room before the components
		 * are written.
		 */
		public void putVertex(float x, float y)
		{
			checkSeal(false);
			growBuffer(VERTEX);
			if(vComps>0) { Buffers.putNf(vertexArray, vDataTypeSigned, x); }
			if(vComps>1) { Buffers.putNf(vertexArray, vDataTypeSigned, y); }
			countAndPadding(VERTEX, vComps-2);
		}

		public void putTexCoords(float x, float y)
		{
			checkSeal(false);
			growBuffer(TEXTCOORD);
			if(tComps>0) { Buffers.putNf(textCoordArray, tDataTypeSigned, x); }
			if(tComps>1) { Buffers.putNf(textCoordArray, tDataTypeSigned, y); }
			countAndPadding(TEXTCOORD, tComps-2);
		}
	}
}
