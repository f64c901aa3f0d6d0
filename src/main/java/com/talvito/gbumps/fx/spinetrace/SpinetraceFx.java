/*
 * Animates a ribbon traced by two points that bounce inside a 0–100 square. The last 100 pairs of
 * their positions are kept in a ring buffer, and quads are drawn between consecutive pairs.
 * updateFrame moves the points and writes one slot on each frame the frameskip parameter allows.
 * renderFx reads the same arrays oldest slot first, scales coordinates to the applet size and
 * fades older quads. Every fifth slot is tagged with a spectrum channel whose parameter sets that
 * quad's brightness, and the controller switches colour sets through getColorSetList and
 * setCurrentColorSet.
 */
package com.talvito.gbumps.fx.spinetrace;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.JsonNode;
import com.talvito.gbumps.fx.FXFactory;
import com.talvito.gbumps.fx.GbFX;
import com.talvito.gbumps.fx.rasters.ColorSet;
import com.talvito.gbumps.parameters.GbParameter;
import com.talvito.gbumps.parameters.GbParameterGroup;
import com.talvito.gbumps.ui.GbRootControllerCtx;
import com.talvito.gbumps.ui.GbUIUtils;

import java.util.ArrayList;

import javafx.scene.Node;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import processing.core.PApplet;

/*
 * 
 * Parameters:
 *  - maxSpeedX
 *  - maxSpeedY
 *  - frameskip
 *  - spectrum_0 .. spectrum_7
 *  
 * 
 */

public class SpinetraceFx extends GbFX {
	private static final String fxTypeName = "SpinetraceFx";
	/**
	 * Number of spectrum parameters; addParameters and renderFx both loop up to it, and tags in
	 * segmentsFFT stay below it.
	 */
	private int channelsCount = 8;
	Logger logger;
	
	private ArrayList<ColorSet> colorSets;
	/**
	 * Index into colorSets, in the same order getColorSetList reports names; set from the UI combo
	 * or restored from JSON.
	 */
	private int currentColorSet=0;
	
	/**
	 * Tracker positions in percent of the canvas; renderFx multiplies them by width/100 and
	 * height/100.
	 */
	@JsonIgnore
	private float pos1X, pos1Y,pos2X, pos2Y;
	/**
	 * Per-step displacement of each tracker; its sign flips when the position leaves 0..100, which
	 * makes the bounce.
	 */
	@JsonIgnore
	private float speed1X, speed1Y,speed2X, speed2Y;

	
	//Graphic data: 2 vertexes * 2 coordinates * segments count
	@JsonIgnore
	private int maxSegments = 100;
	/**
	 * Counts every updateFrame call, including skipped ones, so frameskip 2 writes on frames 0, 2,
	 * 4 and so on.
	 */
	@JsonIgnore
	int frameCount = 0;
	/**
	 * Total segments ever written; modulo maxSegments it gives the next slot to write, which is
	 * also the oldest slot once the ring is full.
	 */
	private int currentSegment = 0;
	/**
	 * Four floats per slot: x1, y1, x2, y2 of the two trackers.
	 */
	@JsonIgnore
	private float[] segmentsTab = new float[maxSegments*4];
	/**
	 * Colour picked per slot from the current set; renderFx passes it as the hue in HSB mode.
	 */
	@JsonIgnore
	private int[] segmentsCol = new int[maxSegments];
	/**
	 * Spectrum channel per slot, from 1 to channelsCount-1, or 0 when the slot does not react to
	 * sound.
	 */
	@JsonIgnore
	private int[] segmentsFFT = new int[maxSegments];

	public SpinetraceFx() {
		super(fxTypeName, "spine1");
	}
	
