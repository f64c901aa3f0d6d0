/*
 * Mutable pair of integer x and y values.
 */
package com.talvito.gbumps.fx.visualcpu.core.core6502;

public class Coordinate {
  public int x;
  public int y;

  public Coordinate(int nx, int ny) {
    this.x = nx;
    this.y = ny;
  }
}
