/*
 * Keeps ten per-layer alpha values in one public array, each starting at 1.0.
 */
package com.talvito.gbumps.fx.visualcpu.animation;

public class LayerAlpha {

	public static final int LAYER_COUNT = 10;

	public float[] layerAlphas;

	public LayerAlpha() {
		layerAlphas = new float[LAYER_COUNT];
		for (int i = 0; i < LAYER_COUNT; i++)  {
			layerAlphas[i] = 1.0f; 
		}
		
	}
	
	
}
