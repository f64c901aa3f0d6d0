// FilterFx Blur: mean of the 5x5 pixels around each pixel.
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
  vec4 sum = vec4(0.0);
  for (int i = -2; i <= 2; i++) {
    for (int j = -2; j <= 2; j++) {
      sum += texture2D(texture, st + vec2(float(i), float(j)) * texOffset);
    }
  }
  gl_FragColor = (sum / 25.0) * vertColor;
}
