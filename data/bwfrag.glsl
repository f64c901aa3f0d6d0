// FilterFx BW: each pixel's luminance in all three channels.
#ifdef GL_ES
precision mediump float;
precision mediump int;
#endif

uniform sampler2D texture;
uniform vec2 texOffset;

varying vec4 vertColor;
varying vec4 vertTexCoord;

void main() {
  vec4 c = texture2D(texture, vertTexCoord.st);
  float v = dot(c.rgb, vec3(0.299, 0.587, 0.114));
  gl_FragColor = vec4(v, v, v, c.a) * vertColor;
}
