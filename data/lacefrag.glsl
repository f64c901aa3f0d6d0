// FilterFx Interlace: every other screen row is darkened, like an interlaced video field.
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
  if (mod(floor(gl_FragCoord.y), 2.0) >= 1.0) {
    c.rgb *= 0.25;
  }
  gl_FragColor = c * vertColor;
}
