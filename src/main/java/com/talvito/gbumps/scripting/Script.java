/*
 * Builds a demo timeline on a TimelineManager: one init action, registered with addInitAction, and
 * a series of actions at fixed timeline positions. The init action creates the effects and nodes,
 * sets their parameters, registers them with the FxRegistry and NodeRegistry singletons, and wires
 * parameters to named channels. Those channels come from the InputFFT bands, sine nodes, polygon
 * generators, math nodes and randomizers. Later actions switch objects on and off, change which
 * image an image set shows, reorder effects and rewire channels, and the last one replaces visCpu
 * with an end-scene effect. They all share state through the public static fields, so the init
 * action must run before any timed action or those fields are still null.
 */
package com.talvito.gbumps.scripting;

import com.talvito.gbumps.fx.FxRegistry;
import com.talvito.gbumps.fx.GbFX;
import com.talvito.gbumps.fx.demo.EndSceneFx;
import com.talvito.gbumps.fx.demo.PlanesFx;
import com.talvito.gbumps.fx.dummyeffects.SimpleBackgroundFX;
import com.talvito.gbumps.fx.filter.FilterFx;
import com.talvito.gbumps.fx.frame.FrameFx;
import com.talvito.gbumps.fx.imageset.ImageItem;
import com.talvito.gbumps.fx.imageset.ImagesetFx;
import com.talvito.gbumps.fx.object3d.Object3DFx;
import com.talvito.gbumps.fx.pixels3d.Pixels3D;
import com.talvito.gbumps.fx.rasters.RastersFx;
import com.talvito.gbumps.fx.supernova.SupernovaFx;
import com.talvito.gbumps.fx.visualcpu.VisCpuFx;
import com.talvito.gbumps.node.NodeRegistry;
import com.talvito.gbumps.node.inputfft.GbInputFFT;
import com.talvito.gbumps.node.math.GbMath;
import com.talvito.gbumps.node.polygen.GbPolygen;
import com.talvito.gbumps.node.randomgen.GbRandomgen;
import com.talvito.gbumps.node.randomizer.GbRandomizer;
import com.talvito.gbumps.node.randomset.GbRandomset;
import com.talvito.gbumps.node.sin.GbSinNode;

/**
 * Here we keep everything related to creating and manipulating FX's
 * and nodes in the timeline.
 */
public class Script {
	
	/**
	 * Shared handles to the effects and nodes built by the init action. They stay null until it
	 * runs, and most timed actions reach their objects through these fields rather than looking
	 * them up by name.
	 */
	public static SimpleBackgroundFX frontColor;
	public static SimpleBackgroundFX strobeColor;
	public static SupernovaFx nova;
	public static GbPolygen frontColorPoly;
	public static GbPolygen asmPoly;
	/**
	 * Background image set. Counting items in the order they are added, schemaItem is index 0,
	 * motherItem 1, skyItem 2, chuckSky 3, power1Sky 4 and mosSky 5; the timed actions write these
	 * numbers to its currentImage parameter.
	 */
	public static ImagesetFx backImage;
	public static ImageItem schemaItem;
	public static ImageItem motherItem;
	public static ImageItem skyItem;
	public static ImageItem chuckSky;
	public static ImageItem power1Sky;
	public static ImageItem mosSky;
	public static GbSinNode backRotate;
	/**
	 * Foreground image set. By add order emptyItem is index 0, neptunItem 1, titleItem 2,
	 * chuckItem 3, aluItem 4, moseisleyItem 5, speedItem 6 and flynnItem 7.
	 */
	public static ImagesetFx frontImage;
	public static ImageItem emptyItem;
	public static ImageItem neptunItem;
	public static ImageItem flynnItem;
	public static ImageItem titleItem;
	public static ImageItem chuckItem;
	public static ImageItem aluItem;
	public static ImageItem moseisleyItem;
	public static ImageItem speedItem;
	/**
	 * Credits heading set, with greetsItem at index 0 and asmItem at index 1.
	 */
	public static ImagesetFx creditsTitle;
	public static ImageItem greetsItem;
	public static ImageItem asmItem;
	/**
	 * Group greetings set. It holds ten entries, indices 0 to 9, because greetsLamers is added
	 * twice before the other groups.
	 */
	public static ImagesetFx creditsGroups;
	public static ImageItem greetsLamers;
	public static ImageItem greetsMEC;
	public static ImageItem greetsDesire;
	public static ImageItem greetsCheckpoint;
	public static ImageItem greetsMadTeam;
	public static ImageItem greetsDune;
	public static ImageItem greetsMystic;
	public static ImageItem greetsTaquart;
	public static ImageItem greetsBlackSun;
	/**
	 * Filter whose type is a fixed number at first, and from the power2 action is driven by
	 * filterRand.
	 */
	public static FilterFx filter;
	public static Object3DFx mosObj;
	public static GbSinNode mosRotate;
	public static GbSinNode mosRotateX;
	public static FrameFx frame;
	public static VisCpuFx cpu;
	public static PlanesFx rainbow;
	public static RastersFx rasters;
	public static Object3DFx atariObj;
	public static Object3DFx xeObj;
	public static Object3DFx vcsObj;
	public static Object3DFx joyObj;
	public static Object3DFx moslogoObj;
	public static Object3DFx clogoObj;
	public static Object3DFx crownObj;
	public static Object3DFx fredObj;
	public static Object3DFx robboObj;
	public static Object3DFx monteObj;
	public static Pixels3D pixels;
	/**
	 * Randomizers whose numbered outputs are bound to the visible parameter of the 3D models.
	 * objRand serves three computer models, gameRand four game models and logoRand three logos.
	 */
	public static GbRandomizer objRand;
	public static GbRandomizer gameRand;
	public static GbRandomizer logoRand;
	public static GbRandomset filterRand;
	public static GbRandomgen creditsRand;
	/**
	 * Sine nodes. Each publishes a channel named after the string passed to its constructor plus
	 * _sin, and that is the name other parameters attach to.
	 */
	public static GbSinNode objRotate;
	public static GbSinNode schemaLFO;
	public static GbSinNode rainbowLFO;
	public static GbSinNode gameLFOY;
	public static GbSinNode gameLFOX;
	public static GbSinNode novaLFOX;
	
	/**
	 * Math nodes. Each publishes its result as its node name plus _out.
	 */
	public static GbMath pixelizeFFT;
	public static GbMath pixelizeTotal;
	public static GbMath strokeFFT;
	public static GbMath strokeTotal;
	public static GbMath rotateFFT4;
	public static GbMath rotateSum;
	
	/**
	 * Polygon generators. Each publishes its node name plus _poly, and resetPoly restarts the
	 * points set on it.
	 */
	public static GbPolygen skyPoly;
	public static GbPolygen power1SkyPoly;

