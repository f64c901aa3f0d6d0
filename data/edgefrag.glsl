// FilterFx Edge: Laplacian of each channel, so flat areas turn black and edges light up.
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
  vec4 c = texture2D(texture, st);
  vec3 around = vec3(0.0);
  for (int i = -1; i <= 1; i++) {
    for (int j = -1; j <= 1; j++) {
      around += texture2D(texture, st + vec2(float(i), float(j)) * texOffset).rgb;
    }
  }
  vec3 edge = clamp(abs(9.0 * c.rgb - around), 0.0, 1.0);
  gl_FragColor = vec4(edge, c.a) * vertColor;
}
