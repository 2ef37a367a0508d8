// Fragment stage of JOGLGL1GraphicContext.paintHighlight2: the image (premultiplied alpha) drawn
// towards the highlight color by Opacity times the color's alpha; the image's alpha is kept.
uniform sampler2D BaseImage;
uniform vec4 color;
uniform float Opacity;

void main()
{
	vec4 texel = texture2D(BaseImage, gl_TexCoord[0].st);
	gl_FragColor = vec4(mix(texel.rgb, color.rgb * texel.a, Opacity * color.a), texel.a);
}
