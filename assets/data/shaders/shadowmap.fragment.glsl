#ifdef GL_ES
precision mediump float;
#endif

// The map is cleared white and becomes the lightmap: occluded texels are halved.
void main() {
	gl_FragColor = vec4(0.5, 0.5, 0.5, 1.0);
}
