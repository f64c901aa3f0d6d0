// FilterFx Shifter: each row slides sideways by the grey noise value FilterFx writes in its pixel column 0, times power.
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
  float noise = texture2D(texture, vec2(0.5 * texOffset.x, st.y)).r;
  float shift = noise * float(power) * 0.05;
  gl_FragColor = texture2D(texture, vec2(fract(st.x + shift), st.y)) * vertColor;
}
