/*
 * Renders an image as a rotating field of coloured 3D quads, one per pixel, with pulsing depth.
 * The constructor loads the image through the shared CompositeRenderer applet and precomputes each
 * pixel's grid position, depth and RGB into parallel arrays indexed by column + row*width. Each
 * renderFx call advances a frame counter that drives the Y rotation, a depth multiplier and the
 * quad size, then draws three outlined planes scaled by the same multiplier.
 */
package com.talvito.gbumps.fx.pixels3d;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.JsonNode;
import com.talvito.gbumps.CompositeRenderer;
import com.talvito.gbumps.fx.FXFactory;
import com.talvito.gbumps.fx.GbFX;
import com.talvito.gbumps.parameters.GbParameter;
import com.talvito.gbumps.parameters.GbParameter.GbParameterType;

import javafx.scene.Node;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import processing.core.PApplet;
import processing.core.PConstants;
import processing.core.PImage;

public class Pixels3D extends GbFX {
	
	private static final String fxTypeName = "Pixels3D";
	/**
	 * Static default image path, loaded by every instance built through the one-argument
	 * constructor.
	 */
	private static String filename="crown.png";
	
	Logger logger;
	
	/**
	 * Parallel per-pixel arrays filled by loadFromFile at index j + i*width; each colors entry
	 * holds red, green and blue.
	 */
	float[] xPos;
	float[] yPos;
	float[] zPos;
	int[][] colors;
	PImage game;

  /**
   * Advanced once per renderFx and never reset, so reloading an image keeps the animation phase.
   */
  int frame=0;
	
	/**
	 * Quad size and grid spacing in world units; xSize and ySize are recomputed every frame in
	 * renderFx.
	 */
	float xSize=0.04f;
	float ySize=0.04f;
	float xDelta=0.04f;
	float yDelta=0.04f;
	float xStart=-6.4f;
	float yStart=-3.5f;
	float zStart=0;
	float zMin=-15.0f;
	float zMax=15.0f;

	
	public Pixels3D()
	{
		super(fxTypeName, "pixels");
	}
	
	/**
	 * The image loads at construction, so CompositeRenderer.getRenderer() must already return an
	 * applet when the factory creates an instance.
	 */
	public Pixels3D(String instanceName)
	{
		super(fxTypeName, instanceName);
		logger = LoggerFactory.getLogger(Pixels3D.class.getName());
		
		loadFromFile(filename);
	}
	
	public void loadFromFile(String filename)
	{
		PApplet p=CompositeRenderer.getRenderer();

		game = p.loadImage(filename);
		
		 // Fills game.pixels, which the loop below reads.
		 game.loadPixels();
		  
		  logger.info("Width:"+game.width);
		  logger.info("Height:"+game.height);
		  
		  xPos = new float[game.width*game.height];
		  yPos = new float[game.width*game.height];
		  zPos = new float[game.width*game.height];
		  colors = new int[game.width*game.height][3];
		  
		  int loc;
		  for (int i=0;i<game.height;i++)
		  {
		  for (int j=0;j<game.width;j++)
		  {
		    loc= j+i*game.width;
		    if (loc<game.height*game.width)
		    {
		    colors[loc][0]=(int)p.red(game.pixels[loc]);
		    colors[loc][1]=(int)p.green(game.pixels[loc]);
		    colors[loc][2]=(int)p.blue(game.pixels[loc]);    
		    // Column j maps to x = -6.4 + 0.04j, so column 160 lands at 0; rows start at y = -3.5
		    // with the same step.
		    xPos[loc]=xStart+j*xDelta;
		    yPos[loc]=yStart+i*yDelta;
		    // Depth mixes green brightness with a wave over column and row: pixel (0,0) with green
		    // 255 gets 1 + sin(0) = 1.
		    zPos[loc]=(float)(0+zStart+((float)colors[loc][1]/255.0f)+Math.sin(j*j*Math.PI/123.0 +Math.sqrt(i)*Math.PI/90.0));
		    }
		    }
		  }
	}
	
	
	
	@Override
	public void run() {
	}
	
	private void update()
	{
	}
	
	@Override
	@JsonIgnore
	public Node getFXUIFull() {
		return null;
	}
	
	@Override
	public void updateFrame() {
		update();
	}

