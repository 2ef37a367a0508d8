// Fragment stage of the quad batches: an untextured quad (unit -1) takes its colour; a textured
// one samples unit 0 or 1 (the samplers are fixed to these units), as it is for an image (no
// colour) or as the coverage of its colour for text and shapes (a luminance texture, e.g. the
// glyph atlas). The output is premultiplied, for the ONE, ONE_MINUS_SRC_ALPHA blending.
#if __VERSION__ >= 130
#define varying in
out vec4 mgl_FragColor;
#define texture2D texture
#else
#define mgl_FragColor gl_FragColor
#endif

uniform sampler2D CC_Texture0;
uniform sampler2D CC_Texture1;

varying vec2 v_texCoord;
varying vec4 v_color;
varying float v_unit;
varying float v_tinted;

void main()
{
	if (v_unit < -0.5) {
		mgl_FragColor = v_color;
	} else {
		vec4 texel = v_unit < 0.5 ? texture2D(CC_Texture0, v_texCoord) : texture2D(CC_Texture1, v_texCoord);
		mgl_FragColor = v_tinted > 0.5 ? v_color * texel.r : texel * v_color;
	}
}
