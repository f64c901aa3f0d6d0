/*
 * Drives a visual 6502 chip simulation and draws its layout in 3D with Processing, with layers,
 * activity highlights, transistor boxes, a fleet of moving objects and OBJ models, all steered by
 * the current animation frame. The constructor builds the core, triangulates every node polygon
 * and scatters transistor heights. After that, updateFrame advances the simulation by half-steps
 * at a pace set by settings or by the frame's speed. renderFx builds the shapes once, then sets
 * the camera and lights and draws segments, transistors and the fleet. The core, timing counters
 * and loading flag are static, so every instance shares them.
 */
package com.talvito.gbumps.fx.visualcpu;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.JsonNode;
import com.talvito.gbumps.fx.FXFactory;
import com.talvito.gbumps.fx.GbFX;
import com.talvito.gbumps.fx.visualcpu.animation.AnimationControl;
import com.talvito.gbumps.fx.visualcpu.animation.AnimationFrame;
import com.talvito.gbumps.fx.visualcpu.animation.AnimationIndex;
import com.talvito.gbumps.fx.visualcpu.animation.AnimationSegment;
import com.talvito.gbumps.fx.visualcpu.animation.ColorSet;
import com.talvito.gbumps.fx.visualcpu.animation.CpuFleet;
import com.talvito.gbumps.fx.visualcpu.animation.Features;
import com.talvito.gbumps.fx.visualcpu.animation.LayerOffset;
import com.talvito.gbumps.fx.visualcpu.core.DiscoProgram;
import com.talvito.gbumps.fx.visualcpu.core.core6502.J6502Base;
import com.talvito.gbumps.fx.visualcpu.core.core6502.J6502Netlist;
import com.talvito.gbumps.fx.visualcpu.core.core6502.J6502Normal;
import com.talvito.gbumps.fx.visualcpu.core.core6502.Segment;
import com.talvito.gbumps.fx.visualcpu.core.core6502.SegmentPolygon;
import com.talvito.gbumps.fx.visualcpu.core.core6502.SimulationSettings;
import com.talvito.gbumps.fx.visualcpu.core.core6502.Transistor;
import com.badlogic.gdx.math.EarClippingTriangulator;
import com.badlogic.gdx.utils.ShortArray;
import com.talvito.gbumps.fx.visualcpu.ui.VisualCPUGUI;
import com.talvito.gbumps.fx.visualcpu.ui.VisualCPUPApplet;
import com.talvito.gbumps.parameters.GbParameter;

import java.util.ArrayList;
import java.util.Random;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import processing.core.PApplet;
import processing.core.PShape;

/**
 * The Class VisCpuFx.
 */
public class VisCpuFx extends GbFX {

	/** The Constant ACTIVITY. */
	public final static int ACTIVITY=30;
	
	/** The Constant ACTIVITY_THRESHOLD. */
	public final static int ACTIVITY_THRESHOLD=10;
	
	/** The fx type name. */
	private final static String fxTypeName="VisCpuFx";
  
	/** The logger. */
	Logger logger;
	
	/** Accumulated cpu time in milliseconds. */
	private static int cpuTime=0;
	
	/** The last cpu time. */
	private static long lastCpuTime=0;
	
	/** The time based control. */
	private boolean timeBasedControl=false;
	
	/** The populated shapes. */
	private boolean populatedShapes=false;

	
	/** The gui. */
	protected VisualCPUGUI gui;

	/** The cpu core. */
	protected static J6502Base core;
	
	/** The settings. */
	@JsonIgnore
	public SimulationSettings settings;
	
	/** The control. */
	@JsonIgnore
	public AnimationControl control;
	
	/** The frame id. */
	public static int frameId=0;

	/** The Constant WINDOW_WIDTH. */
	private static final int WINDOW_WIDTH = 320, WINDOW_HEIGHT = 240;
	
	/** The Constant FPS. */
	private static final int FPS = 25;
	
	/** The Constant maxWidth. */
	private static final float maxWidth = 9f, maxHeight = 10f;

	/** The frames. */
	private static int frames = 0;
	
	/** The loading. */
	private static boolean loading=false;
	
	/** The time start. */
	private long timeStart;
	
	/** The frames start. */
	private int framesStart;

	
	/** The t shape. */
	PShape tShape;
	
	/** The recognizer. */
	PShape recognizer;
	
	/** The sarks. */
	PShape sarks;
	
	/** The segments. */
	PShape [] segments;
	
	
	/** The cpu fx. */
	private VisCpuFx cpuFx;
	
	/** The anim panel. */
	VBox animPanel;
	
	/** The segments panel. */
	VBox segmentsPanel;

	/** The clean back. */
	private boolean cleanBack=false;

	/**
	 * Gets the gui.
	 *
	 * @return the gui
	 */
	public VisualCPUGUI getGui() {
		return gui;
	}

	/**
	 * Sets the gui.
	 *
	 * @param gui the new gui
	 */
	public void setGui(VisualCPUGUI gui) {
		this.gui = gui;
	}

	/**
	 * Gets the core.
	 *
	 * @return the core
	 */
	@JsonIgnore
	public J6502Base getCore() {
		return core;
	}

	/**
	 * Sets the core.
	 *
	 * @param ncore the new core
	 */
	public void setCore(J6502Base ncore) {
		// The field is static, so this replaces the core for every instance, not only this one.
		this.core = ncore;	
		
		// The program is loaded into memory before initChip, so the chip starts with it in place.
		this.core.getMemory().loadProgram(new DiscoProgram());
		this.core.initChip();
		long startProfileBenchTime=System.currentTimeMillis();
		// Runs 100 full steps, each followed by chipStatus, before any frame is drawn.
		for (int i=0; i<100; i++){
			this.core.step();
			this.core.chipStatus();
		}
		frames=0;
		
		// Each call replaces the settings and animation control, so any earlier segment position
		// or toggles are lost.
		settings=new SimulationSettings();
		control=new AnimationControl();
	}

	/**
	 * Instantiates a new vis cpu fx.
	 */
	public VisCpuFx() {
		// Sets only the type and instance name; core, settings, control and logger stay as they
		// were, so rendering needs setCore or the other constructor first.
		super(fxTypeName,"cpu1");
	}