	/**
	 * Only registers actions on mgr; nothing here runs them. The manager calls runAction later:
	 * the init action through addInitAction, and the rest at the position passed as the first
	 * TimelineAction argument.
	 */
	public static void populateTimeline(TimelineManager mgr) {
		// Builds the scene graph once. Most effects are registered with setFxState(false), so they
		// stay hidden until a timed action enables them; frontImage is enabled before
		// registration, and visCpu is never disabled here.
		mgr.addInitAction(new TimelineAction(0,"initAction", new ActionInterface() {
			@Override
			public void runAction() {
				NodeRegistry reg = NodeRegistry.getRegistry();
				FxRegistry fxReg = FxRegistry.getRegistry();
				// InputFFT is looked up and cast, so it must already be registered as a
				// GbInputFFT. Its channels, such as InputFFT_fft_1, InputFFT_fft_2 and
				// InputFFT_fft_beat_4, feed the audio-driven wiring below.
				GbInputFFT gbInputFFT = (GbInputFFT)reg.findNodeByName("InputFFT");

				// nodes
				
				pixelizeFFT = new GbMath("pixelizeFFT");
				// Each node is added to the registry before anything attaches to its output.
				// pixelizeTotal is built after pixelizeFFT because it reads pixelizeFFT_out.
				reg.addNode(pixelizeFFT);
				// Start of the pixelize chain: FFT band 2 goes into pixelizeFFT, pixelizeFFT_out
				// goes into pixelizeTotal, and from the logo1 action pixelizeTotal_out drives the
				// filter's shift_power.
				pixelizeFFT.findParameterByName("par1").attachChannel("InputFFT_fft_2");
				pixelizeFFT.findParameterByName("par2").setFloatValue(4.0f);
				pixelizeFFT.findParameterByName("type").setValue(3);
				
				pixelizeTotal = new GbMath("pixelizeTotal");
				reg.addNode(pixelizeTotal);
				pixelizeTotal.findParameterByName("par1").attachChannel("pixelizeFFT_out");
				pixelizeTotal.findParameterByName("par2").setFloatValue(4.0f);
				pixelizeTotal.findParameterByName("type").setValue(0);

				// strokeFFT and strokeTotal both read band 2 directly with par2 set to 2 and
				// differ only in type. Unlike the pixelize pair, neither reads the other's output.
				strokeFFT = new GbMath("strokeFFT");
				reg.addNode(strokeFFT);
				strokeFFT.findParameterByName("par1").attachChannel("InputFFT_fft_2");
				strokeFFT.findParameterByName("par2").setFloatValue(2.0f);
				strokeFFT.findParameterByName("type").setValue(3);
				
				strokeTotal = new GbMath("strokeTotal");
				reg.addNode(strokeTotal);
				strokeTotal.findParameterByName("par1").attachChannel("InputFFT_fft_2");
				strokeTotal.findParameterByName("par2").setFloatValue(2.0f);
				strokeTotal.findParameterByName("type").setValue(2);

				skyPoly = new GbPolygen("skyPoly");
				// The string reads as the points (0,0) and (13000,-400). The output drives
				// skyItem's posX, and the towers of alu and round blocks p1 actions restart it
				// with resetPoly.
				skyPoly.setPolyString("0,0;13000,-400");
				reg.addNode(skyPoly);

				power1SkyPoly = new GbPolygen("power1SkyPoly");
				// The points hold 0 until 9000 and reach 80 at 12000. From the power1 action this
				// output drives backImage transparency; moseisley and cpu depart replace the
				// points before using it again.
				power1SkyPoly.setPolyString("0,0;9000,0;12000,80");
				power1SkyPoly.findParameterByName("looptype").setValue(1);
				reg.addNode(power1SkyPoly);
				
				// fx's

				rasters = new RastersFx("rasters");
				// All raster parameters and the colour set are in place before regenerate is
				// called. The effect stays disabled until startAll.
				rasters.findParameterByName("rastercount").setValue(15);
				rasters.findParameterByName("maxspeed").setValue(3);
				rasters.findParameterByName("maxwidth").setValue(2);
				rasters.findParameterByName("maxblur").setValue(6);
				rasters.findParameterByName("transparency").setValue(50);
				rasters.setCurrentColorSet(1);
				rasters.regenerate();
				rasters.setFxState(false);
				fxReg.addFx(rasters);
				// The spectrum parameter group is bound to the whole InputFFT_fft channel group,
				// and this is done after the fx is registered.
				rasters.findParameterGroupByName("spectrum").assignChannelGroup("InputFFT_fft");

				nova = new SupernovaFx("nova");
				// nova gets fixed inner sizes, transparency 50 and fxY 55 before regenerate. Its
				// fxX is then bound to novaLFOX_sin, so fxX follows that sine.
				nova.setCurrentColorSet(2);
				nova.setFxState(false);
				nova.findParameterByName("set1inner").setValue(10);
				nova.findParameterByName("set2inner").setValue(15);
				nova.findParameterByName("set3inner").setValue(30);
				nova.setFxTransparency(50);
				nova.findParameterByName("fxY").setFloatValue(55.0f);
				nova.regenerate();
				fxReg.addFx(nova);

				novaLFOX = new GbSinNode("novaLFOX");
				novaLFOX.findParameterByName("period").setValue(20);
				novaLFOX.findParameterByName("amplitude").setValue(50);
				novaLFOX.findParameterByName("offset").setValue(50);
				reg.addNode(novaLFOX);
				nova.findParameterByName("fxX").attachChannel("novaLFOX_sin");

				cpu = new VisCpuFx("visCpu");
				
				// visCpu is registered without setFxState(false) and takes its audio from the file
				// set on the InputFFT node right after.
				cpu.setDtState(true);
				cpu.setDtClean(true);
				fxReg.addFx(cpu);
				gbInputFFT.getInputFFT().setFileInput("cydonian.mp3");
				// The audio input is paused right after the file is set, before the CPU segments
				// are loaded.
				gbInputFFT.getInputFFT().pauseTimeline();
				
				// The segment reload and both channel attachments run between setLoading(true) and
				// setLoading(false), a static flag on VisCpuFx. resetTime runs once the flag is
				// cleared.
				VisCpuFx.setLoading(true);
				cpu.control.reloadSegments();
				// Band 1 drives tOnHeight and band 2 drives tOffHeight. The moseisley action
				// detaches both, and cpu dreams attaches the same two channels again.
				cpu.findParameterByName("tOnHeight").attachChannel("InputFFT_fft_1");
				cpu.findParameterByName("tOffHeight").attachChannel("InputFFT_fft_2");
				VisCpuFx.setLoading(false);
				VisCpuFx.resetTime();
				
				// This sine feeds both posX and posY of schemaItem, so the two coordinates always
				// hold the same value.
				schemaLFO = new GbSinNode("schemaLFO");
				schemaLFO.findParameterByName("period").setValue(10);
				schemaLFO.findParameterByName("amplitude").setValue(20);
				schemaLFO.findParameterByName("offset").setValue(-30);
				reg.addNode(schemaLFO);
				
				backImage = new ImagesetFx("backImage");
				backImage.setFxState(false);
				// Each ImageItem gets a file and a size and is then appended. The order of the
				// addImage calls fixes the index that every later currentImage value refers to, so
				// inserting an item shifts all of those numbers.
				schemaItem = new ImageItem();
				schemaItem.setFilename("mos_schema1.png");
				schemaItem.findParameterByName("sizeX").setValue(150);
				schemaItem.findParameterByName("sizeY").setValue(150);
				backImage.addImage(schemaItem);
				motherItem = new ImageItem();
				motherItem.setFilename("motherboard.png");
				motherItem.findParameterByName("sizeX").setValue(100);
				motherItem.findParameterByName("sizeY").setValue(100);
				backImage.addImage(motherItem);
				skyItem = new ImageItem();
				skyItem.setFilename("sun360_v3.png");
				skyItem.findParameterByName("sizeX").setValue(500);
				skyItem.findParameterByName("sizeY").setValue(100);
				backImage.addImage(skyItem);
				
				chuckSky= new ImageItem();
				chuckSky.setFilename("skychuck.png");
				chuckSky.findParameterByName("sizeX").setValue(100);
				chuckSky.findParameterByName("sizeY").setValue(100);
				backImage.addImage(chuckSky);
				
				power1Sky = new ImageItem();
				power1Sky.setFilename("skypower1a.png");
				power1Sky.findParameterByName("sizeX").setValue(100);
				power1Sky.findParameterByName("sizeY").setValue(100);
				backImage.addImage(power1Sky);
				
				mosSky = new ImageItem();
				mosSky.setFilename("skymos.png");
				mosSky.findParameterByName("sizeX").setValue(100);
				mosSky.findParameterByName("sizeY").setValue(100);
				backImage.addImage(mosSky);
				
				// backImage starts on index 0, schemaItem, with transparency 100. Its item
				// channels are attached only after addFx.
				backImage.findParameterByName("currentImage").setValue(0);
				backImage.findParameterByName("transparency").setValue(100);
				fxReg.addFx(backImage);
				schemaItem.findParameterByName("posX").attachChannel("schemaLFO_sin");
				schemaItem.findParameterByName("posY").attachChannel("schemaLFO_sin");
				
				// skyPoly is already registered, so skyPoly_poly exists when skyItem's posX
				// attaches to it.
				skyItem.findParameterByName("posX").attachChannel("skyPoly_poly");
				
				filter = new FilterFx("filter");
				filter.setFxState(false);
				// Type 6 is only the starting value. show chuck sets it to 0, and from power2 the
				// type follows filterRand instead.
				filter.findParameterByName("type").setValue(6);
				fxReg.addFx(filter);
				
				filterRand = new GbRandomset("filterRand");
				// Comma-separated list that filterRand draws from. Later actions change it to 5,
				// then 2,3,4,5, then 2,3,5,9.
				filterRand.setRandomString("0,3,4,5");
				filterRand.setManual(false);
				reg.addNode(filterRand);
				// The beat parameter follows InputFFT_fft_beat_4, as it does for objRand,
				// gameRand, logoRand and creditsRand.
				filterRand.findParameterByName("beat").attachChannel("InputFFT_fft_beat_4");
				
				rainbow = new PlanesFx("rainbow");
				rainbow.setFxState(false);
				fxReg.addFx(rainbow);
				// The node is named rainbowLfo, so its channel is rainbowLfo_sin. Channel names
				// come from the constructor string, not the field name, so the node name and the
				// attached name must change together.
				rainbowLFO = new GbSinNode("rainbowLfo");
				rainbowLFO.findParameterByName("period").setValue(20);
				rainbowLFO.findParameterByName("amplitude").setValue(45);
				rainbowLFO.findParameterByName("offset").setValue(90);
				reg.addNode(rainbowLFO);
				rainbow.findParameterByName("angle").attachChannel("rainbowLfo_sin");
				
				// objRotate_sin is the rotY channel for atariObj, moslogoObj, clogoObj, xeObj,
				// vcsObj and joyObj, so all six turn in step.
				objRotate = new GbSinNode("objRotate");
				objRotate.findParameterByName("period").setValue(20);
				objRotate.findParameterByName("amplitude").setValue(360);
				objRotate.findParameterByName("offset").setValue(0);
				reg.addNode(objRotate);
				
				gameLFOY = new GbSinNode("gameLFOY");
				gameLFOY.findParameterByName("period").setValue(20);
				gameLFOY.findParameterByName("amplitude").setValue(30);
				gameLFOY.findParameterByName("offset").setValue(0);
				reg.addNode(gameLFOY);

				gameLFOX = new GbSinNode("gameLFOX");
				gameLFOX.findParameterByName("period").setValue(25);
				gameLFOX.findParameterByName("amplitude").setValue(15);
				gameLFOX.findParameterByName("offset").setValue(0);
				reg.addNode(gameLFOX);
				
				// Three outputs, out0 to out2, bound to the visible parameter of xeObj, vcsObj and
				// joyObj. Only this randomizer and creditsRand set rrobin.
				objRand = new GbRandomizer("objRand");
				objRand.setOutputsCount(3);
				objRand.setManual(false);
				objRand.findParameterByName("rrobin").setValue(1);
				reg.addNode(objRand);
				objRand.findParameterByName("beat").attachChannel("InputFFT_fft_beat_4");
				
				// Four outputs for fredObj, crownObj, monteObj and robboObj, bound to out0 through
				// out3 in that order. The count must reach out3, which robboObj uses.
				gameRand = new GbRandomizer("gameRand");
				gameRand.setOutputsCount(4);
				gameRand.setManual(false);
				reg.addNode(gameRand);
				gameRand.findParameterByName("beat").attachChannel("InputFFT_fft_beat_4");
				
				// Three outputs, bound to atariObj, moslogoObj and clogoObj on out0 to out2.
				logoRand = new GbRandomizer("logoRand");
				logoRand.setOutputsCount(3);
				logoRand.setManual(false);
				reg.addNode(logoRand);
				logoRand.findParameterByName("beat").attachChannel("InputFFT_fft_beat_4");
				
				mosRotate = new GbSinNode("mosRotate");
				mosRotate.findParameterByName("period").setValue(20);
				mosRotate.findParameterByName("amplitude").setValue(180);
				mosRotate.findParameterByName("offset").setValue(0);
				reg.addNode(mosRotate);
				mosRotateX = new GbSinNode("mosRotateX");
				mosRotateX.findParameterByName("period").setValue(10);
				mosRotateX.findParameterByName("amplitude").setValue(30);
				mosRotateX.findParameterByName("offset").setValue(0);
				reg.addNode(mosRotateX);
				mosObj = new Object3DFx("3d_mos");
				// mosObj sets rotX to 20 and size to 18.5. Both rotY and rotX are then attached to
				// sine nodes, rotX to mosRotateX_sin.
				mosObj.setShapeFilename("mos6502_01.obj");
				mosObj.setDtState(true);
				mosObj.findParameterByName("light").setValue(0);
				mosObj.findParameterByName("rotX").setFloatValue(20.0f);
				mosObj.findParameterByName("size").setFloatValue(18.5f);
				mosObj.setFxState(false);
				fxReg.addFx(mosObj);
				mosObj.findParameterByName("rotY").attachChannel("mosRotate_sin");
				mosObj.findParameterByName("rotX").attachChannel("mosRotateX_sin");
				
				atariObj = new Object3DFx("3d_atari");
				atariObj.setShapeFilename("atari_logo.obj");
				atariObj.findParameterByName("size").setFloatValue(50.0f);
				atariObj.setDtClean(false);
				atariObj.setDtState(true);
				atariObj.findParameterByName("rotX").setFloatValue(0.0f);
				atariObj.findParameterByName("fill").setValue(1);
				atariObj.findParameterByName("stroke_t").setValue(200);
				atariObj.findParameterByName("glenz").setValue(1);
				atariObj.findParameterByName("transparency").setValue(50);
				atariObj.findParameterByName("light").setValue(0);
				atariObj.setFxState(false);
				fxReg.addFx(atariObj);
				atariObj.findParameterByName("rotY").attachChannel("objRotate_sin");
				atariObj.findParameterByName("visible").attachChannel("logoRand_out0");
	
				// moslogoObj and clogoObj repeat atariObj's settings except for the model file and
				// the size, which these two leave unset.
				moslogoObj = new Object3DFx("3d_mos");
				moslogoObj.setShapeFilename("mos.obj");
				moslogoObj.setDtClean(false);
				moslogoObj.setDtState(true);
				moslogoObj.findParameterByName("rotX").setFloatValue(0.0f);
				moslogoObj.findParameterByName("fill").setValue(1);
				moslogoObj.findParameterByName("stroke_t").setValue(200);
				moslogoObj.findParameterByName("glenz").setValue(1);
				moslogoObj.findParameterByName("transparency").setValue(50);
				moslogoObj.findParameterByName("light").setValue(0);
				moslogoObj.setFxState(false);
				fxReg.addFx(moslogoObj);
				moslogoObj.findParameterByName("rotY").attachChannel("objRotate_sin");
				moslogoObj.findParameterByName("visible").attachChannel("logoRand_out1");
				
				clogoObj = new Object3DFx("3d_c64");
				clogoObj.setShapeFilename("clogo.obj");
				clogoObj.setDtClean(false);
				clogoObj.setDtState(true);
				clogoObj.findParameterByName("rotX").setFloatValue(0.0f);
				clogoObj.findParameterByName("fill").setValue(1);
				clogoObj.findParameterByName("stroke_t").setValue(200);
				clogoObj.findParameterByName("glenz").setValue(1);
				clogoObj.findParameterByName("transparency").setValue(50);
				clogoObj.findParameterByName("light").setValue(0);
				clogoObj.setFxState(false);
				fxReg.addFx(clogoObj);
				clogoObj.findParameterByName("rotY").attachChannel("objRotate_sin");
				clogoObj.findParameterByName("visible").attachChannel("logoRand_out2");
				
				
				xeObj = new Object3DFx("3d_xe");
				// xeObj is the only computer model that starts with setDtClean(false); power2 sets
				// the same on vcsObj and joyObj.
				xeObj.findParameterByName("size").setFloatValue(15.0f);
				xeObj.setShapeFilename("65xe_01.obj");
				xeObj.findParameterByName("light").setValue(0);
				xeObj.setDtClean(false);
				xeObj.setDtState(true);
				xeObj.findParameterByName("rotX").setFloatValue(15.0f);
				xeObj.setFxState(false);
				fxReg.addFx(xeObj);
				xeObj.findParameterByName("visible").attachChannel("objRand_out0");
				xeObj.findParameterByName("rotY").attachChannel("objRotate_sin");
				
				vcsObj = new Object3DFx("3d_vcs");
				vcsObj.setShapeFilename("a2600_01.obj");
				vcsObj.setDtClean(true);
				vcsObj.setDtState(true);
				vcsObj.findParameterByName("rotX").setFloatValue(30.0f);
				vcsObj.setFxState(false);
				fxReg.addFx(vcsObj);
				vcsObj.findParameterByName("visible").attachChannel("objRand_out1");
				vcsObj.findParameterByName("rotY").attachChannel("objRotate_sin");
				
				joyObj = new Object3DFx("3d_joy");
				joyObj.setShapeFilename("joy.obj");
				joyObj.setDtClean(true);
				joyObj.setDtState(true);
				joyObj.findParameterByName("rotX").setFloatValue(25.0f);
				joyObj.setFxState(false);
				fxReg.addFx(joyObj);
				joyObj.findParameterByName("visible").attachChannel("objRand_out2");
				joyObj.findParameterByName("rotY").attachChannel("objRotate_sin");
	
				// The four game models share size 20, a base rotX of 25, and the gameLFOY and
				// gameLFOX sines for rotY and rotX. Their visibility comes from gameRand.
				fredObj = new Object3DFx("3d_fred");
				fredObj.setShapeFilename("fred.obj");
				fredObj.setDtClean(true);
				fredObj.setDtState(true);
				fredObj.findParameterByName("rotX").setFloatValue(25.0f);
				fredObj.findParameterByName("size").setFloatValue(20.0f);
				fredObj.setFxState(false);
				fxReg.addFx(fredObj);
				fredObj.findParameterByName("visible").attachChannel("gameRand_out0");
				fredObj.findParameterByName("rotY").attachChannel("gameLFOY_sin");
				fredObj.findParameterByName("rotX").attachChannel("gameLFOX_sin");
				
				crownObj = new Object3DFx("3d_crown");
				crownObj.setShapeFilename("crown.obj");
				crownObj.setDtClean(true);
				crownObj.setDtState(true);
				crownObj.findParameterByName("rotX").setFloatValue(25.0f);
				crownObj.findParameterByName("size").setFloatValue(20.0f);
				crownObj.setFxState(false);
				fxReg.addFx(crownObj);
				crownObj.findParameterByName("visible").attachChannel("gameRand_out1");
				crownObj.findParameterByName("rotY").attachChannel("gameLFOY_sin");
				crownObj.findParameterByName("rotX").attachChannel("gameLFOX_sin");
				
				monteObj = new Object3DFx("3d_monte");
				monteObj.setShapeFilename("montezuma.obj");
				monteObj.setDtClean(true);
				monteObj.setDtState(true);
				monteObj.findParameterByName("rotX").setFloatValue(25.0f);
				monteObj.findParameterByName("size").setFloatValue(20.0f);
				monteObj.setFxState(false);
				fxReg.addFx(monteObj);
				monteObj.findParameterByName("visible").attachChannel("gameRand_out2");
				monteObj.findParameterByName("rotY").attachChannel("gameLFOY_sin");
				monteObj.findParameterByName("rotX").attachChannel("gameLFOX_sin");
				
				robboObj = new Object3DFx("3d_robbo");
				robboObj.setShapeFilename("robbo.obj");
				robboObj.setDtClean(true);
				robboObj.setDtState(true);
				robboObj.findParameterByName("rotX").setFloatValue(25.0f);
				robboObj.findParameterByName("size").setFloatValue(20.0f);
				robboObj.setFxState(false);
				fxReg.addFx(robboObj);
				robboObj.findParameterByName("visible").attachChannel("gameRand_out3");
				robboObj.findParameterByName("rotY").attachChannel("gameLFOY_sin");
				robboObj.findParameterByName("rotX").attachChannel("gameLFOX_sin");
				
				pixels = new Pixels3D("pixels");
				pixels.setFxState(false);
				fxReg.addFx(pixels);
				
				frame = new FrameFx("frames");
				// The frame starts with top 20 and bottom 80. The moseisley action changes it to
				// top 10 and bottom 90.
				frame.findParameterByName("top").setValue(20);
				frame.findParameterByName("bottom").setValue(80);
				frame.setFxState(false);
				fxReg.addFx(frame);
				
				frontImage = new ImagesetFx("frontImage");
				frontImage.setFxState(false);
				emptyItem = new ImageItem();
				// emptyItem is index 0 of frontImage, sized 1 by 1. The mos rotate top and power1
				// actions select it.
				emptyItem.setFilename("overlay_empty.png");
				emptyItem.findParameterByName("sizeX").setValue(1);
				emptyItem.findParameterByName("sizeY").setValue(1);
				frontImage.addImage(emptyItem);
				
				neptunItem = new ImageItem();
				neptunItem.setFilename("overlay_neptun.png");
				neptunItem.findParameterByName("sizeX").setValue(100);
				neptunItem.findParameterByName("sizeY").setValue(100);
				frontImage.addImage(neptunItem);
			
				titleItem = new ImageItem();
				titleItem.setFilename("title_title.png");
				titleItem.findParameterByName("sizeX").setValue(70);
				titleItem.findParameterByName("sizeY").setValue(20);
				titleItem.findParameterByName("posX").setFloatValue(0);
				titleItem.findParameterByName("posY").setFloatValue(102);
				titleItem.findParameterByName("align").setValue(6);
				titleItem.findParameterByName("keepRatio").setValue(1);
				frontImage.addImage(titleItem);
	
				chuckItem = new ImageItem();
				chuckItem.setFilename("chuck.png");
				chuckItem.findParameterByName("sizeX").setValue(50);
				chuckItem.findParameterByName("sizeY").setValue(100);
				chuckItem.findParameterByName("posX").setFloatValue(100);
				chuckItem.findParameterByName("posY").setFloatValue(100);
				chuckItem.findParameterByName("align").setValue(8);
				chuckItem.findParameterByName("keepRatio").setValue(2);
				frontImage.addImage(chuckItem);

				aluItem = new ImageItem();
				aluItem.setFilename("title_alu.png");
				aluItem.findParameterByName("sizeX").setValue(50);
				aluItem.findParameterByName("sizeY").setValue(50);
				aluItem.findParameterByName("posX").setFloatValue(98);
				aluItem.findParameterByName("posY").setFloatValue(16);
				aluItem.findParameterByName("align").setValue(2);
				aluItem.findParameterByName("keepRatio").setValue(1);
				frontImage.addImage(aluItem);

				moseisleyItem = new ImageItem();
				moseisleyItem.setFilename("title_moseisley.png");
				moseisleyItem.findParameterByName("sizeX").setValue(50);
				moseisleyItem.findParameterByName("sizeY").setValue(50);
				moseisleyItem.findParameterByName("posX").setFloatValue(5);
				moseisleyItem.findParameterByName("posY").setFloatValue(97);
				moseisleyItem.findParameterByName("align").setValue(6);
				moseisleyItem.findParameterByName("keepRatio").setValue(1);
				frontImage.addImage(moseisleyItem);
				
				speedItem = new ImageItem();
				speedItem.setFilename("6502_5.png");
				speedItem.findParameterByName("sizeX").setValue(50);
				speedItem.findParameterByName("sizeY").setValue(50);
				speedItem.findParameterByName("posX").setFloatValue(5);
				speedItem.findParameterByName("posY").setFloatValue(95);
				speedItem.findParameterByName("align").setValue(6);
				speedItem.findParameterByName("keepRatio").setValue(1);
				frontImage.addImage(speedItem);
				
				// This start index is replaced once flynnItem has been added, and startAll sets
				// index 1 again.
				frontImage.findParameterByName("currentImage").setValue(1);
				frontImage.findParameterByName("transparency").setValue(100);
				
				flynnItem = new ImageItem();
				flynnItem.setFilename("flynn_quote.png");
				flynnItem.findParameterByName("sizeX").setValue(100);
				flynnItem.findParameterByName("sizeY").setValue(100);
				frontImage.addImage(flynnItem);
				// flynnItem is the eighth item added, index 7, so it is the image frontImage shows
				// when it is registered enabled just below.
				frontImage.findParameterByName("currentImage").setValue(7);

				frontImage.setFxState(true);
				fxReg.addFx(frontImage);
				
				frontColorPoly = new GbPolygen("frontPoly");
				// The value is flat at 100 from 0 to 10000, so frontBlack starts at transparency
				// 100. Later actions replace these points and call resetPoly so each fade runs
				// from its first point.
				frontColorPoly.setPolyString("0,100;10000,100");
				frontColorPoly.findParameterByName("looptype").setValue(1);
				reg.addNode(frontColorPoly);
				frontColorPoly.resetPoly();
				
				asmPoly = new GbPolygen("asmPoly");
				// asmItem's posY follows this line from -10 to -100 in place of its fixed -10. The
				// moseisley action restarts it when the credits title switches to asmItem.
				asmPoly.setPolyString("0,-10;13000,-100");
				asmPoly.findParameterByName("looptype").setValue(1);
				reg.addNode(asmPoly);
				
				// Plain colour layer whose transparency follows frontPoly_poly. logo blast sets
				// its colour to 255,255,255, and towers fadeout sets it back to 0,0,0.
				frontColor = new SimpleBackgroundFX("frontBlack");
				frontColor.setFxState(false);
				fxReg.addFx(frontColor);
				frontColor.findParameterByName("transparency").attachChannel("frontPoly_poly");
				
				// White layer whose transparency tracks FFT band 2 whenever it is enabled.
				strobeColor = new SimpleBackgroundFX("frontStrobe");
				strobeColor.findParameterByName("R").setValue(255);
				strobeColor.findParameterByName("G").setValue(255);
				strobeColor.findParameterByName("B").setValue(255);
				strobeColor.setFxState(false);
				fxReg.addFx(strobeColor);
				strobeColor.findParameterByName("transparency").attachChannel("InputFFT_fft_2");
				
				
				creditsTitle = new ImagesetFx("creditsTitle");
				creditsTitle.setFxState(false);

				greetsItem = new ImageItem();
				greetsItem.setFilename("greets.png");
				greetsItem.findParameterByName("sizeX").setValue(60);
				greetsItem.findParameterByName("sizeY").setValue(50);
				greetsItem.findParameterByName("posX").setFloatValue(10);
				greetsItem.findParameterByName("posY").setFloatValue(15);
				greetsItem.findParameterByName("keepRatio").setValue(1);
				creditsTitle.addImage(greetsItem);
				asmItem = new ImageItem();
				asmItem.setFilename("overlay_asm.png");
				asmItem.findParameterByName("sizeX").setValue(35);
				asmItem.findParameterByName("sizeY").setValue(50);
				asmItem.findParameterByName("posX").setFloatValue(65);
				asmItem.findParameterByName("posY").setFloatValue(-10);
				asmItem.findParameterByName("keepRatio").setValue(1);
				creditsTitle.addImage(asmItem);
				
				creditsTitle.findParameterByName("currentImage").setValue(0);
				creditsTitle.findParameterByName("transparency").setValue(100);
				fxReg.addFx(creditsTitle);
				asmItem.findParameterByName("posY").attachChannel("asmPoly_poly");
				
				// Every group item uses posX 0 and posY 22, so each appears in the same spot and
				// only the selected index changes.
				int creditsYPos = 22;
				creditsGroups = new ImagesetFx("creditsGroups");
				creditsGroups.setFxState(false);
				greetsLamers = new ImageItem();
				greetsLamers.setFilename("greets_lamers.png");
				greetsLamers.findParameterByName("sizeX").setValue(100);
				greetsLamers.findParameterByName("sizeY").setValue(50);
				greetsLamers.findParameterByName("posX").setFloatValue(0);
				greetsLamers.findParameterByName("posY").setFloatValue(creditsYPos);
				greetsLamers.findParameterByName("keepRatio").setValue(1);
				creditsGroups.addImage(greetsLamers);
				
				creditsGroups.addImage(greetsLamers); // just for padding for i==0
				greetsMEC = new ImageItem();
				greetsMEC.setFilename("greets_mec.png");
				greetsMEC.findParameterByName("sizeX").setValue(100);
				greetsMEC.findParameterByName("sizeY").setValue(50);
				greetsMEC.findParameterByName("posX").setFloatValue(0);
				greetsMEC.findParameterByName("posY").setFloatValue(creditsYPos);
				greetsMEC.findParameterByName("keepRatio").setValue(1);
				creditsGroups.addImage(greetsMEC);
				greetsDesire = new ImageItem();
				greetsDesire.setFilename("greets_desire.png");
				greetsDesire.findParameterByName("sizeX").setValue(100);
				greetsDesire.findParameterByName("sizeY").setValue(50);
				greetsDesire.findParameterByName("posX").setFloatValue(0);
				greetsDesire.findParameterByName("posY").setFloatValue(creditsYPos);
				greetsDesire.findParameterByName("keepRatio").setValue(1);
				creditsGroups.addImage(greetsDesire);
				greetsMadTeam = new ImageItem();
				greetsMadTeam.setFilename("greets_madteam.png");
				greetsMadTeam.findParameterByName("sizeX").setValue(100);
				greetsMadTeam.findParameterByName("sizeY").setValue(50);
				greetsMadTeam.findParameterByName("posX").setFloatValue(0);
				greetsMadTeam.findParameterByName("posY").setFloatValue(creditsYPos);
				greetsMadTeam.findParameterByName("keepRatio").setValue(1);
				creditsGroups.addImage(greetsMadTeam);
				greetsCheckpoint = new ImageItem();
				greetsCheckpoint.setFilename("greets_checkpoint.png");
				greetsCheckpoint.findParameterByName("sizeX").setValue(100);
				greetsCheckpoint.findParameterByName("sizeY").setValue(50);
				greetsCheckpoint.findParameterByName("posX").setFloatValue(0);
				greetsCheckpoint.findParameterByName("posY").setFloatValue(creditsYPos);
				greetsCheckpoint.findParameterByName("keepRatio").setValue(1);
				creditsGroups.addImage(greetsCheckpoint);
				greetsDune = new ImageItem();
				greetsDune.setFilename("greets_dune.png");
				greetsDune.findParameterByName("sizeX").setValue(100);
				greetsDune.findParameterByName("sizeY").setValue(50);
				greetsDune.findParameterByName("posX").setFloatValue(0);
				greetsDune.findParameterByName("posY").setFloatValue(creditsYPos);
				greetsDune.findParameterByName("keepRatio").setValue(1);
				creditsGroups.addImage(greetsDune);
				greetsMystic = new ImageItem();
				greetsMystic.setFilename("greets_mystic.png");
				greetsMystic.findParameterByName("sizeX").setValue(100);
				greetsMystic.findParameterByName("sizeY").setValue(50);
				greetsMystic.findParameterByName("posX").setFloatValue(0);
				greetsMystic.findParameterByName("posY").setFloatValue(creditsYPos);
				greetsMystic.findParameterByName("keepRatio").setValue(1);
				creditsGroups.addImage(greetsMystic);
				greetsTaquart = new ImageItem();
				greetsTaquart.setFilename("greets_taquart.png");
				greetsTaquart.findParameterByName("sizeX").setValue(100);
				greetsTaquart.findParameterByName("sizeY").setValue(50);
				greetsTaquart.findParameterByName("posX").setFloatValue(0);
				greetsTaquart.findParameterByName("posY").setFloatValue(creditsYPos);
				greetsTaquart.findParameterByName("keepRatio").setValue(1);
				creditsGroups.addImage(greetsTaquart);
				greetsBlackSun = new ImageItem();
				greetsBlackSun.setFilename("greets_blacksun.png");
				greetsBlackSun.findParameterByName("sizeX").setValue(100);
				greetsBlackSun.findParameterByName("sizeY").setValue(50);
				greetsBlackSun.findParameterByName("posX").setFloatValue(0);
				greetsBlackSun.findParameterByName("posY").setFloatValue(creditsYPos);
				greetsBlackSun.findParameterByName("keepRatio").setValue(1);
				creditsGroups.addImage(greetsBlackSun);
				
				// Starts on index 1, the second copy of greetsLamers. Once creditsRand_rnd is
				// attached, that channel sets the index.
				creditsGroups.findParameterByName("currentImage").setValue(1);
				creditsGroups.findParameterByName("transparency").setValue(100);
				fxReg.addFx(creditsGroups);
				
				creditsRand = new GbRandomgen("creditsRand");
				// max 9 matches the highest index of creditsGroups, whose ten items run from 0 to
				// 9.
				creditsRand.findParameterByName("max").setValue(9);
				creditsRand.findParameterByName("rrobin").setValue(1);
				creditsRand.setManual(false);
				reg.addNode(creditsRand);
				creditsRand.findParameterByName("beat").attachChannel("InputFFT_fft_beat_4");
				creditsGroups.findParameterByName("currentImage").attachChannel("creditsRand_rnd");
			}
		}));
		// At position 10 this enables frontBlack, frontImage, backImage, mosObj, filter and
		// rasters. It also stops the CPU simulation, plays segment 0 and reorders cpu and rasters
		// in the fx order.
		mgr.addAction(new TimelineAction(10,"startAll", new ActionInterface() {
			@Override
			public void runAction() {
				frontColor.setFxState(true);
				VisCpuFx.resetTime();
				
				NodeRegistry reg = NodeRegistry.getRegistry();
				GbInputFFT gbInputFFT = (GbInputFFT)reg.findNodeByName("InputFFT");
				FxRegistry fxReg = FxRegistry.getRegistry();
				
				// The new points fade frontBlack's transparency from 100 to 0 over 4000. resetPoly
				// restarts the generator from the first point.
				frontColorPoly.setPolyString("0,100;4000,0");
				frontColorPoly.resetPoly();
				frontColor.setFxState(true);
				frontImage.findParameterByName("currentImage").setValue(1);
				frontImage.setFxState(true);
				backImage.setFxState(true);
				mosObj.setFxState(true);
				filter.setFxState(true);
				// The simulation is stopped here while segment 0 is played; logo blast starts it
				// with startSimulation.
				cpu.getCore().stopSimulation();
				cpu.control.playSegment(0);
				// cpu is moved up once and rasters twice.
				fxReg.moveFxUp(cpu);
				fxReg.moveFxUp(rasters);
				fxReg.moveFxUp(rasters);
				rasters.setFxState(true);
			}
		}));
		// Selects emptyItem as the overlay, hides mosObj, shows the frame and moves cpu up one
		// more place.
		mgr.addAction(new TimelineAction(12900,"mos rotate top", new ActionInterface() {
			@Override
			public void runAction() {
				frontImage.findParameterByName("currentImage").setValue(0);
				mosObj.setFxState(false);
				frame.setFxState(true);
				FxRegistry.getRegistry().moveFxUp(cpu);
			}
		}));
		// Turns frontBlack white and replays a short fade from 100 to 0 over 500. It then starts
		// the CPU simulation and selects titleItem, frontImage index 2.
		mgr.addAction(new TimelineAction(14600,"logo blast", new ActionInterface() {
			@Override
			public void runAction(){
				frontColor.findParameterByName("R").setValue(255);
				frontColor.findParameterByName("G").setValue(255);
				frontColor.findParameterByName("B").setValue(255);
				frontColorPoly.setPolyString("0,100;500,0");
				frontColorPoly.resetPoly();
				cpu.getCore().startSimulation();
				frontImage.findParameterByName("currentImage").setValue(2);
			}
		}));
		mgr.addAction(new TimelineAction(25600,"show chuck", new ActionInterface() {
			@Override
			public void runAction(){
				// chuck rotate bottom up
				backImage.findParameterByName("currentImage").setValue(3);
				rasters.setFxState(false);
				filter.setFxState(false);
				filter.findParameterByName("type").setValue(0);
				backImage.setFxState(true);
				frontImage.findParameterByName("currentImage").setValue(3);
				frame.setFxState(false);
			}
		}));
		// backImage index 2 is skyItem, and restarting skyPoly starts its posX line again from 0.
		// frontImage index 4 is aluItem.
		mgr.addAction(new TimelineAction(38500,"towers of alu", new ActionInterface() {
			@Override
			public void runAction(){
				backImage.findParameterByName("currentImage").setValue(2);
				skyPoly.resetPoly();
				backImage.setFxState(true);
				frontImage.findParameterByName("currentImage").setValue(4);
				frame.findParameterByName("top").setValue(20);
				frame.setFxState(true);
			}
		}));
		// Reverses the fade, 0 to 100 over 1000, on a black frontBlack. The power1 action follows
		// one thousand units later.
		mgr.addAction(new TimelineAction(50300,"towers fadeout", new ActionInterface() {
			@Override
			public void runAction(){
				frontColorPoly.setPolyString("0,0;1000,100");
				frontColorPoly.resetPoly();
				frontColor.findParameterByName("R").setValue(0);
				frontColor.findParameterByName("G").setValue(0);
				frontColor.findParameterByName("B").setValue(0);
				frontColor.setFxState(true);
			}
		}));
		
		
		// Restarts power1SkyPoly and attaches it to backImage transparency, then selects power1Sky
		// at index 4. frontImage goes to emptyItem, and the white strobe layer replaces
		// frontBlack.
		mgr.addAction(new TimelineAction(51300,"power1", new ActionInterface() {
			@Override
			public void runAction(){
				power1SkyPoly.resetPoly();
				backImage.findParameterByName("transparency").attachChannel("power1SkyPoly_poly");
				backImage.findParameterByName("currentImage").setValue(4);
				frontImage.findParameterByName("currentImage").setValue(0);
				frontColor.setFxState(false);
				strobeColor.setFxState(true);
				frame.setFxState(false);
			}
		}));
		mgr.addAction(new TimelineAction(64000,"power2", new ActionInterface() {
			@Override
			public void runAction(){
				// object logos
				backImage.setFxState(false);
				// The channel is detached before setValue so the fixed 100 stays instead of the
				// polygon output. The moseisley action attaches it again.
				backImage.findParameterByName("transparency").detachChannel();
				backImage.findParameterByName("transparency").setValue(100);
				joyObj.setFxState(true);
				joyObj.setDtClean(false);
				xeObj.setFxState(true);
				xeObj.setDtClean(false);
				vcsObj.setFxState(true);
				vcsObj.setDtClean(false);
				// cpu on bottom
				FxRegistry.getRegistry().moveFxDown(cpu);
				// rand for filters
				filter.findParameterByName("type").attachChannel("filterRand_rndset");
				// From here the filter type follows filterRand_rndset, drawn from 0,3,4,5 until
				// logo1 changes the list.
				filter.setFxState(true);
			}
		}));
		mgr.addAction(new TimelineAction(76900,"logo1", new ActionInterface() {
			@Override
			public void runAction(){
				// random logo1
				filterRand.setRandomString("5");
				// With the one-entry list, filterRand always gives 5. shift_power now follows the
				// pixelize chain built from FFT band 2.
				filter.findParameterByName("shift_power").attachChannel("pixelizeTotal_out");
				joyObj.setFxState(false);
				xeObj.setFxState(false);
				vcsObj.setFxState(false);
				atariObj.setFxState(true);
				// nova and the three logos replace the computer models, and logoRand's outputs set
				// each logo's visible parameter.
				nova.setFxState(true);
				moslogoObj.setFxState(true);
				clogoObj.setFxState(true);
				strobeColor.setFxState(false);
			}
		}));
		mgr.addAction(new TimelineAction(90000,"logo2 - rainbow tunnel", new ActionInterface() {
			@Override
			public void runAction(){
				// random logo2
				strobeColor.setFxState(true);
				nova.setFxState(false);
				rainbow.setFxState(true);
				atariObj.setFxState(false);
				clogoObj.setFxState(false);
				moslogoObj.setFxState(false);
				robboObj.setFxState(true);
				fredObj.setFxState(true);
				monteObj.setFxState(true);
				crownObj.setFxState(true);
				// raise the filter in the fx order
				FxRegistry fxReg = FxRegistry.getRegistry();
				// Calls moveFxUp eleven times on the filter, so changing the count changes where
				// the filter ends up in the fx order.
				for (int i=0;i<11;i++) {
					fxReg.moveFxUp(filter);
				}
				// fixed shift strength
				filter.findParameterByName("shift_power").detachChannel();
				// shift_power is detached first so the fixed 5 holds. citytop later sets it to 6
				// without attaching it again.
				filter.findParameterByName("shift_power").setValue(5);
				filterRand.setRandomString("2,3,4,5");
				filter.setFxState(true);
			}
		}));
		mgr.addAction(new TimelineAction(102600,"moseisley", new ActionInterface() {
			@Override
			public void runAction(){
				// show moseisley page
				power1SkyPoly.setPolyString("0,0;6000,0;10000,100");
				// The new points hold 0 until 6000 and reach 100 at 10000, replacing the power1
				// curve. resetPoly restarts the generator before it is attached to backImage
				// transparency again.
				power1SkyPoly.resetPoly();
				backImage.findParameterByName("transparency").attachChannel("power1SkyPoly_poly");
				// Index 5 is mosSky. backImage was disabled by power2 and is enabled again only by
				// the action at 103000.
				backImage.findParameterByName("currentImage").setValue(5);
				// The CPU heights stop following the FFT during this scene; cpu dreams attaches
				// bands 1 and 2 again.
				cpu.findParameterByName("tOnHeight").detachChannel();
				cpu.findParameterByName("tOffHeight").detachChannel();
				filter.setFxState(false);
				robboObj.setFxState(false);
				fredObj.setFxState(false);
				monteObj.setFxState(false);
				crownObj.setFxState(false);
				frame.findParameterByName("bottom").setValue(90);
				frame.findParameterByName("top").setValue(10);
				frontImage.findParameterByName("currentImage").setValue(5);
				rainbow.setFxState(false);
				atariObj.setFxState(false);
				frame.setFxState(true);
				frontImage.setFxState(true);
				// Switches the credits title to asmItem and restarts asmPoly so its posY line runs
				// from -10 again.
				creditsTitle.findParameterByName("currentImage").setValue(1);
				asmPoly.resetPoly();
				creditsTitle.setFxState(true);
			}
		}));
		mgr.addAction(new TimelineAction(103000,"moseisley show back", new ActionInterface() {
			@Override
			public void runAction(){
				backImage.setFxState(true);
			}
		}));
			
		
		// Hides the moseisley layers and sets creditsTitle back to greetsItem for the greetings
		// later. It shows motherItem, backImage index 1, together with the pixels effect, and
		// restores the CPU height channels.
		mgr.addAction(new TimelineAction(115300,"cpu dreams", new ActionInterface() {
			@Override
			public void runAction(){
				strobeColor.setFxState(false);
				backImage.setFxState(false);
				rasters.setFxState(false);
				creditsTitle.setFxState(false);
				creditsTitle.findParameterByName("currentImage").setValue(0);
				frame.setFxState(false);
				frontImage.setFxState(false);
				backImage.findParameterByName("currentImage").setValue(1);
				backImage.setFxState(true);
				pixels.setFxState(true);
				cpu.findParameterByName("tOnHeight").attachChannel("InputFFT_fft_1");
				cpu.findParameterByName("tOffHeight").attachChannel("InputFFT_fft_2");
			}
		}));
		
		mgr.addAction(new TimelineAction(128700,"round blocks p1", new ActionInterface() {
			@Override
			public void runAction(){
				// Reuses skyItem with a restarted skyPoly and replaces the pixels effect with the
				// white strobe layer.
				skyPoly.resetPoly();
				backImage.findParameterByName("currentImage").setValue(2);
				pixels.setFxState(false);
				strobeColor.setFxState(true);
			}
		}));
		mgr.addAction(new TimelineAction(141200,"round blocks p2 DT off", new ActionInterface() {
			@Override
			public void runAction(){
				FxRegistry fxReg = FxRegistry.getRegistry();
				// Looks up the fx by the name visCpu given at creation. The local cpu shadows the
				// static field but is found under that same name.
				GbFX cpu = fxReg.findNodeByName("visCpu");
				cpu.setDtState(false);
			}
		}));
		
		mgr.addAction(new TimelineAction(143200,"round blocks p2 greets on", new ActionInterface() {
			@Override
			public void runAction(){
				// creditsTitle shows index 0, greetsItem, which was selected in cpu dreams.
				creditsTitle.setFxState(true);
			}
		}));
		mgr.addAction(new TimelineAction(145200,"round blocks p2 greets lamers", new ActionInterface() {
			@Override
			public void runAction(){
				// creditsGroups is enabled with creditsRand_rnd already choosing its image.
				creditsGroups.setFxState(true);
			}
		}));
		// The group image is chosen by creditsRand_rnd, so this action and the empty ones after it
		// change nothing themselves; they only occupy timeline positions.
		mgr.addAction(new TimelineAction(146200,"round blocks p2 greets mec", new ActionInterface() {
			@Override
			public void runAction(){
			}
		}));
		mgr.addAction(new TimelineAction(147200,"round blocks p2 greets desire", new ActionInterface() {
			@Override
			public void runAction(){
			}
		}));
		mgr.addAction(new TimelineAction(148200,"round blocks p2 greets checkpoint", new ActionInterface() {
			@Override
			public void runAction(){
			}
		}));
		mgr.addAction(new TimelineAction(149200,"round blocks p2 greets madteam", new ActionInterface() {
			@Override
			public void runAction(){
			}
		}));
		mgr.addAction(new TimelineAction(150200,"round blocks p2 greets dune", new ActionInterface() {
			@Override
			public void runAction(){
			}
		}));
		mgr.addAction(new TimelineAction(151200,"round blocks p2 greets mystic", new ActionInterface() {
			@Override
			public void runAction(){
			}
		}));
		mgr.addAction(new TimelineAction(152200,"round blocks p2 greets off", new ActionInterface() {
			@Override
			public void runAction(){
				// Hides both credits image sets at the same position.
				creditsTitle.setFxState(false);
				creditsGroups.setFxState(false);
			}
		}));
		
		mgr.addAction(new TimelineAction(153500,"citytop", new ActionInterface() {
			@Override
			public void runAction(){
				// Disables backImage and turns the filter back on with shift_power 6 and a new
				// list for filterRand.
				backImage.setFxState(false);
				filter.findParameterByName("shift_power").setValue(6);
				filterRand.setRandomString("2,3,5,9");
				filter.setFxState(true);
			}
		}));
		
		
		mgr.addAction(new TimelineAction(166500,"cpu depart", new ActionInterface() {
			@Override
			public void runAction(){
				// Five points: 0 until 1000, up to 100 at 2000, held to 7000, then back to 0 at
				// 8000. This curve now drives frontImage transparency while speedItem, index 6, is
				// shown.
				power1SkyPoly.setPolyString("0,0;1000,0;2000,100;7000,100;8000,0");
				power1SkyPoly.resetPoly();
				frontImage.findParameterByName("transparency").attachChannel("power1SkyPoly_poly");
				frontImage.findParameterByName("currentImage").setValue(6);
				frontImage.setFxState(true);
				strobeColor.setFxState(false);
				filter.setFxState(false);
			}
		}));
		mgr.addAction(new TimelineAction(179500,"end screen", new ActionInterface() {
			@Override
			public void runAction(){
				// Removes the fx registered as visCpu and adds a new EndSceneFx. The static cpu
				// field still points at the removed fx, and no later action reads it.
				frontImage.setFxState(false);
				FxRegistry fxReg = FxRegistry.getRegistry();
				GbFX cpu = fxReg.findNodeByName("visCpu");
				fxReg.deleteFx(cpu);
				EndSceneFx fx = new EndSceneFx("endScreen");
				fx.setDtState(true);
				fxReg.addFx(fx);
			}
		}));
		
		
	}
}
