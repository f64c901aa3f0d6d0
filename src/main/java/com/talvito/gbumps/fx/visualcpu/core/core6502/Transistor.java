/*
 * Holds one transistor's wiring (a gate node and two connected nodes), its on state, layout box,
 * geometry and activity counters, plus a height that randomizeHeight derives from distance.
 */
package com.talvito.gbumps.fx.visualcpu.core.core6502;

public class Transistor {
	public int id;
	public String name;
	/* nodeId on which we check if this transitor should be on after simulation */
	public int gate;
	/* nodes we're passing between */
	public int c1;
	public int c2;
	/* on: c1<->c2, off: dc1<->dc2 */
	public boolean on;
	
	public int[] bbox;
	public int[] geometry;
	
	public int area;
	public float x, y;
	public float height;
	public int activity;
	public int[] activityTable;
	public int iterationActivity;
	public int cycleActivity;
	
	public Transistor(String nname, int nGate, int nC1, int nC2){
		name = nname;
                
		gate = nGate;
		c1 = nC1;
		c2 = nC2;
		
		on = false;
		
		bbox = new int[4];
		activity = 0;
		iterationActivity = 0;
		cycleActivity = 0;
		activityTable = new int[30];
	}
	
	public void setBBox(int[] nBBox){
		this.bbox = nBBox;
	}
	
	public void setGemoetry(int[] nGeometry){
		this.geometry = nGeometry;
	}
	
	/**
	 * The box centre is the mean of bbox[0],bbox[2] and bbox[1],bbox[3]; the ratio 1 -
	 * distance/maxDistance is clamped at 0, times 10, then squared. At the point itself the ratio
	 * is 100, so height reaches up to maxHeight/10 + 100*maxHeight; at or beyond maxDistance only
	 * the random maxHeight/10 part is left.
	 */
	public void randomizeHeight(int cx, int cy, float maxDistance, float maxHeight){
		float tx = (bbox[0]+bbox[2])/2.0f;
		float ty = (bbox[1]+bbox[3])/2.0f;
		float distance = (float)Math.sqrt((cx-tx)*(cx-tx)+(cy-ty)*(cy-ty));
		float distanceRatio = 1.0f - distance/maxDistance;
		if(distanceRatio<0)distanceRatio = 0;
		distanceRatio = distanceRatio*10;
		distanceRatio = distanceRatio*distanceRatio;
		height = (float)(Math.random()*(double)maxHeight/10.0+Math.random()*maxHeight*distanceRatio);
	}
}
