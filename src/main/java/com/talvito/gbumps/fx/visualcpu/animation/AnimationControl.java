/*
 * Builds the animation from animation.json and steps through it. Jackson reads the file into
 * segments, and each JSON frame becomes one or more typed key frames. After loading, each segment
 * computes its full frame list. Playback state is a current segment index plus a reference kept
 * equal to segments.get(index). Stepping, by frame count or by elapsed time, moves within a
 * segment; at its end the segment either rewinds (loopSegment) or hands over to the next, wrapping
 * to 0. The constructor performs a full reload, so the file must exist and hold at least one
 * segment.
 */
package com.talvito.gbumps.fx.visualcpu.animation;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

// Class controls the flow of animation
// It uses Segments to generate frames

public class AnimationControl {
	
	/**
	 * Sets the time scale: a segment of length frames lasts length * 1000 / MAXFPS ms, e.g. 90
	 * frames → 90 * 1000 / 30 = 3000 ms.
	 */
	public static final int MAXFPS = 30;
	
	/**
	 * Incremented on each getCurrentFrames call; clearAll does not reset it.
	 */
	int framesReturned = 0;
	private ArrayList<AnimationSegment> segments;
	private AnimationSegment currentSegment;
	/**
	 * Paired with currentSegment; reloadSegments, playSegment and both increaseFrame methods
	 * update them together.
	 */
	private int currentSegmentNumber;
	private AnimationFrame currentFrame;
	
	/**
	 * When true, reaching the end of a segment rewinds that same segment instead of advancing to
	 * the next one.
	 */
	private boolean loopSegment;
	private boolean capture;
	private boolean bbox3d;
	
	/**
	 * Must match segments.size(); the wrap-around in increaseFrame compares against this count,
	 * not the list.
	 */
	private int segmentsCount;
	private boolean timeBased;
	
	/**
	 * Throws UncheckedIOException if animation.json cannot be read or parsed, and
	 * IndexOutOfBoundsException if it defines no segments.
	 */
	public AnimationControl()
	{
		reloadSegments();
	}

	/**
	 * Does not reset currentSegmentNumber or bbox3d; reloadSegments sets the index right after
	 * loading.
	 */
	private void clearAll()
	{
		segments = new ArrayList<AnimationSegment>();
		currentSegment = null;
		segmentsCount = 0;
		loopSegment = false; // default: use different segments one after another
		setCapture(false);
	}
	
	/**
	 * Only records the segment and bumps the count; its frames are computed later by
	 * regenerateFrames.
	 */
	public void addSegment(AnimationSegment segment)
	{
		segments.add(segment);
		segmentsCount++;
	}
	
	/**
	 * The only accessor here that returns null when no segment is selected; the others dereference
	 * currentSegment directly.
	 */
	public synchronized AnimationFrame getCurrentFrame()
	{		
		AnimationFrame frame = null;
		if(currentSegment != null)
			frame = currentSegment.getCurrentFrame();
		
		return frame;		
	}
	
	public synchronized AnimationFrame[] getCurrentFrames()
	{
		AnimationFrame[] frames = currentSegment.getCurrentFrames();
		framesReturned++;
		return frames;		
	}
	
	/**
	 * Frame-count stepping, one frame per call. Example with three segments and loopSegment false:
	 * the last frame of segment 2 rewinds segment 2, then selects segment 0.
	 */
	public synchronized void increaseFrame()
	{
		if(!currentSegment.isLastFrame())
		{
			currentSegment.increaseFrame();
		} else {
			System.out.println("reached end of segment");
			// Rewinding before switching means a later return to this segment starts at its first
			// frame.
			currentSegment.setFirstFrame();
			
			if(loopSegment == false)
			{
				currentSegmentNumber++;
				if(currentSegmentNumber >= segmentsCount)
					currentSegmentNumber = 0;
				currentSegment = segments.get(currentSegmentNumber);
				// The new segment may have been left mid-way by playSegment, so it is rewound
				// explicitly.
				currentSegment.setFirstFrame();
			}
		}
	}
	
