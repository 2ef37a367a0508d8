package com.ralretia.gamelib.jogl.quads;

import com.jogamp.common.nio.Buffers;
import com.jogamp.common.util.FloatStack;
import com.jogamp.opengl.math.FloatUtil;

import java.nio.Buffer;
import java.nio.FloatBuffer;

import jogamp.opengl.ProjectFloat;

public class MatrixStack {

	/**
	 * Floats 0-15 hold the identity and 16-31 the modelview. The rest is scratch space sized for
	 * ProjectFloat.
	 */
	protected final float matrixBufferArray[] = new float[2*16 + ProjectFloat.getRequiredFloatBufferSize()];
	protected Buffer matrixBuffer;
	protected FloatBuffer matrixIdent = Buffers.slice2Float(matrixBuffer, matrixBufferArray, 0, 16);
	protected FloatBuffer matrixMv = Buffers.slice2Float(matrixBuffer, matrixBufferArray, 16, 16);
	protected float matrixMult[];
	protected float matrixTrans[];
	protected float matrixRot[];
	protected float matrixScale[];
	protected float[] matrixOrtho;
	protected float[] matrixFrustum;
	protected float[] vec3f;
	protected FloatStack matrixMvStack;
	private boolean updated;

	public MatrixStack() {
		FloatUtil.makeIdentityf(matrixIdent);

		vec3f = new float[3];

		matrixMult = new float[16];
		matrixTrans = new float[16];
		matrixRot = new float[16];
		matrixScale = new float[16];

		// Kept as identity so translate only has to overwrite elements 12-14.
		FloatUtil.makeIdentityf(matrixTrans, 0);
		// Starts empty and grows 256 floats, that is 16 matrices, at a time.
		matrixMvStack = new FloatStack(0, 256);

		loadIdentity();
	}
	
    /**
     * Returns the dirty flag and clears it. A second call returns false until some mutator runs.
     */
    public final boolean updated() {
    	boolean toupdate = updated;
    	updated = false;
        return toupdate;
    }

	public final void load(float[] values, int offset) {
		updated = true;
		matrixMv.put(values, offset, 16);
		// reset() returns to the slice's start, so later reads and writes begin at element 0.
		matrixMv.reset();
	}

	public final void load(FloatBuffer m) {
		updated = true;
		// The caller's position is restored so m can be loaded again.
		int spos = m.position();
		matrixMv.put(m);
		matrixMv.reset();
		m.position(spos);
	}

	////////////////
	// Matrix Stack
	////

	public final void pop() {
		// Each pop must follow a matching push. It steps back one 16-float matrix and reloads it.
		FloatStack stack = matrixMvStack;
		stack.position(stack.position() - 16);
		load(stack.buffer(), stack.position());
	}

	/**
	 * Pushes the current matrix onto the stack.
	 */
	public final void push() {
		matrixMvStack.putOnTop(matrixMv, 16);
		matrixMv.reset();
	}

	/**
	 * Sets the identity matrix in the current stack.
	 */
	public final void loadIdentity() {
		updated = true;
		matrixMv.put(matrixIdent);
		matrixMv.reset();
		matrixIdent.reset();
	}

	/**
	 * Modifies the matrix currently on top by multiplying it with the one specified.
	 */
	public final void mult(FloatBuffer m) {
		updated = true;
		// Multiplies in place, current = current × m, so m acts on vertices before the existing
		// transform.
		FloatUtil.multMatrixf(matrixMv, m, matrixMv);
	}

	/**
	 * Modifies the matrix currently on top by multiplying it with the one specified.
	 */
	public final void mult(float[] m, int m_offset) {
		updated = true;
		FloatUtil.multMatrixf(matrixMv, m, m_offset, matrixMv);
	}

	/**
	 * Modifies the matrix on top of the stack by applying a translation transformation.
	 */
	public final void translate(float x, float y, float z) {
		// Create a translation matrix and concatenate it with the current one.
		matrixTrans[12] = x;
		matrixTrans[13] = y;
		matrixTrans[14] = z;

		// matrixMv  = matrixMv *  matrixTrans
		mult(matrixTrans, 0);
	}

	public final FloatBuffer get() {
		return matrixMv;
	}
}
