// Vertex stage of JOGLGL1GraphicContext.paintHighlight2: fixed-function geometry, texture unit 0.
void main()
{
	gl_TexCoord[0] = gl_MultiTexCoord0;
	gl_FrontColor = gl_Color;
	gl_Position = ftransform();
}
