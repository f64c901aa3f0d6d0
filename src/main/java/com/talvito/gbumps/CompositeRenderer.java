/*
 * Runs a Processing window that, each frame, clears to black, renders every effect from the shared
 * registry onto itself, and saves the frame as a PNG once when a screenshot is requested. The
 * window size is fixed in settings from the constructor's request. The first instance to reach
 * settings or setup becomes the statically reachable renderer. A static frame counter advances per
 * drawn frame only while increaseFrame is set.
 */
package com.talvito.gbumps;

import com.talvito.gbumps.fx.FxRegistry;
import com.talvito.gbumps.fx.GbFX;

import javafx.scene.layout.StackPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import processing.core.PApplet;
import processing.sound.AudioIn;
import processing.sound.FFT;

public class CompositeRenderer extends PApplet implements RendererInstance{
	
	
	public final static String TOPIC_PREFIX="fft_";
	// requested viewer dimensions
	private int requestedWidth, requestedHeight;
	private static int lastFrame=0;
	
	private boolean increaseFrame=false;
	private boolean takeScreenshot=false;
	
	Logger logger;
	
	// reference to the Renderer instance, allows to get visual params from other classes
	static CompositeRenderer renderer;
	
	
	// FFT functionality
	FFT fft;
    float fft1_val;
	
    AudioIn in;
	  int bands = 16;

	  float[] spectrum = new float[bands];
	  
	// setting on intantiation, non-positive values fall back to the display size
	public CompositeRenderer(int xViewerResolution, int yViewerResolution){
		// Non-positive requests copy displayWidth or displayHeight here; settings then treats any
		// zero as a request for the full display size.
		if(xViewerResolution>0){this.requestedWidth=xViewerResolution;}else{this.requestedWidth=displayWidth;}
		if(yViewerResolution>0){this.requestedHeight=yViewerResolution;}else{this.requestedHeight=displayHeight;}
		
	}
	

	@Override
	public void settings() {
		if(requestedWidth==0 || requestedHeight==0){
			size(displayWidth,displayHeight,  P3D);	
			
		}else{
			
			size(requestedWidth,requestedHeight,  P3D);
			
		}		
		// Only the first instance is kept; later windows never replace it.
		if(renderer==null){renderer=this;}
		
	}
	
	
	public StackPane getFxUI(){
		return null;
	}
	
	
	public static CompositeRenderer getRenderer(){
		return renderer;
	}
	
	public void resize(int w,int h){
		logger.info("Resize request:"+w+","+h);
		surface.setSize(w, h);
	}
	
	@Override
	public void setup() {
		if(renderer==null){renderer=this;}
		logger=LoggerFactory.getLogger(CompositeRenderer.class);
		background(255);
		
		
	}

	@Override
	public void draw() {
			
		// The counter is static, so every instance with this flag set advances the same value.
		if(increaseFrame==true)lastFrame++; 
		background(0);
			// getAllFx copies the list to an array, so effects render in list order from a
			// snapshot.
			for(GbFX fx:FxRegistry.getRegistry().getAllFx()){
				fx.render(this);
			}
			// Saved after all effects have drawn; clearing the flag limits it to one file per
			// request.
			if(isTakeScreenshot()==true){
				saveFrame("gbumps-######.png");
				setTakeScreenshot(false);
			}
		
		
	}


	public static int getLastFrame() {
		return lastFrame;
	}


	public static void setLastFrame(int lastFrame) {
		CompositeRenderer.lastFrame = lastFrame;
	}


	public boolean isIncreaseFrame() {
		return increaseFrame;
	}


	public void setIncreaseFrame(boolean increaseFrame) {
		this.increaseFrame = increaseFrame;
	}


	@Override
	public String getInstanceName() {
		return "compositeRenderer";
	}
	
	public boolean isTakeScreenshot() {
		return takeScreenshot;
	}


	public void setTakeScreenshot(boolean takeScreenshot) {
		this.takeScreenshot = takeScreenshot;
	}
	
}