	public SpinetraceFx(String instanceName) {
		super(fxTypeName, instanceName);
		channelsCount = 8;
		logger = LoggerFactory.getLogger(SpinetraceFx.class.getName());

		// Defaults: speeds up to 2 percent of the canvas per step, and a segment on every second
		// frame.
		findParameterByName("maxSpeedX").setValue(2);
		findParameterByName("maxSpeedY").setValue(2);
		findParameterByName("frameskip").setValue(2);
		
		colorSets = new ArrayList<>();
		colorSets.add(ColorSet.createColorSet(ColorSet.RANDOM));
		colorSets.add(ColorSet.createColorSet(ColorSet.BLUEYELLOW));
		colorSets.add(ColorSet.createColorSet(ColorSet.REDYELLOWVIOLET));
		// Must come after the speed defaults above, because regenerate reads them.
		regenerate();
	}

	
	public void regenerate() {
		//trackers start positions and speeds
		float maxSpeedX = findParameterByName("maxSpeedX").getValueProperty().floatValue();
		float maxSpeedY = findParameterByName("maxSpeedY").getValueProperty().floatValue();
		pos1X = (float) (Math.random()*100f);	
		pos1Y = (float) (Math.random()*100f);	
		pos2X = (float) (Math.random()*100f);	
		pos2Y = (float) (Math.random()*100f);	
		// Speeds are uniform in [-max/2, max/2); with maxSpeedX 2, speed1X falls in [-1, 1).
		speed1X = (float) (-maxSpeedX/2f + Math.random()*maxSpeedX);
		speed1Y = (float) (-maxSpeedY/2f + Math.random()*maxSpeedY);
		speed2X = (float) (-maxSpeedX/2f + Math.random()*maxSpeedX);
		speed2Y = (float) (-maxSpeedY/2f + Math.random()*maxSpeedY);
		
	}
	
	private void update(){
		// Frameskip 0 writes on every frame; otherwise a segment is written only when frameCount
		// is a multiple of it, checked before frameCount is incremented below.
		if(	 findParameterByName("frameskip").getValueProperty().get()==0 ||
			(frameCount % findParameterByName("frameskip").getValueProperty().get())==0){
			//Move
			int segmentsIndex = currentSegment % maxSegments;
			//coordinates
			if((currentSegment % 5) == 0) {
				segmentsFFT[segmentsIndex] = (int) (1 + Math.random()*(channelsCount- 1)); // channel index below channels count. i=0 means no sound

				// Every fifth segment (currentSegment 0, 5, 10, ...) moves the trackers twice as
				// far.
				pos1X += speed1X*2;
				pos1Y += speed1Y*2;
				pos2X += speed2X*2;
				pos2Y += speed2Y*2;
			}else {
				segmentsFFT[segmentsIndex] = 0; // i=0 means no sound

				pos1X += speed1X;
				pos1Y += speed1Y;
				pos2X += speed2X;
				pos2Y += speed2Y;				
			}
			// Positions are not clamped, so a tracker can sit just past 0 or 100 for one step
			// before the reversed speed brings it back.
			if(pos1X>100 || pos1X<0) speed1X*=-1;
			if(pos1Y>100 || pos1Y<0) speed1Y*=-1;
			if(pos2X>100 || pos2X<0) speed2X*=-1;
			if(pos2Y>100 || pos2Y<0) speed2Y*=-1;
			//store positions and colour
			segmentsTab[4 * segmentsIndex    ] = pos1X; 
			segmentsTab[4 * segmentsIndex + 1] = pos1Y; 
			segmentsTab[4 * segmentsIndex + 2] = pos2X; 
			segmentsTab[4 * segmentsIndex + 3] = pos2Y; 
			segmentsCol[segmentsIndex] = colorSets.get(currentColorSet).getColor((int)(Math.random()*colorSets.get(currentColorSet).getColorCount()));
			if((currentSegment % 5) == 0) {
				segmentsFFT[segmentsIndex] = (int) (1 + Math.random()*(channelsCount- 1)); // channel index below channels count. i=0 means no sound	
			}else {
				segmentsFFT[segmentsIndex] = 0;
			}
			
			//increase counter
			currentSegment++;
		}
		// Counted even when no segment is written, so the frameskip modulo keeps advancing.
		frameCount++;
		
	}
	
