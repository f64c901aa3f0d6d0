package com.talvito.gbumps.fx.visualcpu.animation;

/**
 * One flying car of the CpuFleet: its position and its speed on each axis, in units per second.
 */
public class Flycar {

	public float x, y, z;
	public float sx, sy, sz;
	/**
	 * Scales the car's drawn size, between 1 and 4; cars above 3 get their own stroke.
	 */
	public float sizeMultiplier;

	public Flycar(float x, float y, float z, float sx, float sy, float sz) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.sx = sx;
		this.sy = sy;
		this.sz = sz;
		this.sizeMultiplier = (float) (1 + 3 * Math.random());
	}
}
