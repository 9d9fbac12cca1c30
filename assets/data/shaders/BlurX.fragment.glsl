#ifdef GL_ES
precision mediump float;
#endif

uniform sampler2D u_texture;
// horizontal tap distance in texture units (0 copies the texture)
uniform float v_blurSize;
varying vec2 v_texCoords;

void main() {
	vec2 d = vec2(v_blurSize, 0.0);
	gl_FragColor = texture2D(u_texture, v_texCoords) * 0.4
		+ (texture2D(u_texture, v_texCoords - d) + texture2D(u_texture, v_texCoords + d)) * 0.2
		+ (texture2D(u_texture, v_texCoords - 2.0 * d) + texture2D(u_texture, v_texCoords + 2.0 * d)) * 0.1;
}
