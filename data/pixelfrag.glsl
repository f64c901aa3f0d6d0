// FilterFx Pixelize: blocks of power x power pixels take the colour of their centre.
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
  vec2 block = texOffset * float(max(power, 1));
  vec2 st = (floor(vertTexCoord.st / block) + 0.5) * block;
  gl_FragColor = texture2D(texture, st) * vertColor;
}