	@Override
	public void renderFx(PApplet p) 
	{

		
		 p.pushMatrix();
	    p.camera(0.0f,-8.0f,10.0f,
	    		 0.0f,0.0f,0.0f,
	           0.0f,1.0f, 0.0f);
	    
	    
	    // frustum changes the projection, which the matrix stack does not save, so perspective()
	    // is called after popMatrix to restore the default.
	    p.frustum(-1.0f, 1.0f, -1.0f, 1.0f, 1.0f, 500.0f);
		p.fill(255);
		p.noStroke();
		// Rotate and draw the dots of the game
		
	    p.rotateY((float)(-frame*Math.PI/(float)this.findParameterByName("rotperiod").getValue()));
	    
	  frame=frame+1;
			
	    
	    // Oscillates between power-1 and power+1 with a period of 2*rotperiod frames, scaling the
	    // depth of both the quads and the planes.
	    float multiplier=(float)(Math.sin(frame*Math.PI/(float)this.findParameterByName("rotperiod").getValue()))+findParameterByName("power").getFloatValue();
	    p.beginShape(PConstants.QUADS);
	    // Quad side pulses between 0.04 and 0.07, repeating every 360 frames because |sin| has
	    // period π.
	    xSize=(float)(0.04f+ Math.abs(0.03f*Math.sin(frame*Math.PI/360.0)) );
	    ySize=(float)(0.04f+ Math.abs(0.03f*Math.sin(frame*Math.PI/360.0)) );
	    for (int i=0;i<game.width*game.height;i++)
	  {
	    p.fill(colors[i][0],colors[i][1],colors[i][2],192.0f);
	      // Depth is zPos*10 - 5 times the multiplier: zPos = 1 with multiplier 1 gives z = 5.
	      float z=(-5.0f+(zPos[i]*10.0f))*multiplier;
	      float x=xPos[i];
	      float y=yPos[i];
	      p.vertex(x-xSize/2.0f,y-ySize/2.0f,z);
	  p.vertex(x+xSize/2.0f,y-ySize/2.0f,z);
	  p.vertex(x+xSize/2.0f,y+ySize/2.0f,z);
	  p.vertex(x-xSize/2.0f,y+ySize/2.0f,z);
	  }
	    p.endShape(PConstants.CLOSE);
	    // Three outlined rectangles at y offsets 0, 3.84 and 7.68, each 12.96 wide in x and
	    // spanning zMin..zMax scaled by the multiplier.
	    p.beginShape(PConstants.QUADS);
	    p.noFill();
	  p.stroke(255,128.0f);
	  p.vertex(xStart,yStart,zMin*multiplier);
	  p.vertex(xStart+12.96f,yStart,zMin*multiplier);
	  p.vertex(xStart+12.96f,yStart,zMax*multiplier);
	  p.vertex(xStart,yStart,zMax*multiplier);
	  
	  p.vertex(xStart,yStart+3.84f,zMin*multiplier);
	  p.vertex(xStart+12.96f,yStart+3.84f,zMin*multiplier);
	  p.vertex(xStart+12.96f,yStart+3.84f,zMax*multiplier);
	  p.vertex(xStart,yStart+3.84f,zMax*multiplier);
	  
	  
	  p.vertex(xStart,yStart+7.68f,zMin*multiplier);
	  p.vertex(xStart+12.96f,yStart+7.68f,zMin*multiplier);
	  p.vertex(xStart+12.96f,yStart+7.68f,zMax*multiplier);
	  p.vertex(xStart,yStart+7.68f,zMax*multiplier);
	    p.endShape(PConstants.CLOSE);
	    p.popMatrix();
	    p.perspective();
		
	}

	@Override
	public void addParameters() {
		addParameter(new GbParameter("power",GbParameterType.FLOAT));
		// rotperiod is the number of frames per half turn, limited to 30..360 with a default of
		// 180.
		addParameter(new GbParameter("rotperiod",GbParameterType.RANGE));
		findParameterByName("rotperiod").setRangeMin(30);
		findParameterByName("rotperiod").setRangeMax(360);
		findParameterByName("rotperiod").setValue(180);
	}

	@Override
	@JsonIgnore
	public Node getCustomUI() {
		return null;
	}

	@Override
	@JsonIgnore
	public FXFactory getFXFactory() {
		
		return new FXFactory() {
			
			@Override
			public GbFX createFx(String fxInstanceName) {
				
				return new Pixels3D(fxInstanceName);
				
			}

			@Override
			public String getFxTypeName() {
				
				return fxTypeName;
			}
		};
	}

	@Override
	public void deserializeSpecific(JsonNode node) {
		
	}

	@Override
	public boolean equalsSpecific(GbFX node) {
		return true;
	}
}
