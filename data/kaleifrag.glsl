// FilterFx Kaleidoscope: the picture folded around its centre into power mirrored segments.
#ifdef GL_ES
precision mediump float;
precision mediump int;
#endif

uniform sampler2D texture;
uniform vec2 texOffset;

varying vec4 vertColor;
varying vec4 vertTexCoord;

uniform int power;

void main() {
  vec2 p = vertTexCoord.st - 0.5;
  float r = length(p);
  float segment = 6.2831853 / float(max(power, 1));
  float a = mod(atan(p.y, p.x), segment);
  a = min(a, segment - a);
  vec2 st = clamp(0.5 + r * vec2(cos(a), sin(a)), 0.0, 1.0);
  gl_FragColor = texture2D(texture, st) * vertColor;
}
