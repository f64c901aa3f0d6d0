// FilterFx Emboss: grey relief from the brightness difference along the diagonal.
#ifdef GL_ES
precision mediump float;
precision mediump int;
#endif

uniform sampler2D texture;
uniform vec2 texOffset;

varying vec4 vertColor;
varying vec4 vertTexCoord;

void main() {
  vec2 st = vertTexCoord.st;
  vec3 lum = vec3(0.299, 0.587, 0.114);
  float before = dot(texture2D(texture, st - texOffset).rgb, lum);
  float after = dot(texture2D(texture, st + texOffset).rgb, lum);
  float v = clamp(0.5 + 2.0 * (before - after), 0.0, 1.0);
  gl_FragColor = vec4(v, v, v, texture2D(texture, st).a) * vertColor;
}