	/**
	 * Time-based stepping. A frame number of length + 1 from getFrameForTime means the time has
	 * run past the segment. Returns true when the segment ended, so the caller restarts its
	 * clock: playback moved to the next segment or, with loopSegment set, rewound this one.
	 */
	public synchronized boolean increaseFrame(int cpuTime)
	{
		boolean segmentIncrease = false;
		// Either an index within the segment, or length + 1 once cpuTime reaches the segment's end
		// time.
		int nextFrame = getFrameForTime(cpuTime);
		
		// length + 1 is the only value above length that getFrameForTime produces, so this else
		// branch is the end-of-segment case.
		if(nextFrame <= currentSegment.getLength())
		{
			currentSegment.increaseFrame(nextFrame);
		} else {
			System.out.println("reached end of segment");
			currentSegment.setFirstFrame();
			segmentIncrease = true;
			
			if(loopSegment == false)
			{
				currentSegmentNumber++;
				if(currentSegmentNumber >= segmentsCount)
					currentSegmentNumber = 0;
				currentSegment = segments.get(currentSegmentNumber);
				currentSegment.setFirstFrame();
			}
		}
		return segmentIncrease;
	}
	
	// Get frame for given cpu time between 0 and the segment's max time
	// (length * 1000 / MAXFPS); at or past that time returns length + 1,
	// which marks the end of the segment
	
	public int getFrameForTime(int cpuTime)
	{
		// -1 survives only when cpuTime is below the end time yet no camera frame has a
		// timeInSegment greater than cpuTime.
		int result = -1;
		
		// Float comparison against the end time, e.g. length 45 → 1500.0 ms; cpuTime 1500 yields
		// 46.
		if(cpuTime >= (currentSegment.getLength() * 1000.0f / (float)MAXFPS))
		{
			result = currentSegment.getLength()+1; // past the end of the segment
		}
		else
		{				
			int currentFrameCandidate = 0;
			// Takes the index of the first camera frame whose time exceeds cpuTime. Example with
			// times 0, 33, 66 and cpuTime 40: indexes 0 and 1 are skipped, so the result is 2.
			for(AnimationFrame frame:currentSegment.getCameraFrames())
			{
				if(frame.getTimeInSegment() > cpuTime )
				{
					result = currentFrameCandidate;
					break;
				}
				currentFrameCandidate++;				
			}
		}
		
		if(result < 0)
		{
			System.out.println("getFrameForTime resulted with -1");
			System.out.println("For cpuTime:" + cpuTime);
			System.out.println("For segment:" + currentSegment);
			// This printout uses integer division, so it can be slightly below the float bound
			// tested above.
			System.out.println("with max cpuTime:" + (currentSegment.getLength()*1000/MAXFPS));
		}
		
		return result;
	}
	
	/**
	 * Jumps straight to a segment without checking the id; an id outside 0..segmentsCount-1 makes
	 * segments.get throw IndexOutOfBoundsException. loopSegment is left unchanged.
	 */
	public synchronized void playSegment(int segmentId)
	{
		System.out.println("Play segment request:" + segmentId);
		currentSegmentNumber = segmentId;
		currentSegment = segments.get(currentSegmentNumber);
		currentSegment.setFirstFrame();
	}
	
	public synchronized String getCurrentSegmentName()
	{
		return currentSegment.getName();		
	}
	
	public synchronized int getCurrentSegmentFrame()
	{
		return currentSegment.getCurrentFrameNumber();		
	}
	
	/**
	 * Order matters here. The list is cleared first so segments are not appended twice. Frames are
	 * computed only once all key frames are in. Selecting index 0 throws if the file gave no
	 * segments. Synchronized, as are the methods a renderer calls each frame, so that a frame
	 * never finds the segment cleared mid-reload.
	 */
	public synchronized void reloadSegments()
	{
		clearAll();
		reloadFromJson(); // load from file
		regenerateFrames();
		currentSegmentNumber = 0;
		currentSegment = segments.get(currentSegmentNumber);
	}
	
	/**
	 * Reads animation.json from the working directory. A read or parse error is thrown as an
	 * UncheckedIOException naming the file.
	 */
	public void reloadFromJson()
	{
		String deJson = null;
		try {
			// Reads the whole file relative to the working directory and decodes it with the
			// platform default charset.
			deJson = new String(Files.readAllBytes(Paths.get("animation.json"))); // load from file
		} catch (IOException e) {
			throw new UncheckedIOException("animation.json", e);
		}
        ObjectMapper deserializeMapper = new ObjectMapper();
        JsonNode rootNode = null;
		try {
			// JsonProcessingException is a subclass of IOException, so the first catch handles
			// malformed JSON and the second handles any other read failure.
			rootNode = deserializeMapper.readTree(deJson);
		} catch (JsonProcessingException e) {
			throw new UncheckedIOException("animation.json", e);
		} catch (IOException e) {
			throw new UncheckedIOException("animation.json", e);
		}
        deserializeSegments(rootNode);
	}
	