	/**
	 * Instantiates a new vis cpu fx.
	 *
	 * @param instanceName the instance name
	 */
	public VisCpuFx(String instanceName) {
		super(fxTypeName,instanceName);
		Random random=new Random();
		
		this.logger= LoggerFactory.getLogger(this.getClass().getSimpleName());
		
		
		// Builds a fresh netlist-backed core; setCore loads the program and creates settings and
		// control for it.
		J6502Netlist netlist=new J6502Netlist();
		this.setCore(new J6502Normal(netlist));		

		// Must run before populateShapes or any segment drawing, because those read
		// poly.triangles, which this fills.
		triangulateSegments();
		
		// With 5000 the heights are scattered around (5000, 5000) within 3000 (0.6 of 5000) and up
		// to 20 high.
		int maxRadius=5000;
		
		int cx=maxRadius;
		int cy=maxRadius;
		randomizeTransistors(cx, cy, maxRadius*0.6f, 20f);

				
		// Starts the one-second window that renderFx uses to print the frame rate.
		this.timeStart=System.currentTimeMillis();
		this.framesStart=0;
		
		cpuFx=this;
		cpuTime=0;
		// Restarts the shared clock so the first renderFx adds only the time since construction.
		lastCpuTime=System.currentTimeMillis();
		
		this.setTimeBasedControl(true);
	}

	/**
	 * Populate shapes.
	 *
	 * @param p the p
	 */
	public void populateShapes(PApplet p){
		// One combined shape per layer index 0..9; renderSegments skips any slot left null.
		segments = new PShape[10];
		PApplet rend = p;
		// Falls back to the shared applet when no renderer is passed in.
		if (rend == null) rend=VisualCPUPApplet.getApplet();
			
		for (int lay=0; lay<10; lay++){
			
			segments[lay] = rend.createShape();
			segments[lay].beginShape(PApplet.TRIANGLES);
			segments[lay].noStroke();
			segments[lay].setFill(rend.color(255,0,0));
		
			// A segment goes into the layer of its first polygon, and all its polygons go with it,
			// even ones on other layers.
			for (Segment seg: core.cpu.nodes.values()){
			
				SegmentPolygon firstPoly=seg.polygons.get(0);
				if (firstPoly.layer!=lay) continue;
				
				for (SegmentPolygon poly: seg.polygons){
					
					for (int i=0; i<poly.triangles.length; i++){
						// Maps layout coordinates (about 0..9000 by 0..10000) onto the drawing's
						// -1..1999: with maxWidth 9, x=0 gives -1 and x=9000 gives 1999. y uses
						// maxHeight 10 the same way.
						segments[lay].vertex(2*poly.coords.get(poly.triangles[i]).x/maxWidth - 1,  2*poly.coords.get(poly.triangles[i]).y/maxHeight - 1, 0);
					}
				}
			}
			// Every layer shape is filled red here; renderSegments sets the real color and alpha
			// on each frame.
			segments[lay].endShape(PApplet.CLOSE);
	

			// This loop sits inside the layer loop, so each segment's own shape is rebuilt on
			// every pass and holds all its polygons, whatever their layer.
			for (Segment seg: core.cpu.nodes.values()){
				seg.segmentShape= rend.createShape();
				seg.segmentShape.beginShape(PApplet.TRIANGLES);
				seg.segmentShape.noStroke();
				
				for (SegmentPolygon poly: seg.polygons){
					
					for (int i=0; i<poly.triangles.length; i++){
						// RENDER
						seg.segmentShape.vertex(2*poly.coords.get(poly.triangles[i]).x/maxWidth - 1,  2*poly.coords.get(poly.triangles[i]).y/maxHeight - 1, 0);
					}
				}
				seg.segmentShape.endShape(PApplet.CLOSE);
			}
		}
		// Set only after all ten layers are built, so renderFx builds them just once per instance.
		populatedShapes=true;
	}
	
	/**
	 * Triangulate segments.
	 */
	public void triangulateSegments(){
		// One triangulator is reused for every polygon.
		EarClippingTriangulator triangulator=new EarClippingTriangulator();
		
		for (Segment seg: core.cpu.nodes.values()){
			for (SegmentPolygon poly: seg.polygons){
				// The result lists vertex indices, three per triangle, into the polygon's own
				// coordinate list; the drawing code looks them up with poly.coords.get.
				ShortArray triangles=triangulator.computeTriangles(poly.getCoordinates());
				
				// Copied into a plain int array because the polygon keeps int indices, not a
				// ShortArray.
				int [] trianglesArray=new int[triangles.size];
				for (int i=0; i<trianglesArray.length; i++)
					trianglesArray[i]=triangles.get(i);
				poly.setTriangles(trianglesArray);
			}
		}
	}
	
	/**
	 * Randomize transistors.
	 *
	 * @param cx the cx
	 * @param cy the cy
	 * @param maxDistance the max distance
	 * @param maxHeight the max height
	 */
	public void randomizeTransistors(int cx, int cy, float maxDistance, float maxHeight){
		// Gives each transistor a height used by the 3D box mode when the tower feature is on.
		for (Transistor tr: core.cpu.transistorMap.values())
			tr.randomizeHeight(cx, cy, maxDistance, maxHeight);
	}

