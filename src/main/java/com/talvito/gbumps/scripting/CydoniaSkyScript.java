/*
 * Fills a TimelineManager with four timed steps for one show, at times 10, 10000, 14000 and 20000.
 * All four are added with addAction, so none is the manager's init action. Each step creates
 * effects and generator nodes, sets their starting parameters, registers them, and then attaches
 * parameters to channels named after the generators.
 */
package com.talvito.gbumps.scripting;

import com.talvito.gbumps.fx.FxRegistry;
import com.talvito.gbumps.fx.dummyeffects.SimpleBackgroundFX;
import com.talvito.gbumps.fx.filter.FilterFx;
import com.talvito.gbumps.fx.imageset.ImageItem;
import com.talvito.gbumps.fx.imageset.ImagesetFx;
import com.talvito.gbumps.fx.rasters.RastersFx;
import com.talvito.gbumps.fx.supernova.SupernovaFx;
import com.talvito.gbumps.node.NodeRegistry;
import com.talvito.gbumps.node.inputfft.GbInputFFT;
import com.talvito.gbumps.node.polygen.GbPolygen;
import com.talvito.gbumps.node.randomgen.GbRandomgen;

public class CydoniaSkyScript {
	public static void populateTimeline(TimelineManager mgr) {
		
		// Points the node named "InputFFT" at an audio file and adds a raster effect that starts
		// fully transparent. Its transparency is then driven by a new poly generator whose poly
		// string holds two points separated by ";".
		mgr.addAction(new TimelineAction(10, "init", new ActionInterface() {public void runAction() {
			NodeRegistry reg = NodeRegistry.getRegistry();

			GbInputFFT gbInputFFT = (GbInputFFT)reg.findNodeByName("InputFFT");
			gbInputFFT.getInputFFT().setFileInput("cydonian.mp3");
			
			FxRegistry fxReg = FxRegistry.getRegistry();
			
			RastersFx rasters = new RastersFx("InitRasters");
			rasters.findParameterByName("transparency").setValue(0);
			
			GbPolygen rastersFadeIn = new GbPolygen("RastersFadeIn");
			rastersFadeIn.setPolyString("0,0;3000,100");
			rastersFadeIn.findParameterByName("looptype").setValue(1);

			reg.addNode(rastersFadeIn);
			fxReg.addFx(rasters);

			// Both the node and the effect are registered before the transparency attaches, by
			// name, to the node's "_poly" channel; the poly is reset only after that.
			rasters.findParameterByName("transparency").attachChannel("RastersFadeIn_poly");
			
			rastersFadeIn.resetPoly();
		}}));
		
		mgr.addAction(new TimelineAction(10000, "add nova", new ActionInterface() {public void runAction() {
			FxRegistry reg = FxRegistry.getRegistry();
			reg.addFx(new SupernovaFx("testNova"));
		}}));
		
		// Adds an image effect with one positioned, sized image, plus a white background (R, G and
		// B are all 255) whose transparency follows the "mosBlast_poly" channel. The image itself
		// stays at 0 transparency until the final step sets it to 100.
		mgr.addAction(new TimelineAction(14000, "logo blast", new ActionInterface() {public void runAction() {
			ImagesetFx mosImage = new ImagesetFx("mosImage");
			mosImage.findParameterByName("transparency").setValue(0);
			
			ImageItem mosItem = new ImageItem();
			mosItem.setFilename("mos.png");
			mosItem.findParameterByName("posX").setFloatValue(-10);
			mosItem.findParameterByName("posY").setFloatValue(-170);
			
			mosItem.findParameterByName("sizeX").setValue(35);
			mosItem.findParameterByName("sizeY").setValue(35);
			mosImage.addImage(mosItem);
			mosImage.findParameterByName("currentImage").setValue(0);
			
			FxRegistry fxReg = FxRegistry.getRegistry();
			fxReg.addFx(mosImage);
			
			GbPolygen mosBlast = new GbPolygen("mosBlast");
			mosBlast.setPolyString("0,100;1000,30;2000,20;3000,10");
			mosBlast.findParameterByName("looptype").setValue(1);
			
			NodeRegistry nodeReg = NodeRegistry.getRegistry();
			nodeReg.addNode(mosBlast);
			
			SimpleBackgroundFX back = new SimpleBackgroundFX("mos_back");
			back.findParameterByName("transparency").setValue(0);
			back.findParameterByName("R").setValue(255);
			back.findParameterByName("G").setValue(255);
			back.findParameterByName("B").setValue(255);
			
			fxReg.addFx(back);
			
			back.findParameterByName("transparency").attachChannel("mosBlast_poly");
			mosBlast.resetPoly();
			
			mosImage.findParameterByName("transparency").setValue(100);
		}}));
		
		mgr.addAction(new TimelineAction(20000, "filtercrazy", new ActionInterface() {public void runAction() {
			FxRegistry fxReg = FxRegistry.getRegistry();
			NodeRegistry nodeReg = NodeRegistry.getRegistry();
			
			// A random generator with max 8 runs in non-manual mode, fed by an FFT beat channel.
			// The filter starts at type 5, after which its type follows the generator's "_rnd"
			// channel.
			GbRandomgen randomGen = new GbRandomgen("filterGen");
			randomGen.findParameterByName("max").setValue(8);
			nodeReg.addNode(randomGen);
			randomGen.setManual(false);
			randomGen.findParameterByName("beat").attachChannel("InputFFT_fft_beat_2");
			
			FilterFx filter = new FilterFx("filter");
			filter.findParameterByName("type").setValue(5);
			fxReg.addFx(filter);
			
			filter.findParameterByName("type").attachChannel("filterGen_rnd");
			
		}}));
		
	}
}
