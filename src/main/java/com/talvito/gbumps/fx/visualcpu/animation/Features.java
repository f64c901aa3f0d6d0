/*
 * Holds nine on/off display flags, addressed by the index constants 0–8, plus a box height that
 * starts at 1.0.
 */
package com.talvito.gbumps.fx.visualcpu.animation;

public class Features {

	public static final int LAYER_COUNT = 9;
	
	public static final int SHOW_SEGMENTS   = 0;
	public static final int SHOW_ACTIVITY   = 1;
	public static final int SHOW_ITERATION  = 2;
	public static final int SHOW_TRANSISTORS= 3;
	public static final int SHOW_BBOX3D     = 4;
	public static final int TOWER			 = 5;
	public static final int SHOW_STROKE	 = 6;
	public static final int SHOW_FLEET		 = 7;
	public static final int LANDING		 = 8;
	
	/**
	 * Sized by LAYER_COUNT, so any new index constant needs that count raised to stay in bounds.
	 */
	public boolean[] features;
	
	public float bboxHeight= 1.0f;
	
	public Features() {
		features = new boolean[LAYER_COUNT];
		for (int i = 0; i < features.length; i++) {
			features[i] = false;
		}
	}
}
