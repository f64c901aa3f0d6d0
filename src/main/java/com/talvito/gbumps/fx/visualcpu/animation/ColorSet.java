/*
 * Holds eleven RGB colours in fixed slots addressed by the constants below, and getDef builds the
 * preset palette. getC returns the live CpuColor, so callers such as getDef and the interpolation
 * in AnimationSegment edit colours in place, while setC swaps in a new object.
 */
package com.talvito.gbumps.fx.visualcpu.animation;

/**
 * Class storing whole color set
 *
 */
public class ColorSet {
	
	public static final int POL1 = 0;
	public static final int POL2 = 1;
	public static final int POL3 = 2;
	public static final int POL4 = 3;
	public static final int POL5 = 4;
	public static final int POL6 = 5;
	public static final int POL7 = 6;
	public static final int BBON = 7;
	public static final int BBOFF = 8;
	public static final int SENS = 9;
	public static final int ITER = 10;
	
	public static final int COLOR_COUNT = 11;
	
	CpuColor[] colors = new CpuColor[COLOR_COUNT];
	
	public ColorSet(){
		for(int i=0;i<COLOR_COUNT;i++){
			colors[i] = new CpuColor();
		}
	}
	
	/**
	 * An index past ITER falls back to slot 0 rather than failing, so getC(11) returns the POL1
	 * colour.
	 */
	public CpuColor getC(final int index){
		if(index > ITER){
			return colors[0];
		}
		return colors[index];
	}
	
	/**
	 * An out-of-range index is ignored. Otherwise a new CpuColor replaces the slot, so a reference
	 * taken earlier from getC no longer reflects that slot.
	 */
	public void setC(final int index, final int r, final int g, final int b){
		if(index > ITER){
			return;
		}
		CpuColor newColor = new CpuColor();
		newColor.r = r;
		newColor.g = g;
		newColor.b = b;
		colors[index] = newColor;
	}
	
	public static ColorSet getDef(){
		ColorSet result = new ColorSet();
		result.getC(POL1).r = 127;
		result.getC(POL1).g = 127;
		result.getC(POL1).b = 191;
		result.getC(POL2).r = 255;
		result.getC(POL2).g = 255;
		result.getC(POL2).b = 0;
		result.getC(POL3).r = 255;
		result.getC(POL3).g = 0;
		result.getC(POL3).b = 255;
		result.getC(POL4).r = 76;
		result.getC(POL4).g = 255;
		result.getC(POL4).b = 76;
		result.getC(POL5).r = 255;
		result.getC(POL5).g = 76 ;
		result.getC(POL5).b = 76;
		result.getC(POL6).r = 127;
		result.getC(POL6).g = 191 ;
		result.getC(POL6).b = 204;
		result.getC(POL7).r = 127;
		result.getC(POL7).g = 0 ;
		result.getC(POL7).b = 255;
		result.getC(BBON).r = 0;
		result.getC(BBON).g = 0 ;
		result.getC(BBON).b = 255;
		result.getC(BBOFF).r = 0;
		result.getC(BBOFF).g = 0 ;
		result.getC(BBOFF).b = 153;
		result.getC(ITER).r = 0;
		result.getC(ITER).g = 0 ;
		result.getC(ITER).b = 255;
		result.getC(SENS).r = 255;
		result.getC(SENS).g = 0 ;
		result.getC(SENS).b = 0;

		return result;
	}

}
