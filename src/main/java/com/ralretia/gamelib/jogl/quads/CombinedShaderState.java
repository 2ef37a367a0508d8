/*
 * Compiles and links one shader program from the "batch" vertex and fragment sources, wraps it in
 * its own ShaderState, and registers the PMV matrix, two texture samplers and three array uniforms
 * backed by direct float buffers. The update methods copy tables built in FloatAccumulator objects
 * into those buffers and re-send the uniform. updateMatrix re-sends the PMV matrix only when it
 * reports a change. Each update looks up a uniform the constructor registered and throws
 * GLException if it is absent.
 */
package com.ralretia.gamelib.jogl.quads;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.util.GLArrayDataClient;
import com.jogamp.opengl.util.PMVMatrix;
import com.jogamp.opengl.util.glsl.ShaderCode;
import com.jogamp.opengl.util.glsl.ShaderProgram;
import com.jogamp.opengl.util.glsl.ShaderState;

import java.nio.FloatBuffer;

import javax.media.opengl.GL;
import javax.media.opengl.GL2ES2;
import javax.media.opengl.GLException;
import javax.media.opengl.GLUniformData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CombinedShaderState {
	private static final Logger log = LoggerFactory
			.getLogger(CombinedShaderState.class);

	private GL2ES2 gl;
	private ShaderState shaderState;

	private ShaderProgram shaderProgramCombined;

	private static final String mgl_PMVMatrix = "CC_MVPMatrix";

	/**
	 * Backs CC_colors: 8 * 4 = 32 floats, room for eight four-component colors; an accumulator
	 * holding more than 32 floats makes the copy overflow.
	 */
	private final FloatBuffer colors = Buffers.newDirectFloatBuffer(8 * 4);
	/**
	 * Backs CC_transform: 4 * 4 * 8 = 128 floats, room for eight 4x4 matrices.
	 */
	private final FloatBuffer matrix = Buffers.newDirectFloatBuffer(4 * 4 * 8);
	/**
	 * Backs CC_extraAlpha, registered with one component per element: 2 * 4 = 8 floats.
	 */
	private final FloatBuffer alpha = Buffers.newDirectFloatBuffer(2 * 4);

	private int positionLocation;
	private int texcoordLocation;
	private int transformLocation;
	private int alphaLocation;
	private int textureUnitLocation;
	private int colorLocation;
	private int attributesLocation;

	public CombinedShaderState(GL _gl, ShaderState state, PMVMatrix initial) {
		gl = _gl.getGL2ES2();

		shaderState = new ShaderState();
		shaderState.setVerbose(false);
		shaderState.attachShaderProgram(gl, loadShader(gl), true);

		// uniform returns false when the value could not be set, and here that aborts
		// construction.
		if (!shaderState.uniform(gl, new GLUniformData(mgl_PMVMatrix, 4, 4,
				initial.glGetPMvMatrixf()))) {
			throw new GLException("Error setting PMVMatrix in shader: " + this);
		}
		// Binds the two samplers to texture units 0 and 1.
		shaderState.uniform(gl, new GLUniformData("CC_Texture0", 0));
		shaderState.uniform(gl, new GLUniformData("CC_Texture1", 1));
		shaderState.uniform(gl, new GLUniformData("CC_extraAlpha", 1, alpha));
		shaderState.uniform(gl, new GLUniformData("CC_colors", 4, colors));
		shaderState.uniform(gl, new GLUniformData("CC_transform", 4, 4, matrix));

		positionLocation = shaderState.getAttribLocation(gl, "a_position");
		texcoordLocation = shaderState.getAttribLocation(gl, "a_texCoord");
		attributesLocation = shaderState.getAttribLocation(gl, "a_attributes");
	}

	/**
	 * Builds the program once and caches it in shaderProgramCombined. Both stages load base name
	 * "batch" from "shaders" relative to this class, with "shaders/bin" for binaries. A failed
	 * link, logged to System.err, throws GLException.
	 */
	private ShaderProgram loadShader(GL2ES2 gl) {
		if (shaderProgramCombined == null) {
			final ShaderCode vp = ShaderCode.create(gl, GL2ES2.GL_VERTEX_SHADER,
					getClass(), "shaders", "shaders/bin", "batch", true);
			final ShaderCode fp = ShaderCode.create(gl, GL2ES2.GL_FRAGMENT_SHADER,
					getClass(), "shaders", "shaders/bin", "batch", true);
			customizeShader(gl, vp, fp);

			shaderProgramCombined = new ShaderProgram();
			shaderProgramCombined.add(vp);
			shaderProgramCombined.add(fp);
			if (!shaderProgramCombined.link(gl, System.err)) {
				throw new GLException("Couldn't link shaderProgramCombined program: "
						+ shaderProgramCombined);
			}

		}
		return shaderProgramCombined;
	}

	/**
	 * Prepends the default header to each stage with its own precision block: highp for the vertex
	 * stage and mediump for the fragment stage.
	 */
	private final void customizeShader(GL2ES2 gl, ShaderCode vp, ShaderCode fp) {
		int rsVpPos = vp.defaultShaderCustomization(gl, true, "\n"
				+ "precision highp float;\n" + "precision highp int;\n");

		int rsFpPos = fp.defaultShaderCustomization(gl, true, "\n"
				+ "precision mediump float;\n" + "precision mediump int;\n"
				+ "/*precision lowp sampler2D;*/\n");

		vp.insertShaderSource(0, rsVpPos, "");
		fp.insertShaderSource(0, rsFpPos, "");
	}

	/**
	 * Copies buf's whole table into colors and re-uploads CC_colors. The rewind before the copy
	 * makes it write from slot 0; the rewind after leaves the buffer at its start for the upload.
	 */
	public void updateColor(FloatAccumulator buf) {
		GLUniformData ud = shaderState.getUniform("CC_colors");
		if (null != ud) {
			colors.rewind();
			buf.copy(colors);
			colors.rewind();
			shaderState.uniform(gl, ud);
		} else {
			throw new GLException("Failed to update: CC_colors");
		}
	}

	public void updateTransform(FloatAccumulator buf) {
		GLUniformData ud = shaderState.getUniform("CC_transform");
		if (null != ud) {
			matrix.rewind();
			buf.copy(matrix);
			matrix.rewind();
			shaderState.uniform(gl, ud);
		} else {
			throw new GLException("Failed to update: CC_transform");
		}
	}

	/**
	 * update() reports whether the matrices changed, so an unchanged matrix costs no upload. If
	 * the matrix now hands out a different buffer than the registered one, the uniform is
	 * re-pointed before sending.
	 */
	public void updateMatrix(PMVMatrix pmvMatrix) {
		if (pmvMatrix.update()) {
			GLUniformData ud = shaderState.getUniform(mgl_PMVMatrix);
			if (null == ud) {
				throw new GLException("Failed to update: mgl_PMVMatrix");
			}
			FloatBuffer m = pmvMatrix.glGetPMvMatrixf();
			if (m != ud.getBuffer()) {
				ud.setData(m);
			}
			shaderState.uniform(gl, ud);
		}
	}

	public void updateAlpha(FloatAccumulator buf) {
		GLUniformData ud = shaderState.getUniform("CC_extraAlpha");
		if (null != ud) {
			alpha.rewind();
			buf.copy(alpha);
			alpha.rewind();
			shaderState.uniform(gl, ud);
		} else {
			throw new GLException("Failed to update: CC_extraAlpha");
		}
	}

	public ShaderState getShaderState() {
		return shaderState;
	}

	/**
	 * Passes all six arrays to ownAttribute with one flag: true hands them to this shader state,
	 * false releases them.
	 */
	public void associate(final GLArrayDataClient vertex,
			final GLArrayDataClient uv,
			final GLArrayDataClient alphaId,
			final GLArrayDataClient transformId,
			final GLArrayDataClient textureUnit,
			final GLArrayDataClient colorId, boolean associate) {
		shaderState.ownAttribute(vertex, associate);
		shaderState.ownAttribute(uv, associate);
		shaderState.ownAttribute(alphaId, associate);
		shaderState.ownAttribute(transformId, associate);
		shaderState.ownAttribute(textureUnit, associate);
		shaderState.ownAttribute(colorId, associate);
	}

	public final int getPositionLocation() {
		return positionLocation;
	}

	public final int getTexcoordLocation() {
		return texcoordLocation;
	}

	public final int getTransformLocation() {
		return transformLocation;
	}

	public final int getAlphaLocation() {
		return alphaLocation;
	}

	public final int getTextureUnitLocation() {
		return textureUnitLocation;
	}

	public final int getColorLocation() {
		return colorLocation;
	}

	public final int getAttributesLocation() {
		return attributesLocation;
	}

}
