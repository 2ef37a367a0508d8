/*
 * Holds one axis-aligned rectangle as four corners in short coordinates, plus their texture
 * coordinates and four identifier bytes per corner; putAll appends all three to batch buffers.
 * Corners run (x,y), (x+w,y), (x,y+h), (x+w,y+h), and texture coordinates follow the same order
 * from left/top to right/bottom. The set methods overwrite a quad in place, so a pooled instance
 * can be refilled.
 */
package com.ralretia.gamelib.jogl.quads;

import com.jogamp.opengl.util.texture.TextureCoords;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Arrays;

public class Quad implements QuadRenderable
{
    /**
     * Eight shorts: x and y for each of the four corners.
     */
    protected final short vertices[] = new short[8];
    protected final float texCoords[] = new float[8];


    /**
     * Four bytes per corner in the order transformId, textureUnit, alphaId, colorId. Ids are cast
     * to byte, so 200 is stored as -56.
     */
    protected final byte attributeData[] = new byte[16];
	private int alphaId;
	private int transformId;
	private int textureUnit;
	private int colorId;
	private int attributes;

    /**
     * Leaves texture coordinates and identifier bytes at zero.
     */
    public Quad(int x, int y, int w, int h) {
        this(x, y, w, h, null);
    }

	/**
	 * Each id is repeated for all four corners, so every vertex carries the same attributes.
	 */
	public Quad(int x, int y, int w, int h, TextureCoords c, int colorId, int textureUnit, int alphaId, int transformId) {
		this(x, y, w, h, c);
		for (int i = 0; i < 4; i++) {
			attributeData[4 * i + 0] = (byte) transformId;
			attributeData[4 * i + 1] = (byte) textureUnit;
			attributeData[4 * i + 2] = (byte) alphaId;
			attributeData[4 * i + 3] = (byte) colorId;
		}
	}

	public Quad(int x, int y, int w, int h, float u0, float v0, float u1, float v1, int colorId, int textureUnit, int alphaId, int transformId) {
		this(x, y, w, h, u0, v0, u1, v1);
		for (int i = 0; i < 4; i++) {
			attributeData[4 * i + 0] = (byte) transformId;
			attributeData[4 * i + 1] = (byte) textureUnit;
			attributeData[4 * i + 2] = (byte) alphaId;
			attributeData[4 * i + 3] = (byte) colorId;
		}
	}

    /**
     * Example: x=10, y=20, w=30, h=40 gives corners (10,20), (40,20), (10,60), (40,60). Sums past
     * 32767 wrap when cast to short. With c null the texture coordinates stay zero.
     */
    public Quad(int x, int y, int w, int h, TextureCoords c)
    {
        vertices[0] = (short)x;
        vertices[1] = (short)y;

        vertices[2] = (short)(x +w);
        vertices[3] = (short)y;

        vertices[4] = (short)x;
        vertices[5] = (short)(y+h);

        vertices[6] = (short)(x+w);
        vertices[7] = (short)(y+h);

        if (c != null) {
	        texCoords[0] = c.left();
	        texCoords[1] = c.top();

	        texCoords[2] = c.right();
	        texCoords[3] = c.top();

	        texCoords[4] = c.left();
	        texCoords[5] = c.bottom();

	        texCoords[6] = c.right();
	        texCoords[7] = c.bottom();
        }
    }

    public Quad(int x, int y, int w, int h, float left, float top, float right, float bottom)
    {
        vertices[0] = (short)x;
        vertices[1] = (short)y;

        vertices[2] = (short)(x +w);
        vertices[3] = (short)y;

        vertices[4] = (short)x;
        vertices[5] = (short)(y+h);

        vertices[6] = (short)(x+w);
        vertices[7] = (short)(y+h);

        texCoords[0] = left;
        texCoords[1] = top;

        texCoords[2] = right;
        texCoords[3] = top;

        texCoords[4] = left;
        texCoords[5] = bottom;

        texCoords[6] = right;
        texCoords[7] = bottom;
    }

	public void set(int x, int y, int w, int h, float left, float top, float right, float bottom, int colorId, int textureUnit, int alphaId, int transformId) {
        vertices[0] = (short)x;
        vertices[1] = (short)y;

        vertices[2] = (short)(x +w);
        vertices[3] = (short)y;

        vertices[4] = (short)x;
        vertices[5] = (short)(y+h);

        vertices[6] = (short)(x+w);
        vertices[7] = (short)(y+h);

        texCoords[0] = left;
        texCoords[1] = top;

        texCoords[2] = right;
        texCoords[3] = top;

        texCoords[4] = left;
        texCoords[5] = bottom;

        texCoords[6] = right;
        texCoords[7] = bottom;


        for(int i=0; i<4; i++) {
        	attributeData[4*i + 0] = (byte)transformId;
			attributeData[4*i + 1] = (byte)textureUnit;
			attributeData[4*i + 2] = (byte)alphaId;
			attributeData[4*i + 3] = (byte)colorId;
		}
	}
    /**
     * Unlike the float overload, a null c keeps the quad's previous texture coordinates.
     */
    public void set(int x, int y, int w, int h, TextureCoords c, int colorId, int textureUnit, int alphaId, int transformId) {
        vertices[0] = (short)x;
        vertices[1] = (short)y;

        vertices[2] = (short)(x +w);
        vertices[3] = (short)y;

        vertices[4] = (short)x;
        vertices[5] = (short)(y+h);

        vertices[6] = (short)(x+w);
        vertices[7] = (short)(y+h);

        if (c != null) {
	        texCoords[0] = c.left();
	        texCoords[1] = c.top();

	        texCoords[2] = c.right();
	        texCoords[3] = c.top();

	        texCoords[4] = c.left();
	        texCoords[5] = c.bottom();

	        texCoords[6] = c.right();
	        texCoords[7] = c.bottom();
        }
        for(int i=0; i<4; i++) {
        	attributeData[4*i + 0] = (byte)transformId;
			attributeData[4*i + 1] = (byte)textureUnit;
			attributeData[4*i + 2] = (byte)alphaId;
			attributeData[4*i + 3] = (byte)colorId;
		}
	}
    
    /**
     * Caches the hash after the first call; -1 marks it as not yet computed.
     */
    private int hashCode = -1;
    @Override
    public int hashCode() {
    	if(hashCode == -1) {
	    	final int prime = 31;
			hashCode = 1;
			hashCode = prime * hashCode + vertices.hashCode();
	        if(texCoords != null)
	        	hashCode = prime * hashCode + texCoords.hashCode();
    	}
		return hashCode;
    }

    /**
     * Compares corners and texture coordinates by content. Identifier bytes aren't compared, so
     * quads that differ only in their ids are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        
		if (obj == null) {
            return false;
        }
		
		if (!(obj instanceof Quad)) {
            return false;
        }
		
		Quad other = (Quad) obj;

		if (!Arrays.equals(vertices, other.vertices)) {
            return false;
        }

        if(texCoords != null && other.texCoords != null && !Arrays.equals(texCoords, other.texCoords)) {
            return false;
        }
        
		return true;
    }

	public int size() {
		return 1;
	}

	/**
	 * Appends 8 shorts, 8 floats and 16 bytes at each buffer's current position and advances them;
	 * each buffer needs that much room left.
	 */
	public void putAll(ShortBuffer vertices, FloatBuffer uv, ByteBuffer attributes) {
		vertices.put(this.vertices);
		uv.put(texCoords);
		attributes.put(attributeData);
	}
}
