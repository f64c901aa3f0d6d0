// Stand-in for the Processing Sound library's FFT, which no registry serves:
// CompositeRenderer only declares a field of this type.
package processing.sound;

public class FFT {
}
