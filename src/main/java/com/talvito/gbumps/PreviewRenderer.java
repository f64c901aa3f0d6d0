package com.talvito.gbumps;

import com.talvito.gbumps.fx.GbFX;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import processing.core.PApplet;

public class PreviewRenderer extends PApplet implements RendererInstance{
	
	/**
	 * Preview window class.
	 */
	
	// requested viewer dimensions
	private int requestedWidth=320;
	private int requestedHeight=240;
	
	// referenced fx - initially null
	private GbFX fx;
	
	Logger logger;
	
	// reference to the Renderer instance, allows to get visual params from other classes
	static PreviewRenderer renderer;
	

	@Override
	public void settings() {
		size(requestedWidth,requestedHeight,  P3D);
			
	}
	
	/**
	 * Each new preview clears the static reference so that its own setup claims it.
	 */
	public PreviewRenderer(){
		renderer=null;
	}
	
	public static PreviewRenderer getRenderer(){
		return renderer;
	}
	
	@Override
	public void setup() {
		if(renderer==null){renderer=this;}
		logger=LoggerFactory.getLogger(PreviewRenderer.class);
		
		// attachFx must be called before setup runs, because the title reads the effect's name.
		frame.setTitle(fx.getFxInstanceName()+" preview:");
		
		background(0);
		
	}
	
	
	public void attachFx(GbFX fx){
		this.fx=fx;
		
	}

	@Override
	public void draw() {
		background(0);
		// Without an attached effect, only the black background is drawn.
		if(fx!=null){
			fx.renderPreview(this);
		}
		
		
		
	}


	@Override
	public String getInstanceName() {
		return "previewRenderer";
	}
	
}
