// Fragment stage of JOGLES2GraphicContext's highlights, as fragmentshader.glsl for the GL2 context:
// the image (premultiplied alpha) drawn towards the highlight colour by Opacity times the colour's
// alpha, keeping the image's alpha; then multiplied by the Mask image (unit 1) when Masked is 1,
// and by the context's extra alpha. MaskMap takes the image's texture coordinates to the mask's
// (xy scale, zw offset).
#if __VERSION__ >= 130
#define varying in
out vec4 mgl_FragColor;
#define texture2D texture
#else
#define mgl_FragColor gl_FragColor
#endif

uniform sampler2D BaseImage;
uniform sampler2D Mask;
uniform vec4 color;
uniform float Opacity;
uniform float Masked;
uniform vec4 MaskMap;
uniform float ExtraAlpha;

varying vec2 v_texCoord;

void main()
{
	vec4 texel = texture2D(BaseImage, v_texCoord);
	vec4 c = vec4(mix(texel.rgb, color.rgb * texel.a, Opacity * color.a), texel.a);
	if (Masked > 0.5) {
		c = c * texture2D(Mask, v_texCoord * MaskMap.xy + MaskMap.zw);
	}
	mgl_FragColor = c * ExtraAlpha;
}