	/* 
	 * (non-Javadoc)
	 * @see com.talvito.gbumps.fx.GbFX#renderFx(processing.core.PApplet)
	 */
	@Override
	public void renderFx(PApplet p) {
		
		// Skips the whole frame while the Reload button is replacing the animation segments.
		if (VisCpuFx.isLoading()) return;
		
		// Shapes are built lazily here, on the render thread, with the applet that is drawing.
		if (!populatedShapes)
			populateShapes(p);
		
		if (cleanBack)
			// Clear screen
			p.background(0);
		
		// The OBJ models load on the first frame and stay cached; they are drawn only during
		// segments whose names match below.
		if (recognizer==null)
			recognizer=p.loadShape("recognizer.obj");
		
		if (sarks==null)
			sarks=p.loadShape("sarks_02.obj");
		
		// Default normal facing the viewer
		p.normal ( 0 , 0 , -1);
		
		
		// cpuTime counts milliseconds since the current segment began and is static, so all
		// instances share it. When increaseFrame returns true a segment has (re)started, and the
		// clock restarts from 0. An int holds about 24.8 days of milliseconds.
		cpuTime+=(int)(System.currentTimeMillis()-lastCpuTime);
		lastCpuTime=System.currentTimeMillis();
		
		// The animation only moves forward while camera animation is on; with it off, frames stay
		// where they are.
		if (settings.isUseCamera()){
			if (this.isTimeBasedControl()){
				// In time mode the control picks the frame from elapsed milliseconds; on a true
				// result the clock restarts so the new segment begins at 0 ms.
				boolean newSegment = control.increaseFrame(cpuTime);
				if (newSegment)
					cpuTime=0;
			} else {
				// In frame mode the control advances one frame per rendered frame, regardless of
				// time.
				control.increaseFrame();
			}
		}
		
		
		// Everything drawn up to the matching popMatrix uses the camera and offset set here, so
		// later drawing is unaffected.
		p.pushMatrix();
		
		setupCamera(p);
		setupLighting(p);
		// Moves the layout so the drawing range of about -1..1999 sits near the origin.
		p.translate(-500, -500,0);
		
		p.noStroke();
	
		// Draw order is layers and highlighted nodes, then transistors, then the fleet; with
		// translucent fills, later items blend over earlier ones.
		renderSegments(p);

		renderTransistorsOpt1(p);

		renderFleet(p);
		
		// Shown only while the current segment name contains "power1"; scaled by 100, so the
		// translate of (4.2, 5, 3) lands at about (420, 500, 300).
		if (recognizer!=null && control.getCurrentSegmentName().contains("power1")){
			
			p.pushMatrix();
			
			p.scale(100f);
			
			recognizer.setStroke(true);
			recognizer.setFill(p.color(175, 230, 255, 80));
			recognizer.setStroke(p.color(255, 60, 22, 250));
			recognizer.setStrokeWeight(0.8f);

			p.translate(4.2f,5f,3f);
			p.shape(recognizer);
			
			p.popMatrix();
			
		}
		
		// Scaled by 60, so the translate places the model at about (1392, 1590, 0) in drawing
		// units.
		if (sarks!=null && control.getCurrentSegmentName().contains("mose")){
			
			p.pushMatrix();
			
			sarks.setStroke(true);
			sarks.setFill(p.color(175, 230, 255, 180));
			sarks.setStroke(p.color(255, 60, 22, 250));
			sarks.setStrokeWeight(0.8f);

			p.scale(60f);
			
			p.translate(23.2f,26.5f,0f);
			p.shape(sarks);
			
			p.popMatrix();
			
		}
		
		p.noStroke();	
		p.popMatrix();

		// Restores Processing's default projection after the custom frustum from setupCamera.
		p.perspective ();
		
		long currentTime = System.currentTimeMillis();
		// The count is of updateFrame calls, not of renderFx calls, in the last second or more.
		if (currentTime - timeStart > 1000){
			System.out.println("FPS:"+Integer.toString(frames - framesStart));
			timeStart = currentTime;
			framesStart = frames;
		}
		
		// Static, so it counts rendered frames across all instances.
		frameId++;
	}
	
	/* (non-Javadoc)
	 * @see com.talvito.gbumps.fx.GbFX#updateFrame()
	 */
	@Override
	public void updateFrame() {
		// Counts every call, even when the simulation does not step; the pacing modulo below
		// relies on it.
		frames++;
		
		// Speed frames can drive stepping even while the core is not RUNNING.
		if (core.getSimulationState()==J6502Base.SimulationState.RUNNING || settings.isUseSpeed()){
			

			AnimationFrame fr[] = null;
			boolean frStopped=true;
			// If speed control is on but the current frame has no speed entry, frStopped stays
			// true and no step is taken.
			int frSpeed=1;
			
			if (settings.isUseSpeed()){
				fr=control.getCurrentFrames();
				if (fr[AnimationIndex.SPEED_FRAME]!=null){
					if (fr[AnimationIndex.SPEED_FRAME].getSpeed()==0)
						frStopped=true;
					else{
						// Speed runs from 1 to 20: 20 gives a divisor of 1, a half-step every
						// frame; 1 gives 20, a half-step every 20th frame; 0 stops.
						frSpeed = 21-fr[AnimationIndex.SPEED_FRAME].getSpeed();
						frStopped=false;
					}
				}
			}
			
			// With settings.getSpeed() at 3, half-steps happen on frames 3, 6, 9 and so on; the
			// speed parameter sets it to 21 minus its value.
			if ((!settings.isUseSpeed() && frames%settings.getSpeed()==0)
					|| (settings.isUseSpeed() && !frStopped && (frames%frSpeed==0))){
				core.halfStep();
			}
		}
	}
	
	/**
	 * Render fleet.
	 *
	 * @param p the p
	 */
	public void renderFleet(PApplet p){
		AnimationFrame fr[]=null;
        boolean showFleet = false;
        float zLow=50f;
        float zHigh=100f;
        
		// Frame data is read only when some animated setting is on; otherwise the fleet stays
		// hidden with the default heights.
		if (settings.isUseFeatures() || settings.isUseAlpha() || settings.isUseCamera() || settings.isUseOffsets()){
			fr=control.getCurrentFrames();
			if (fr[AnimationIndex.FEATURE_FRAME]!=null){
				if (fr[AnimationIndex.FEATURE_FRAME].getFeatures().features[Features.SHOW_FLEET]) showFleet=true; 
			}
			if (fr[AnimationIndex.OFFSET_FRAME]!=null){
				zLow=fr[AnimationIndex.OFFSET_FRAME].getOffset().layerOffsets[LayerOffset.FLEET_LOW];
				zHigh=fr[AnimationIndex.OFFSET_FRAME].getOffset().layerOffsets[LayerOffset.FLEET_HIGH];
			}
			
		}

		// Hiding clears the fleet, so the next time it is shown it is randomized again for the
		// segment playing then.
		if (!showFleet){
			if (!CpuFleet.isEmpty())
				CpuFleet.reset();
			return;		
		}

		// A new fleet is only created on this frame; it is first updated and drawn on the next
		// one.
		if (CpuFleet.isEmpty()){
			// CREATE new swarm
			
			System.out.println("Randomize fleet for:"+control.getCurrentSegmentName());
			// The x, y ranges depend on the segment name; z always spans the offset frame's fleet
			// heights, 50..100 by default.
			if (control.getCurrentSegmentName().contains("top_transistor")){
				CpuFleet.randomize(-300, 1000, -300, 1000, zLow, zHigh, 50, 70, 400);
				System.out.println("top transistors fleet randomize");
			} else if (control.getCurrentSegmentName().contains("moseisley") 
					|| control.getCurrentSegmentName().contains("descent") ){
				System.out.println("moseisley randomize");
				CpuFleet.randomize(0, 1800, 1300, 2000, zLow, zHigh, 50, 70, 200);
			}
			else
				CpuFleet.randomize(-600f, 1600f, -600f, 1600f, zLow, zHigh, 50f, 70f, 200);
		} else {
			// Positions advance once per rendered frame, so fleet speed depends on the frame rate.
			CpuFleet.updateFleet();
			CpuFleet.renderFleet(p);
		}
	}
	