	@Override
	public void run() {
			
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
	public void renderFx(PApplet applet) {
		applet.colorMode(PApplet.HSB);
		// Transparency is a percentage; 50 gives 0.5, halving both stroke and fill alpha.
		float alphaRatio = this.getFxTransparency()/100f;
		float prY = applet.height/100f;
		float prX = applet.width/100f;

		// The slot to be written next; ring order runs from here to the end, then from 0 up to
		// here.
		int segmentsIndex = currentSegment % maxSegments;
		int strokeDistance=0;
		//Precalculate
		int channelsBrightness[] = new int[channelsCount];
		for(int i=0;i<channelsCount;i++) {
			// A spectrum value of 5 gives brightness 175; the array is indexed by channel, so tags
			// 1..7 read spectrum_1..spectrum_7.
			channelsBrightness[i] = 125+10*findParameterByName("spectrum_"+i).getValueProperty().get();
		}
		int currentBrightness = 360;
		//draw segments. First older, then younger, so the newest is always on the top
		//older part
		for(int i=segmentsIndex;i<maxSegments;i++) {
			// Age of slot i counted back from the next write; with segmentsIndex 30, slot 30 has
			// age 100 and slot 99 has age 31.
			strokeDistance = maxSegments - i + segmentsIndex;
			// Hue and fill alpha scale as 360*(maxSegments-age)/(maxSegments+1): age 100 gives 0,
			// age 1 about 352.9.
			applet.stroke(360f*((float)(maxSegments-strokeDistance)/(maxSegments+1)), alphaRatio*360f);
			if(segmentsFFT[i]>0) {
				currentBrightness = channelsBrightness[segmentsFFT[i]];
			}else{
				currentBrightness = 360;
			}
			applet.fill(segmentsCol[i], 360f, currentBrightness, 360f*((float)(maxSegments-strokeDistance)/(maxSegments+1))*alphaRatio);
			// Quads join slot i to slot i-1, starting two slots past the oldest, so slots
			// segmentsIndex and segmentsIndex+1 are not joined.
			if(i>segmentsIndex+1) {
				applet.beginShape();
				applet.vertex(prX*segmentsTab[4*i	  ]	 ,prY*segmentsTab[4*i    +1]);
				applet.vertex(prX*segmentsTab[4*i + 2] 	,prY*segmentsTab[4*i + 3]);
				applet.vertex(prX*segmentsTab[4*(i-1) + 2]   	,prY*segmentsTab[4*(i-1) + 3]);
				applet.vertex(prX*segmentsTab[4*(i-1)]   	,prY*segmentsTab[4*(i-1) + 1]);
				applet.vertex(prX*segmentsTab[4*i    ]	,prY*segmentsTab[4*i     + 1]);
				applet.endShape();
				// Spine line between the midpoints of the two segments, drawn with the stroke set
				// above.
				applet.line(prX*(segmentsTab[4*i ] + segmentsTab[4*i + 2]) /2	,prY*(segmentsTab[4*i + 1] + segmentsTab[4*i + 3])/2,prX*(segmentsTab[4*(i-1) ] + segmentsTab[4*(i-1) + 2]) /2 	,prY*(segmentsTab[4*(i-1) + 1] + segmentsTab[4*(i-1) + 3])/2);
			}
		}
		//younger part
		for(int i=0;i<segmentsIndex;i++) {
			// The newest slot, segmentsIndex-1, has age 1 and is drawn last, on top.
			strokeDistance =  segmentsIndex - i;
			applet.stroke(360f*((float)(maxSegments-strokeDistance)/(maxSegments+1)), alphaRatio*360f);
			if(segmentsFFT[i]>0) {
				currentBrightness = channelsBrightness[segmentsFFT[i]];
			}else{
				currentBrightness = 360;
			}
			applet.fill(segmentsCol[i], 360f, currentBrightness, 360f*((float)(maxSegments-strokeDistance)/(maxSegments+1))*alphaRatio);
			// Slot 0's predecessor is the last slot, which holds a segment once the ring has wrapped.
			int prev = (i>0) ? i-1 : maxSegments-1;
			// For example, at currentSegment 101, slot 0 holds segment 100 and slot 99 holds
			// segment 99.
			if(i>0 || currentSegment>maxSegments) {
				applet.beginShape();
				applet.vertex(prX*segmentsTab[4*i	  ]	 ,prY*segmentsTab[4*i    +1]);
				applet.vertex(prX*segmentsTab[4*i + 2] 	,prY*segmentsTab[4*i + 3]);
				applet.vertex(prX*segmentsTab[4*prev + 2]   	,prY*segmentsTab[4*prev + 3]);
				applet.vertex(prX*segmentsTab[4*prev]   	,prY*segmentsTab[4*prev + 1]);
				applet.vertex(prX*segmentsTab[4*i    ]	,prY*segmentsTab[4*i     + 1]);
				applet.endShape();
				applet.line(prX*(segmentsTab[4*i ] + segmentsTab[4*i + 2]) /2	,prY*(segmentsTab[4*i + 1] + segmentsTab[4*i + 3])/2,prX*(segmentsTab[4*prev ] + segmentsTab[4*prev + 2]) /2 	,prY*(segmentsTab[4*prev + 1] + segmentsTab[4*prev + 3])/2);
			}
		}
		// Restores RGB so effects drawn later on the same applet are not left in HSB mode.
		applet.colorMode(PApplet.RGB);
	}

	@Override
	public void addParameters() {
		channelsCount = 8;
		addParameter(new GbParameter("maxSpeedX"));
		addParameter(new GbParameter("maxSpeedY"));
		addParameter(new GbParameter("frameskip"));
		GbParameterGroup spectrum = new GbParameterGroup("spectrum");
		for(int i=0;i<channelsCount;i++) {
			// The logger is assigned only in the one-argument constructor, so it can still be null
			// here.
			if(logger!=null) logger.info("Adding parameter:spectrum_"+i);
			GbParameter parameter = new GbParameter("spectrum_"+i);
			spectrum.addParameter(parameter);
		}
		// These spectrum values drive the quad brightness in renderFx.
		spectrum.assignChannelGroup("InputFFT_fft");
		addParameterGroup(spectrum);
	}

	

	@Override
	@JsonIgnore
	public Node getCustomUI() {
		// Loads the FXML next to this class; attaching the controller fills the colour combo
		// before the node is returned.
		GbRootControllerCtx ctx = GbUIUtils.ctxLoader(SpinetraceFx.class.getResource("SpinetraceFxCustomUI.fxml")); 
		SpinetraceFxController controller = ctx.<SpinetraceFxController>getController();
		controller.attachFx(this);
		return ctx.getRoot();
	}

	@Override
	@JsonIgnore
	public FXFactory getFXFactory() {
		// Instances come from the one-argument constructor, so they get default parameters, the
		// three colour sets and random trackers.
		return new FXFactory() {
			@Override
			public GbFX createFx(String fxInstanceName) {
				return new SpinetraceFx(fxInstanceName);
			}
			
			@Override
			public String getFxTypeName() {
				return fxTypeName;
			}
		};
	}


	public ArrayList<String> getColorSetList(){
		// Names come out in colorSets order, so a list position is a valid currentColorSet value.
		ArrayList<String> colorSetList = new ArrayList<>();
		for(ColorSet set : colorSets) {
			colorSetList.add(set.getColorSetName());
		}
		return colorSetList;
	}


	public int getCurrentColorSet() {
		return currentColorSet;
	}


	public void setCurrentColorSet(int currentColorSet) {
		this.currentColorSet = currentColorSet;
	}

	@Override
	public void deserializeSpecific(JsonNode node) {
		// Jackson's path gives a missing node for an absent field, and asInt then yields 0, the
		// first colour set; tracker state is not serialised, so it is re-randomised.
		setCurrentColorSet(node.path("currentColorSet").asInt());
		regenerate();
	}

	@Override
	public boolean equalsSpecific(GbFX node) {
		// Only the colour set index is compared, since positions and segments are random.
		SpinetraceFx testedFx = (SpinetraceFx) node;
		if(getCurrentColorSet() != testedFx.getCurrentColorSet()) return false;
		return true;
	}
}