    public void deserializeSegments(JsonNode rootNode) {
        // path returns a missing node for an absent key, and iterating it yields nothing. A file
        // without "segments" therefore adds none, and reloadSegments then fails at get(0).
        JsonNode jsonSegments = rootNode.path("segments");
        for(JsonNode jsonSegment:jsonSegments){
        	System.out.println("Segment:"+jsonSegment.path("name").asText());
        	// A segment without "name" gets the empty text that asText returns for a missing node.
        	AnimationSegment segment = new AnimationSegment(jsonSegment.path("name").asText());
            deserializeSegment(jsonSegment,segment);
            addSegment(segment);
        }     
    }
    
    public void deserializeSegment(JsonNode rootNode, AnimationSegment segment) {
        JsonNode jsonFrames = rootNode.path("frames");
        // Each substring test is independent, so one JSON frame whose type is "camera,alpha" adds
        // two key frames with the same time.
        for(JsonNode jsonFrame:jsonFrames){
        	System.out.println("Frame at:"+jsonFrame.path("time").asInt() + " of type:" + jsonFrame.path("type").asText());
        	String frameType = jsonFrame.path("type").asText();
        	if(frameType.contains("camera"))
        		segment.addKeyFrame(deserializeFrameCamera(jsonFrame));
        	if(frameType.contains("features"))
        		segment.addKeyFrame(deserializeFrameFeatures(jsonFrame));
        	if(frameType.contains("color"))
        		segment.addKeyFrame(deserializeFrameColors(jsonFrame));
        	if(frameType.contains("alpha"))
        		segment.addKeyFrame(deserializeFrameAlpha(jsonFrame));
        	if(frameType.contains("speed"))
        		segment.addKeyFrame(deserializeFrameSpeed(jsonFrame));
        	if(frameType.contains("offset"))
        		segment.addKeyFrame(deserializeFrameOffset(jsonFrame));
        }         
    }  
    
    public AnimationFrame deserializeFrameCamera(JsonNode rootNode)
    {
    	// The JSON "time" becomes the frame number; a missing time gives 0.
    	AnimationFrame keyFrame = new AnimationFrame(rootNode.path("time").asInt());
    	keyFrame.setFrameType(AnimationFrame.FRAMETYPE_CAMERA);
    	// pos, target and up are "x, y, z" strings, and trim allows spaces after commas. Fewer
    	// than three parts throws ArrayIndexOutOfBoundsException; a non-number throws
    	// NumberFormatException.
    	String[] camPos = rootNode.path("pos").asText().split(",");
    	String[] camTarget = rootNode.path("target").asText().split(",");
    	String[] camUp = rootNode.path("up").asText().split(",");
    	keyFrame.getCamera().camX = Float.parseFloat(camPos[0].trim());
    	keyFrame.getCamera().camY = Float.parseFloat(camPos[1].trim());
    	keyFrame.getCamera().camZ = Float.parseFloat(camPos[2].trim());
    	keyFrame.getCamera().camLX = Float.parseFloat(camTarget[0].trim());
    	keyFrame.getCamera().camLY = Float.parseFloat(camTarget[1].trim());
    	keyFrame.getCamera().camLZ = Float.parseFloat(camTarget[2].trim());
    	keyFrame.getCamera().camLUX = Float.parseFloat(camUp[0].trim());
    	keyFrame.getCamera().camLUY = Float.parseFloat(camUp[1].trim());
    	keyFrame.getCamera().camLUZ = Float.parseFloat(camUp[2].trim());
    	return keyFrame;
    }
    