	/**
	 * Render overlay.
	 *
	 * @param p the p
	 */
	public void renderOverlay(PApplet p){
		
		// Draws a red quad at z 100 over x 200..1800, y 1500..1700, the same rectangle the box
		// mode tests against; renderFx does not call this method.
		p.fill(255, 0, 0, 255);

    	p.stroke(255);
    	p.beginShape(PApplet.QUADS);
        p.vertex( 200,  1700,  100);
        p.vertex(1800,   1700,   100);
        p.vertex(1800,   1500,   100);
        p.vertex( 200,   1500,   100);
        
        p.endShape();
    	
	}
	
	
	/**
	 * Render segments.
	 *
	 * @param p the p
	 */
	// RENDER Things
	public void renderSegments(PApplet p){
		 int triCount=0;
		 
		 			
		AnimationFrame fr[]=null;
		
        boolean showSegments = false;
        boolean showActivity = false;
        boolean showEvaluation = false;
        // Frame slots used here: 1 holds alpha, 2 offsets, 3 feature flags and 5 the color set.
        // Features 0, 1 and 2 switch segments, activity and evaluation on.
        if (settings.isUseFeatures() || settings.isUseAlpha() || settings.isUseCamera() || settings.isUseOffsets()){
			fr=control.getCurrentFrames();
			if (fr[AnimationIndex.FEATURE_FRAME]!=null){
				if (fr[AnimationIndex.FEATURE_FRAME].getFeatures().features[Features.SHOW_SEGMENTS]) showSegments=true; 
				if (fr[AnimationIndex.FEATURE_FRAME].getFeatures().features[Features.SHOW_ITERATION]) showEvaluation=true; 
				if (fr[AnimationIndex.FEATURE_FRAME].getFeatures().features[Features.SHOW_ACTIVITY]) showActivity=true; 
			}
		}
		

        // Layer shapes are drawn when the settings switch is on with features off, or when the
        // frame's feature asks for them with features on.
        if (!settings.isUseFeatures() && settings.isSegments() || (settings.isUseFeatures() && showSegments)){	
			for (int i=0; i<10; i++){
				PShape segShape = segments[i];
				if (segShape==null) continue;
				
				// Frame alphas are used as given, while the settings alpha is scaled by 255, so it
				// is taken as a fraction.
				float alfa=1f;
				if (settings.isUseAlpha()){
					if (fr[AnimationIndex.ALPHA_FRAME]!=null)
						alfa=fr[AnimationIndex.ALPHA_FRAME].getAlpha().layerAlphas[i];
				} else
					alfa=settings.getAlpha()*255;
				
				boolean renderSegment=true;
				
				// Set segment color
				if (i>=0){
				
					if (fr!=null && fr[AnimationIndex.COLOR_FRAME]!=null){
						ColorSet cSet=fr[AnimationIndex.COLOR_FRAME].getColorSet();
						segShape.setFill(p.color(cSet.getC(i).r, cSet.getC(i).g, cSet.getC(i).b, alfa));
						// A pure black layer color in the frame's color set hides that layer
						// entirely.
						if (cSet.getC(i).r==0 && cSet.getC(i).g==0 && cSet.getC(i).b==0){
							renderSegment=false;
						}
					}
					else
						segShape.setFill(p.color(ColorSet.getDef().getC(i).r, ColorSet.getDef().getC(i).g, ColorSet.getDef().getC(i).b, alfa));
				}
				
				// Set Z position
				float iterAltitude=0f;
				// Without offsets each layer sits a little lower than the one before: layer 7 is
				// at -0.1.
				float altitude=-i/70f;
				if (settings.isUseOffsets()){
					if (fr[AnimationIndex.OFFSET_FRAME]!=null){
						altitude=fr[AnimationIndex.OFFSET_FRAME].getOffset().layerOffsets[i];
						iterAltitude=fr[AnimationIndex.OFFSET_FRAME].getOffset().layerOffsets[AnimationIndex.ITERATION];
					}
				} else
					altitude=-i/70f;
				
				// Render segment		 
				if (renderSegment && alfa>0f && settings.isVisible(i)){
					// The push and pop keep the z shift to this one layer.
					p.pushMatrix();
					p.translate(0,0,altitude);
					p.shape(segShape);
					p.popMatrix();
				}
			}
		}
		
			
		
        // Draws nodes one at a time on top of the layers; nodes turned off by node visibility are
        // skipped.
        for (Segment seg: core.cpu.nodes.values()){
        	
			// Node visibility is checked by node id, unlike the layer visibility used above.
			if (settings.getNodeVisibility(seg.id)==false)
				continue;
			
        	SegmentPolygon firstPoly=seg.polygons.get(0);
        	
			// Picks the alpha of the node's first-polygon layer, the same rule as the layer pass.
			float alfa=1f;
			if (settings.isUseAlpha()){
				if (fr[AnimationIndex.ALPHA_FRAME]!=null)
					alfa=fr[AnimationIndex.ALPHA_FRAME].getAlpha().layerAlphas[firstPoly.layer];
					
			} else
				alfa=settings.getAlpha()*255;
			
			boolean renderSegment=true;
			
			// Set segment color
			if (firstPoly.layer>=0){
			
				// The fill set here is read back below as layerFill, so it also colors the node's
				// base geometry.
				if (fr!=null && fr[AnimationIndex.COLOR_FRAME]!=null){
					ColorSet cSet=fr[AnimationIndex.COLOR_FRAME].getColorSet();
					p.fill(cSet.getC(firstPoly.layer).r, cSet.getC(firstPoly.layer).g, cSet.getC(firstPoly.layer).b, alfa);
					if (cSet.getC(firstPoly.layer).r==0 && cSet.getC(firstPoly.layer).g==0 && cSet.getC(firstPoly.layer).b==0){
						renderSegment=false;
					}
				}
				else
					p.fill(ColorSet.getDef().getC(firstPoly.layer).r, ColorSet.getDef().getC(firstPoly.layer).g, ColorSet.getDef().getC(firstPoly.layer).b, alfa);
			}
			
			// Set Z position
			float iterAltitude=0f;
			if (settings.isUseOffsets()){
				if (fr[AnimationIndex.OFFSET_FRAME]!=null){
					iterAltitude=fr[AnimationIndex.OFFSET_FRAME].getOffset().layerOffsets[AnimationIndex.ITERATION];
				}
			}
			
			// Sensitivity/Iteration
			float sensalfa=200f;
        	// Both default to 200 when no alpha frame gives activity or iteration alphas.
        	float iteralfa=200f;
			
			if (settings.isUseAlpha()){
				if (fr[AnimationIndex.ALPHA_FRAME]!=null){
					sensalfa=fr[AnimationIndex.ALPHA_FRAME].getAlpha().layerAlphas[AnimationIndex.ACTIVITY];
					iteralfa=fr[AnimationIndex.ALPHA_FRAME].getAlpha().layerAlphas[AnimationIndex.ITERATION];
				}
			}
			
			// Activity overlays float at 0.2 by default, above the layers, which sit at zero or
			// below.
			float activityAltitude=0.2f;
			if (settings.isUseOffsets()){
				if (fr[AnimationIndex.OFFSET_FRAME]!=null){
					activityAltitude=fr[AnimationIndex.OFFSET_FRAME].getOffset().layerOffsets[AnimationIndex.ACTIVITY];
				}
			}
			
			// Render segment		 
			if (renderSegment){

				// Sits 0.05 below its layer shape: a layer 0 node is at -0.05, a layer 7 node at
				// -0.15.
				float altitude=-seg.layer/70f - 0.05f;
				if (settings.isUseOffsets()){
					if (fr[AnimationIndex.OFFSET_FRAME]!=null)
						altitude=fr[AnimationIndex.OFFSET_FRAME].getOffset().layerOffsets[seg.layer];
				} else
					altitude=-seg.layer/70f - 0.05f;
				
				// TODO maybe we dont need to this in loop?
				int pR=0,pG=0,pB=0,pA=0;
				int sR=0,sG=0,sB=0,sA=0;
				int iR=0,iG=0,iB=0,iA=0;
				if (fr!=null && fr[AnimationIndex.COLOR_FRAME]!=null){
					ColorSet cSet=fr[AnimationIndex.COLOR_FRAME].getColorSet();
					pR=cSet.getC(seg.layer).r;
					pG=cSet.getC(seg.layer).g;
					pB=cSet.getC(seg.layer).b;
					pA=191;
					
					iR=cSet.getC(ColorSet.ITER).r;
					iG=cSet.getC(ColorSet.ITER).g;
					iB=cSet.getC(ColorSet.ITER).b;
					iA=191;
					
					sR=cSet.getC(ColorSet.SENS).r;
					sG=cSet.getC(ColorSet.SENS).g;
					sB=cSet.getC(ColorSet.SENS).b;
					sA=(int)sensalfa;
				}
				else{
					iR=ColorSet.getDef().getC(ColorSet.ITER).r;
					iG=ColorSet.getDef().getC(ColorSet.ITER).g;
					iB=ColorSet.getDef().getC(ColorSet.ITER).b;
					iA=191;
					
					pR=ColorSet.getDef().getC(ColorSet.ITER).r;
					pG=ColorSet.getDef().getC(ColorSet.ITER).g;
					pB=ColorSet.getDef().getC(ColorSet.ITER).b;
					pA=191;
					
					sR=ColorSet.getDef().getC(ColorSet.SENS).r;
					sG=ColorSet.getDef().getC(ColorSet.SENS).g;
					sB=ColorSet.getDef().getC(ColorSet.SENS).b;
					sA=(int)sensalfa;
					
				}
				
				
				// One triangle batch per node, holding every polygon and every overlay of that
				// node.
				p.beginShape(PApplet.TRIANGLES);
				// Captures the layer color set above before the overlay fills change it.
				int layerFill=p.g.fillColor;
				
				// A polygon adds vertices only when its node has an iteration value of zero or
				// more, or is active with the clock node left out; otherwise the node draws
				// nothing here.
				for (SegmentPolygon poly: seg.polygons){
					
					// Segment base geometry for segments with iteration or activity state
					if (((settings.isIteration() || showEvaluation) && seg.iteration>=0)
							|| (core.cpu.deltaState.get(seg.id) && (settings.isSensitivity() || showActivity) && seg.id!=core.clk)){
						// Redraws the node in its layer color at its own altitude, under the
						// overlays.
						p.fill(layerFill);
						for (int i=0; i<poly.triangles.length; i++){
							p.vertex(2*poly.coords.get(poly.triangles[i]).x/maxWidth - 1,  2*poly.coords.get(poly.triangles[i]).y/maxHeight - 1, altitude);
							triCount++;
						}
					}
					
					// Segment iteration visualization
					if ((settings.isIteration() || showEvaluation) && seg.iteration>=0){
						// Iteration overlay: nodes with a non-negative iteration get the iteration
						// color at the frame's iteration altitude.
						p.fill(p.color(iR,iG,iB,iA));
						for (int i=0; i<poly.triangles.length; i++){
							p.vertex(2*poly.coords.get(poly.triangles[i]).x/maxWidth - 1,  2*poly.coords.get(poly.triangles[i]).y/maxHeight - 1, iterAltitude);
							triCount++;
						}
					}
					
					// Segment Activity visualization
					if ((core.cpu.deltaState.get(seg.id)==true) && 
							(settings.isSensitivity() || showActivity)
							&& seg.id!=core.clk){

						// Activity overlay: active nodes other than the one whose id equals
						// core.clk get the activity color at the activity altitude.
						p.fill(p.color(sR,sG,sB,sensalfa));
					
						for (int i=0; i<poly.triangles.length; i++){
							p.vertex(2*poly.coords.get(poly.triangles[i]).x/maxWidth - 1,  2*poly.coords.get(poly.triangles[i]).y/maxHeight - 1, activityAltitude);
						}
					}
				} // POLYGONS
				// Nodes without any highlight still open and close an empty batch.
				p.endShape();			

			}
		
		}

	}
	
