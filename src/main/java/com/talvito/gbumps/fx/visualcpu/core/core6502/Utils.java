/*
 * Static string helpers: hexWord and hexByte add 0x10000 or 0x100, format as hex and drop the
 * leading digit, giving zero-padded lowercase hex such as 0x2A to 002a; adler32 sums a string's
 * chars into eight hex digits.
 */
package com.talvito.gbumps.fx.visualcpu.core.core6502;

public class Utils {
  public static String hexWord (final int n) {
    int k = 0x10000 + n;
    return Integer.toHexString(k).substring(1);
  }

  public static String hexByte (final int n) {
    int k = 0x100 + n;
    return Integer.toHexString(k).substring(1);
  }

  public static String adler32 (String x) {
    int a=1, b=0;
    for (int i=0; i<x.length(); ++i) {
      a = (a + ((int)x.charAt(i))) % 65521;
      b = (b + a) % 65521;
    }
    String temp = Long.toHexString(a + (b << 16) + 0x100000000L);
    return temp.substring(temp.length() - 8);
  }
}
