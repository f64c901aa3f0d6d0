/*
 * Stores one polygon of a segment as an ordered coordinate list, with an optional array of
 * triangle indices set by setTriangles.
 */
package com.talvito.gbumps.fx.visualcpu.core.core6502;

import java.util.ArrayList;

public class SegmentPolygon {
	public int layer;
	public ArrayList<Coordinate> coords;
	public int[] triangles;
	public SegmentPolygon()
	{
		this.layer = 0;
		coords = new ArrayList<Coordinate>();
	}

	public SegmentPolygon(int layer)
	{
		this.layer = layer;
		coords = new ArrayList<Coordinate>();
	}
	
	public void addCoordinate(Coordinate co)
	{
		this.coords.add(co);
	}
	
	public void setTriangles(int[] newtriangles)
	{
		this.triangles = newtriangles;
	}
	
	//Return maximum index of a triangle.
	public int maxTriangleIndex()
	{
		// Returns 0 when triangles is empty or holds no positive index; setTriangles must run
		// first.
		int max = 0;
		for (int i = 0; i < this.triangles.length; i++) {
			
			if (this.triangles[i] > max)
			{
				max = this.triangles[i];
			}
		}
		
		return max;
	}
	
	public int maxCoords()
	{
		return coords.size();
	}
	
	public float[] getCoordinates()
	{
		// Flattens to x,y pairs: (10,20),(30,40) gives {10,20,30,40}.
		float[] returnCoords = new float[coords.size()*2];
		int count = 0;
		for (Coordinate c : coords) {
			returnCoords[count] = c.x;
			returnCoords[count+1] = c.y;
			count+=2;		
		}
		
		return returnCoords;
	}
	
}