	/**
	 * Render transistors opt 1.
	 *
	 * @param p the p
	 */
	public void renderTransistorsOpt1(PApplet p){
		// Counts triangles, two per transistor, for the printout in flat mode.
		int quadCount = 0;
		AnimationFrame fr[]=null;
		
        boolean showTransistors = false;
        boolean showBBox3D=false;
        boolean useRandomizedTransistors=false;
        
        int transistorAlpha=255;
        
        // Default on and off colors, replaced below when the frame carries a color set.
        int ton_r=ColorSet.getDef().getC(ColorSet.BBON).r;
        int ton_g=ColorSet.getDef().getC(ColorSet.BBON).g;
        int ton_b=ColorSet.getDef().getC(ColorSet.BBON).b;
        
        int toff_r=ColorSet.getDef().getC(ColorSet.BBOFF).r;
        int toff_g=ColorSet.getDef().getC(ColorSet.BBOFF).g;
        int toff_b=ColorSet.getDef().getC(ColorSet.BBOFF).b;
        
        // Frame features, alpha and colors are read only when features are on; otherwise fr stays
        // null and the defaults apply.
        if (settings.isUseFeatures()){
			fr=control.getCurrentFrames();
			if (fr[AnimationIndex.FEATURE_FRAME]!=null){
				if (fr[AnimationIndex.FEATURE_FRAME].getFeatures().features[Features.SHOW_TRANSISTORS]) showTransistors=true;
				if (fr[AnimationIndex.FEATURE_FRAME].getFeatures().features[Features.SHOW_BBOX3D]) showBBox3D=true; 
				if (fr[AnimationIndex.FEATURE_FRAME].getFeatures().features[Features.TOWER]) useRandomizedTransistors=true;
				if (fr[AnimationIndex.FEATURE_FRAME].getFeatures().features[Features.SHOW_STROKE]) p.stroke(255f, 255f, 255f, 128f);
				else
					p.noStroke();
			}
			
			// The frame's transistor alpha replaces the opaque default of 255.
			if (fr[AnimationIndex.ALPHA_FRAME]!=null)
				transistorAlpha=(int)fr[AnimationIndex.ALPHA_FRAME].getAlpha().layerAlphas[AnimationIndex.TRANSISTORS];

			if (fr[AnimationIndex.COLOR_FRAME]!=null){
				ColorSet cSet=fr[AnimationIndex.COLOR_FRAME].getColorSet();
		        ton_r=cSet.getC(ColorSet.BBON).r;
		        ton_g=cSet.getC(ColorSet.BBON).g;
		        ton_b=cSet.getC(ColorSet.BBON).b;
		        
		        toff_r=cSet.getC(ColorSet.BBOFF).r;
		        toff_g=cSet.getC(ColorSet.BBOFF).g;
		        toff_b=cSet.getC(ColorSet.BBOFF).b;		        
			}
			
		} 

		
		// Same switch rule as layers: settings flag with features off, frame feature with features
		// on.
		if (!settings.isUseFeatures() && settings.isTransistors() || (settings.isUseFeatures() && showTransistors)){
			// RENDER Transistors
			
			if (!settings.isUseFeatures() && !control.isBbox3d() || (settings.isUseFeatures() && !showBBox3D)){
			
				// Flat mode draws each bounding box as two triangles at z 0, all in one batch.
				p.beginShape(PApplet.TRIANGLES);
				for (Transistor tr: core.cpu.transistorMap.values()){
					
					// Fill shows the transistor's on or off state.
					if (tr.on){
						p.fill(ton_r, ton_g, ton_b, transistorAlpha);
					} else {
						p.fill(toff_r, toff_g, toff_b, transistorAlpha);
					}
					
					// Above the threshold, activity overrides the state color with a red fill,
					// brighter for more activity relative to ACTIVITY.
					if (tr.iterationActivity>ACTIVITY_THRESHOLD)
						p.fill(255f*(0.5f+tr.iterationActivity/ACTIVITY), 0, 0, transistorAlpha);
	
					// Transistor bounding box -> 2 TRIANGLES
					p.vertex(		  2*tr.bbox[0]/maxWidth - 1,  2*tr.bbox[1]/maxHeight - 1);
					p.vertex(       2*tr.bbox[0]/maxWidth - 1,  2*tr.bbox[3]/maxHeight - 1);
					p.vertex(       2*tr.bbox[2]/maxWidth - 1,  2*tr.bbox[1]/maxHeight - 1);
					p.vertex(       2*tr.bbox[0]/maxWidth - 1,  2*tr.bbox[3]/maxHeight - 1);
					p.vertex(       2*tr.bbox[2]/maxWidth - 1,  2*tr.bbox[3]/maxHeight - 1);
					p.vertex(       2*tr.bbox[2]/maxWidth - 1,  2*tr.bbox[1]/maxHeight - 1);
					// bbox holds x0, y0, x1, y1; the two triangles meet on the diagonal from (x0,
					// y1) to (x1, y0).
					quadCount+=2;
				}
				p.endShape(PApplet.CLOSE);
				
				// Prints once per frame in flat mode.
				System.out.println("tranTriCount:"+quadCount);
			}
			
			// Box mode draws each transistor as a column; the settings flag comes from the
			// animation control, the feature from the frame.
			if (!settings.isUseFeatures() && control.isBbox3d() || (settings.isUseFeatures() && showBBox3D)){
				p.beginShape(PApplet.QUADS);
				
				// Both parameters come from addParameters and are added to every box height, by on
				// or off state.
				int heightOn=findParameterByName("tOnHeight").getValue();
				int heightOff=findParameterByName("tOffHeight").getValue();
				
				//TODO move out of the loop after add propper VBO
				for (Transistor tr: core.cpu.transistorMap.values()){
					
					if (tr.on){
						p.fill(ton_r, ton_g, ton_b, transistorAlpha);
					} else {
						p.fill(toff_r, toff_g, toff_b, transistorAlpha);
					}
					
					if (tr.iterationActivity>ACTIVITY_THRESHOLD)
						p.fill(255f*(0.5f+tr.iterationActivity/ACTIVITY), 0, 0, transistorAlpha);
	
					// With the box feature on, the frame's bboxHeight scales the base height.
					float multiplier=1;
					
					if (showBBox3D)
						multiplier=fr[AnimationIndex.FEATURE_FRAME].getFeatures().bboxHeight;
					
					// Smaller transistors get taller columns: with multiplier 1 and an area a
					// quarter of the largest, height is 300*0.01*2 = 6.
					float height=0.01f*multiplier;
					if (!useRandomizedTransistors)
						height=300*height*(float)Math.sqrt((double)core.cpu.maxTransistorArea/tr.area);
					else
						height=tr.height;
					
					// With both parameters at their default of 0, on and off boxes get the same
					// height.
					if (tr.on)
						height+=(float)heightOn;
					else
						height+=(float)heightOff;
	
					// The overlay test below compares these drawing coordinates with the rectangle
					// drawn by renderOverlay, 200..1800 by 1500..1700. With feature 8 on, a box is
					// drawn only when it lies entirely to one side of that rectangle.
					float bbox0=2*tr.bbox[0]/maxWidth - 1;			
					float bbox1=2*tr.bbox[1]/maxHeight - 1;
					float bbox2=2*tr.bbox[2]/maxWidth - 1;
					float bbox3=2*tr.bbox[3]/maxHeight - 1;
					
					// Skip transistors that reach into the overlay area
					if (showBBox3D && fr[AnimationIndex.FEATURE_FRAME].getFeatures().features[Features.LANDING] && !((bbox0<200 && bbox2<200) 
							|| (bbox0>1800 && bbox2>1800)
							|| (bbox1<1500 && bbox3<1500)
							|| (bbox1>1700 && bbox3>1700))){
						continue;
					}
					
					// Five quads per box, the top and four sides each with its own normal; no
					// bottom face is drawn.
					p.normal( 0f , 0f , -1f);
					p.vertex( bbox0  , bbox1  , height);
				    p.vertex( bbox2  , bbox1  , height);
				    p.vertex( bbox2  , bbox3  , height);
				    p.vertex( bbox0  , bbox3  , height);
				    
				    p.normal( 0f , 1f , 0f);
				    p.vertex( bbox0,  bbox1,  height);
				    p.vertex( bbox2,   bbox1,   height);
				    p.vertex( bbox2,   bbox1,   0);
				    p.vertex( bbox0,  bbox1,   0);
				    
				    p.normal( 1f , 0f , 0f);
				    p.vertex( bbox2,   bbox1,   height);
				    p.vertex( bbox2,   bbox3,   height);
				    p.vertex( bbox2,   bbox3,   0);
				    p.vertex( bbox2,   bbox1,   0);
				    
				    p.normal( 0f , -1f , 0f);
				    p.vertex( bbox2,   bbox3,   height);
				    p.vertex( bbox0,  bbox3,   height);
				    p.vertex( bbox0,  bbox3,   0);
				    p.vertex( bbox2,   bbox3,   0);
				    
				    p.normal( -1f , 0f , 0f);
				    p.vertex( bbox0,  bbox1,   height);
				    p.vertex( bbox0,  bbox3,   height);
				    p.vertex( bbox0,  bbox3,   0);
				    p.vertex( bbox0,  bbox1,   0);
				   
				}
				p.endShape(PApplet.CLOSE);
			}
			
			
		}	
		
		// Clears any stroke set by the stroke feature so later drawing starts without outlines.
		p.noStroke();
	}
	
