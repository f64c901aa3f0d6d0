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
	
	/**
	 * Must remain ITER + 1. getC and setC bound indexes by ITER, while the array is sized by
	 * COLOR_COUNT.
	 */
	public static final int COLOR_COUNT = 11;
	
	CpuColor[] colors = new CpuColor[COLOR_COUNT];
	
	public ColorSet(){
		for(int i=0;i<COLOR_COUNT;i++){
			colors[i] = new CpuColor();
		}
	}
	
	/**
	 * An index above ITER returns color 0 instead of throwing. Negative indexes are not checked.
	 */
	public CpuColor getC(final int index){
		if(index > ITER){
			return colors[0];
		}
		return colors[index];
	}
	
	/**
	 * Stores a new CpuColor, so a reference obtained earlier from getC no longer tracks this slot.
	 * Indexes above ITER are ignored.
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
	
	/**
	 * Builds a fresh set on each call, so edits by one caller do not affect another.
	 */
	public static ColorSet getDef(){
		ColorSet result = new ColorSet();
		result.getC(0).r = (int) 127;
		result.getC(0).g = (int) 127;
		result.getC(0).b = (int) 191;
		result.getC(1).r = (int) 255;
		result.getC(1).g = (int) 255;
		result.getC(1).b = (int) 0;
		result.getC(2).r = (int) 255;
		result.getC(2).g = (int) 0;
		result.getC(2).b = (int) 255;
		result.getC(3).r = (int) 76;
		result.getC(3).g = (int) 255;
		result.getC(3).b = (int) 76;
		result.getC(4).r = (int) 255;
		result.getC(4).g = (int) 76 ;
		result.getC(4).b = (int) 76;
		result.getC(5).r = (int) 127;
		result.getC(5).g = (int) 191 ;
		result.getC(5).b = (int) 204;
		result.getC(6).r = (int) 127;
		result.getC(6).g = (int) 0 ;
		result.getC(6).b = (int) 255;
		result.getC(7).r = (int) 0;
		result.getC(7).g = (int) 0 ;
		result.getC(7).b = (int) 255;
		result.getC(8).r = (int) 0;
		result.getC(8).g = (int) 0 ;
		result.getC(8).b = (int) 153;
		result.getC(10).r = (int) 0;
		result.getC(10).g = (int) 0 ;
		result.getC(10).b = (int) 255;
		result.getC(9).r = (int) 255;
		result.getC(9).g = (int) 0 ;
		result.getC(9).b = (int) 0;

		return result;
	}

}
