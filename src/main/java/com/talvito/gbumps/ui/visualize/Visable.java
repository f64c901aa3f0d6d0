/*
 * Contract a model meets to appear in the graph view: position, names, its view, and a type code,
 * NODE_TYPE or FX_TYPE, that decides VisNode's colour and controls.
 */
package com.talvito.gbumps.ui.visualize;

public interface Visable {

	public static final int NODE_TYPE = 1;
	public static final int FX_TYPE = 2;

	public void setVisNode(VisNode visNode);

	public VisNode getVisNode();

	public void setXPos(double xPos);

	public void setYPos(double yPos);

	public double getXPos();

	public double getYPos();

	public String getInstanceName();

	public String getTypeName();

	public int getVisableType();

}