	/**
	 * Setup lighting.
	 *
	 * @param p the p
	 */
	public void setupLighting(PApplet p){
		// Default Processing lights, reset every frame after the camera is set.
		p.lights();
	}

	/**
	 * Setup camera.
	 *
	 * @param p the p
	 */
	public void setupCamera(PApplet p){
		// Fixed view from z 1470 toward (0, -1, 0) with up along y; the frustum gives a 16 by 12
		// near plane at distance 10, reaching to 12000.
		if (settings.isUseCamera()==false){
			p.camera(0, 0, 1470f, 0, -1f, 0f, 0f, 100f, 0f);						// 2D view
			
			p.frustum(-8, 8, -6, 6, 10, 12000);
		} else {
			// The camera follows the current animation frame, using the same frustum as the fixed
			// view.
			AnimationFrame fr = control.getCurrentFrame();
			if (fr!=null){
				p.camera(fr.getCamera().camX,  fr.getCamera().camY,  fr.getCamera().camZ,   fr.getCamera().camLX,  fr.getCamera().camLY,  fr.getCamera().camLZ,  fr.getCamera().camLUX, fr.getCamera().camLUY, fr.getCamera().camLUZ);
				p.frustum(-8, 8, -6, 6, 10, 12000);			
			}else{
				// With no frame the camera is not set, and drawing uses whatever camera is
				// current.
				System.out.println("no cam data");
			}
		}
	}

	

