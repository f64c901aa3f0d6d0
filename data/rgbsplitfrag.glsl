// FilterFx RGBSplitter: red and blue are taken power pixels to either side of green.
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
  vec2 st = vertTexCoord.st;
  vec2 off = vec2(float(power) * texOffset.x, 0.0);
  vec4 c = texture2D(texture, st);
  float r = texture2D(texture, st + off).r;
  float b = texture2D(texture, st - off).b;
  gl_FragColor = vec4(r, c.g, b, c.a) * vertColor;
}