    public AnimationFrame deserializeFrameFeatures(JsonNode rootNode)
    {
    	AnimationFrame keyFrame = new AnimationFrame(rootNode.path("time").asInt());
    	keyFrame.setFrameType(AnimationFrame.FRAMETYPE_FEATURE);
    	// Flags are only ever set to true; an absent or false key leaves the Features default as
    	// it is.
    	if(rootNode.path("segments").asBoolean() == true)
    		keyFrame.getFeatures().features[Features.SHOW_SEGMENTS] = true;
    	if(rootNode.path("activity").asBoolean() == true)
    		keyFrame.getFeatures().features[Features.SHOW_ACTIVITY] = true;
    	if(rootNode.path("iteration").asBoolean() == true)
    		keyFrame.getFeatures().features[Features.SHOW_ITERATION] = true;
    	if(rootNode.path("transistors").asBoolean() == true)
    		keyFrame.getFeatures().features[Features.SHOW_TRANSISTORS] = true;
    	if(rootNode.path("bbox").asBoolean() == true)
    		keyFrame.getFeatures().features[Features.SHOW_BBOX3D] = true;
    	// Unlike the flags, bbox_scale is required: if it is missing or not numeric, parseFloat
    	// throws NumberFormatException.
    	keyFrame.getFeatures().bboxHeight = Float.parseFloat(rootNode.path("bbox_scale").asText());
    	
    	if(rootNode.path("tower").asBoolean() == true)
    		keyFrame.getFeatures().features[Features.TOWER] = true;
    	if(rootNode.path("stroke").asBoolean() == true)
    		keyFrame.getFeatures().features[Features.SHOW_STROKE] = true;
    	if(rootNode.path("fleet").asBoolean() == true)
    		keyFrame.getFeatures().features[Features.SHOW_FLEET] = true;
    	if(rootNode.path("landing").asBoolean() == true)
    		keyFrame.getFeatures().features[Features.LANDING] = true;
    	
    	return keyFrame;
    }
    
    public AnimationFrame deserializeFrameColors(JsonNode rootNode)
    {
    	AnimationFrame keyFrame = new AnimationFrame(rootNode.path("time").asInt());
    	keyFrame.setFrameType(AnimationFrame.FRAMETYPE_COLORS);
    	
    	String[] colorTab = new String[ColorSet.COLOR_COUNT];
    	// A name's position in this array is the ColorSet index it fills, so the order must match
    	// ColorSet's color slots.
    	String[] colorNames = new String[] {"pol1","pol2","pol3","pol4","pol5","pol6","pol7","bbon","bboff","activity","iteration"};
    	int colorIndex = 0;
    	
    	// colors missing from the frame fall back to the default color set
    	for(String colorName:colorNames)
    	{
    		if(!rootNode.path(colorName).isMissingNode())
    		{
    			colorTab[colorIndex] = rootNode.path(colorName).asText();
    		} else {
    			colorTab[colorIndex] = null;
    		}
    		colorIndex++;
    	}
    	
    	
    	for(colorIndex = 0; colorIndex < ColorSet.COLOR_COUNT; colorIndex++)
    	{
    		if(colorTab[colorIndex] != null)
    		{
    			// Each color is an "r, g, b" string of integers, parsed the same way as the camera
    			// vectors.
    			String[] rgb = colorTab[colorIndex].split(",");
    			
    			keyFrame.getColorSet().getC(colorIndex).r = Integer.parseInt(rgb[0].trim());
    			keyFrame.getColorSet().getC(colorIndex).g = Integer.parseInt(rgb[1].trim());
    			keyFrame.getColorSet().getC(colorIndex).b = Integer.parseInt(rgb[2].trim());
    			
    		} else {
    			keyFrame.getColorSet().getC(colorIndex).r = ColorSet.getDef().getC(colorIndex).r;
    			keyFrame.getColorSet().getC(colorIndex).g = ColorSet.getDef().getC(colorIndex).g;
    			keyFrame.getColorSet().getC(colorIndex).b = ColorSet.getDef().getC(colorIndex).b;
    		}
    			
    	}
    	
    	return keyFrame;
    }
    
    public AnimationFrame deserializeFrameAlpha(JsonNode rootNode)
    {
    	AnimationFrame keyFrame = new AnimationFrame(rootNode.path("time").asInt());
    	keyFrame.setFrameType(AnimationFrame.FRAMETYPE_ALPHA);
    	// asInt gives 0 for a missing key, so any layer absent from the JSON gets alpha 0.
    	keyFrame.getAlpha().layerAlphas[AnimationIndex.LAYER0] = rootNode.path("pol1").asInt();
    	keyFrame.getAlpha().layerAlphas[AnimationIndex.LAYER1] = rootNode.path("pol2").asInt();
    	keyFrame.getAlpha().layerAlphas[AnimationIndex.LAYER2] = rootNode.path("pol3").asInt();
    	keyFrame.getAlpha().layerAlphas[AnimationIndex.LAYER3] = rootNode.path("pol4").asInt();
    	keyFrame.getAlpha().layerAlphas[AnimationIndex.LAYER4] = rootNode.path("pol5").asInt();
    	keyFrame.getAlpha().layerAlphas[AnimationIndex.LAYER5] = rootNode.path("pol6").asInt();
    	keyFrame.getAlpha().layerAlphas[AnimationIndex.LAYER6] = rootNode.path("pol7").asInt();
    	keyFrame.getAlpha().layerAlphas[AnimationIndex.ACTIVITY] = rootNode.path("activity").asInt();
    	keyFrame.getAlpha().layerAlphas[AnimationIndex.ITERATION] = rootNode.path("iteration").asInt();
    	keyFrame.getAlpha().layerAlphas[AnimationIndex.TRANSISTORS] = rootNode.path("transistors").asInt();
    	return keyFrame;
    }
    