	/**
	 * Checks if is loading.
	 *
	 * @return true, if is loading
	 */
	public static boolean isLoading() {
		// Static, so one Reload pauses rendering for every instance.
		return loading;
	}

	/**
	 * Sets the loading.
	 *
	 * @param loading the new loading
	 */
	public static void setLoading(boolean loading) {
		// Set by the Reload handler around the segment reload.
		VisCpuFx.loading = loading;
	}

	/* 
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
	}

	/* 
	 * (non-Javadoc)
	 * @see com.talvito.gbumps.fx.GbFX#getFXUIFull()
	 */
	@Override
	public Node getFXUIFull() {
		// Offers no full UI; getCustomUI supplies the panel instead.
		return null;
	}

	/* 
	 * (non-Javadoc)
	 * @see com.talvito.gbumps.fx.GbFX#getCustomUI()
	 */
	@JsonIgnore
	@Override
	public Node getCustomUI() {
		
		// Each call builds new panels and replaces the fields, so only the latest panel is rebuilt
		// on reload.
		this.animPanel=new VBox();
		HBox animControlPanel=new HBox();
		this.segmentsPanel=new VBox();
		
		
		
		Button reloadAnim=new Button("Reload");
		
		reloadAnim.setOnAction(new EventHandler<ActionEvent>() {					 
	        @Override
	        public void handle(ActionEvent e) {
	        	// renderFx returns early while this flag is set, so no frame is read while
	        	// segments are replaced.
	        	VisCpuFx.setLoading(true);
	        	control.reloadSegments();
	        	VisCpuFx.setLoading(false);
	        	// Playback restarts at the first segment once loading is cleared.
	        	control.playSegment(0);
	        	// The buttons are rebuilt because the list of segments may have changed.
	        	segmentsPanel.getChildren().clear();
	        	segmentsPanel.getChildren().add(populateSegmentButtons());
	        }
		});
		
		
		Button startBtn=new Button("Start");
		startBtn.setOnAction(new EventHandler<ActionEvent>() {					 
	        @Override
	        public void handle(ActionEvent e) {
	        	// Starts the shared core; updateFrame then steps it while it is RUNNING.
	        	getCore().startSimulation();
	        }
		});
		
		
		Button stopBtn=new Button("Stop");
		stopBtn.setOnAction(new EventHandler<ActionEvent>() {					 
	        @Override
	        public void handle(ActionEvent e) {
	        	getCore().stopSimulation();
	        }
		});
		
		
		animControlPanel.getChildren().addAll(reloadAnim,startBtn,stopBtn);
		

		this.animPanel.getChildren().add(animControlPanel);
		
		this.segmentsPanel.getChildren().add(populateSegmentButtons());
		this.animPanel.getChildren().add(this.segmentsPanel);
		
		
		return this.animPanel;
		
	}


