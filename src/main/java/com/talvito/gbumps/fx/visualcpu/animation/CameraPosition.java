package com.talvito.gbumps.fx.visualcpu.animation;

/**
 * Class for storing camera position
 *
 */
public class CameraPosition {
	/**
	 * Nine floats, each blended independently per frame by AnimationSegment.
	 */
	public float camX, camY, camZ, camLX, camLY, camLZ, camLUX, camLUY,	camLUZ;
}
