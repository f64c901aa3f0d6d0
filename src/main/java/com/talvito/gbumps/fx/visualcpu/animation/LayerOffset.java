/*
 * Keeps twelve per-layer offsets, all starting at 1.0 except the two fleet slots at indices 10 and
 * 11.
 */
package com.talvito.gbumps.fx.visualcpu.animation;

public class LayerOffset {

	public static final int LAYER_COUNT = 12;
	public static final int FLEET_LOW = 10;
	public static final int FLEET_HIGH = 11;
	
	public float[] layerOffsets;
	
	public LayerOffset() {
		layerOffsets = new float[LAYER_COUNT];
		for (int i = 0; i < LAYER_COUNT; i++)  {
			layerOffsets[i] = 1.0f; 
		}
		// Runs after the fill loop, so these two values are not overwritten by 1.0.
		layerOffsets[FLEET_LOW] = 50;
		layerOffsets[FLEET_HIGH] = 100;
	}
}