	/**
	 * One button per animation segment, in list order; the index passed to playSegment is the
	 * button's position.
	 */
	private Node populateSegmentButtons() {
		VBox segmentVbox=new VBox();
		ArrayList<AnimationSegment> segments = control.getSegments();	
		
		int i=0;
		for (AnimationSegment segment : segments){
			// A final copy is needed because the handler captures it, and i keeps changing.
			final int segIndex=i;
			Button button= new Button(segment.getName());
			button.setOnAction(new EventHandler<ActionEvent>() {					 
		        @Override
		        public void handle(ActionEvent e) {
		        	control.playSegment(segIndex);
		        	// Restarting the shared clock makes time-based control begin the chosen
		        	// segment at 0 ms.
		        	cpuTime=0;
		        }
			});
			
			i++;
			segmentVbox.getChildren().add(button);
		}
		
		return segmentVbox;		
	}

	
	/* 
	 * (non-Javadoc)
	 * @see com.talvito.gbumps.fx.GbFX#addParameters()
	 */
	@Override
	public void addParameters() {
		// Default 1; the listener below maps any positive value to start and zero or less to stop.
		addParameter(new GbParameter("simrun",1));
		// simrun starts and stops the core; speed sets its pace as the control panel's slider does.
		findParameterByName("simrun").getValueProperty().addListener((o, was, on) -> {
			// Reacts only to changes, so the initial value alone does not start the core.
			if (on.intValue() > 0) getCore().startSimulation(); else getCore().stopSimulation();
		});
		
		// A range from 0 to 20: 20 gives a half-step every frame, 0 one every 21st frame.
		GbParameter speedParam=new GbParameter("speed",2);
		// 0..20 maps to a settings speed of 21..1 through the listener below.
		speedParam.setRangeMin(0);
		speedParam.setRangeMax(20);
		// Only a change reaches settings; the default of 2 is not applied until the value changes.
		speedParam.getValueProperty().addListener((o, was, v) -> settings.setSpeed(21 - v.intValue()));
		addParameter(speedParam);
		
		// Extra column heights for on and off transistors, read by name in box mode.
		addParameter(new GbParameter("tOnHeight",0));
		addParameter(new GbParameter("tOffHeight",0));
		
	}

	
	/* 
	 * (non-Javadoc)
	 * @see com.talvito.gbumps.fx.GbFX#deserializeSpecific(com.fasterxml.jackson.databind.JsonNode)
	 */
	@Override
	public void deserializeSpecific(JsonNode node) {

	}

	/* 
	 * (non-Javadoc)
	 * @see com.talvito.gbumps.fx.GbFX#equalsSpecific(com.talvito.gbumps.fx.GbFX)
	 */
	@Override
	public boolean equalsSpecific(GbFX node) {
		// Returns false for any argument, including this instance.
		return false;
	}
	
	
	/* 
	 * (non-Javadoc)
	 * @see com.talvito.gbumps.fx.GbFX#getFXFactory()
	 */
	@Override
	public FXFactory getFXFactory(){
		// The factory makes each instance through the one-argument constructor, which builds a new
		// core and so replaces the shared one.
		return new FXFactory(){

			@Override
			public GbFX createFx(String fxInstanceName) {
				return new VisCpuFx(fxInstanceName);
			}

			@Override
			public String getFxTypeName() {
				return fxTypeName;
			}
			
		};
	}

	/**
	 * Checks if is clean back.
	 *
	 * @return true, if is clean back
	 */
	public boolean isCleanBack() {
		return cleanBack;
	}

	/**
	 * Sets the clean back.
	 *
	 * @param cleanBack the new clean back
	 */
	public void setCleanBack(boolean cleanBack) {
		this.cleanBack = cleanBack;
	}

	/**
	 * Checks if is time based control.
	 *
	 * @return true, if is time based control
	 */
	public boolean isTimeBasedControl() {
		return timeBasedControl;
	}

	/**
	 * Sets the time based control.
	 *
	 * @param timeBasedControl the new time based control
	 */
	public void setTimeBasedControl(boolean timeBasedControl) {
		this.timeBasedControl = timeBasedControl;
	}

	/**
	 * Reset time.
	 */
	public static void resetTime() {
		// Zeroes the shared clock and restarts its reference, so the next renderFx adds only time
		// since this call.
		cpuTime=0;
		lastCpuTime=System.currentTimeMillis();
	}
	
}
