/*
 * Holds integer index constants: one group numbers the six frame kinds from 0; the other gives
 * positions 0–9 in the per-layer arrays that AnimationControl fills for alpha and offset frames.
 */
package com.talvito.gbumps.fx.visualcpu.animation;

public class AnimationIndex {
	
	public static final int CAMERA_FRAME = 0;
	public static final int ALPHA_FRAME = 1;
	public static final int OFFSET_FRAME = 2;
	public static final int FEATURE_FRAME = 3;
	public static final int SPEED_FRAME = 4;
	public static final int COLOR_FRAME = 5;
	
	/**
	 * The seven polygon layers come first, then activity, iteration and transistors, matching the
	 * JSON keys pol1–pol7, activity, iteration and transistors.
	 */
	public static final int LAYER0 = 0;
	public static final int LAYER1 = 1;
	public static final int LAYER2 = 2;
	public static final int LAYER3 = 3;
	public static final int LAYER4 = 4;
	public static final int LAYER5 = 5;
	public static final int LAYER6 = 6;
	public static final int ACTIVITY = 7;
	public static final int ITERATION = 8;
	public static final int TRANSISTORS = 9;
	
	
}
