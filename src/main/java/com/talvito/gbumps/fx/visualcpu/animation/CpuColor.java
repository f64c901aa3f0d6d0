package com.talvito.gbumps.fx.visualcpu.animation;

/**
 * Class for storing RGB color
 *
 */
public class CpuColor {
	/**
	 * Plain ints; nothing here clamps them to 0..255.
	 */
	public int r,g,b;
}