    public AnimationFrame deserializeFrameSpeed(JsonNode rootNode)
    {
    	AnimationFrame keyFrame = new AnimationFrame(rootNode.path("time").asInt());
    	keyFrame.setFrameType(AnimationFrame.FRAMETYPE_SPEED);
    	// A missing "speed" sets 0, the same as the constructor default.
    	keyFrame.setSpeed(rootNode.path("speed").asInt());
    	return keyFrame;
    }
    
    public AnimationFrame deserializeFrameOffset(JsonNode rootNode)
    {
    	AnimationFrame keyFrame = new AnimationFrame(rootNode.path("time").asInt());
    	keyFrame.setFrameType(AnimationFrame.FRAMETYPE_OFFSET);
    	// Uses the same key-to-index mapping as the alpha frames.
    	keyFrame.getOffset().layerOffsets[AnimationIndex.LAYER0] = rootNode.path("pol1").asInt();
    	keyFrame.getOffset().layerOffsets[AnimationIndex.LAYER1] = rootNode.path("pol2").asInt();
    	keyFrame.getOffset().layerOffsets[AnimationIndex.LAYER2] = rootNode.path("pol3").asInt();
    	keyFrame.getOffset().layerOffsets[AnimationIndex.LAYER3] = rootNode.path("pol4").asInt();
    	keyFrame.getOffset().layerOffsets[AnimationIndex.LAYER4] = rootNode.path("pol5").asInt();
    	keyFrame.getOffset().layerOffsets[AnimationIndex.LAYER5] = rootNode.path("pol6").asInt();
    	keyFrame.getOffset().layerOffsets[AnimationIndex.LAYER6] = rootNode.path("pol7").asInt();
    	keyFrame.getOffset().layerOffsets[AnimationIndex.ACTIVITY] = rootNode.path("activity").asInt();
    	keyFrame.getOffset().layerOffsets[AnimationIndex.ITERATION] = rootNode.path("iteration").asInt();
    	keyFrame.getOffset().layerOffsets[AnimationIndex.TRANSISTORS] = rootNode.path("transistors").asInt();
    	// The fleet offsets are written only when fleetlow is positive; fleethigh is read only in
    	// that case.
    	if( rootNode.path("fleetlow").asInt() > 0 )
    	{
    		keyFrame.getOffset().layerOffsets[LayerOffset.FLEET_LOW] = rootNode.path("fleetlow").asInt();
    		keyFrame.getOffset().layerOffsets[LayerOffset.FLEET_HIGH] = rootNode.path("fleethigh").asInt();
    	}
    	return keyFrame;
    }

	public int getSegmentsCount() {
		return segmentsCount;
	}

	/**
	 * Returns the live list, so adding to it directly would leave segmentsCount out of step.
	 */
	public ArrayList<AnimationSegment> getSegments() {
		return segments;
	}
	
	/**
	 * Must run after every key frame has been added, because each segment computes its frames from
	 * the key frames it holds at this moment.
	 */
	public void regenerateFrames()
	{
		for (AnimationSegment seg:segments) {
			seg.calculateSegment();
		}		
	}

	public boolean isCapture() {
		return capture;
	}

	/**
	 * clearAll resets this to false on every reload.
	 */
	public void setCapture(boolean capture) {
		this.capture = capture;
	}

	public boolean isLoopSegment() {
		return loopSegment;
	}

	public void setLoopSegment(boolean loopSegment) {
		this.loopSegment = loopSegment;
	}
	
	public boolean isBbox3d() {
		return bbox3d;
	}

	/**
	 * clearAll does not touch this flag, so its value survives a reload.
	 */
	public void setBbox3d(boolean bbox3d) {
		this.bbox3d = bbox3d;
	}
	
	

}
