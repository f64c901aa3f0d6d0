/*
 * Holds one named animation as sparse keyframes and dense per-frame tracks for six kinds of value
 * (camera, alpha, offset, feature, speed, colour), plus a playback cursor over them. Keyframes go
 * in through addKeyFrame. calculateSegment then rebuilds every track by blending neighbouring
 * keyframes of the same kind with calculateFrameBetween, and takes the segment length from the
 * camera track. Playback moves the cursor with setFirstFrame and increaseFrame, checks
 * isLastFrame, and reads frames with getCurrentFrame or getCurrentFrames. addFrame appends a
 * ready-made frame straight into a track instead.
 */
package com.talvito.gbumps.fx.visualcpu.animation;

import java.util.ArrayList;

public class AnimationSegment {

	private String name;
	/**
	 * Dense tracks with one entry per frame. When calculateSegment builds them, list position
	 * counts from the first keyframe of that kind, not from frame numbers, so a track whose first
	 * keyframe is at frame 10 holds frame 10 at index 0.
	 */
	private ArrayList<AnimationFrame> 
		cameraFrames, 
		alphaFrames, 
		offsetFrames,
		featureFrames,
		speedFrames,
		colorFrames;
	/**
	 * Keyframes kept in the order they were added. calculateSegment pairs each with the next one
	 * in list order, so they must be added in ascending frame order for their spans to produce
	 * frames.
	 */
	private ArrayList<AnimationFrame> 
		cameraKeyframes, 
		alphaKeyframes, 
		offsetKeyframes,
		featureKeyframes,
		speedKeyframes,
		colorKeyframes;
	/**
	 * Both start at -1 before any frames exist; calculateSegment sets currentFrame to 0 and length
	 * to the camera track size.
	 */
	private int currentFrame, length;
	
	/**
	 * Number of tracks, and the size of the array getCurrentFrames returns.
	 */
	public static final int TYPES_COUNT = 6;
	
	public AnimationSegment(final String newName){
		name = newName;
		// Frames
		cameraFrames = new ArrayList<AnimationFrame>(); 
		alphaFrames = new ArrayList<AnimationFrame>(); 
		offsetFrames = new ArrayList<AnimationFrame>();
		featureFrames = new ArrayList<AnimationFrame>();
		speedFrames = new ArrayList<AnimationFrame>();
		colorFrames = new ArrayList<AnimationFrame>();
		// Keyframes
		cameraKeyframes = new ArrayList<AnimationFrame>(); 
		alphaKeyframes = new ArrayList<AnimationFrame>(); 
		offsetKeyframes = new ArrayList<AnimationFrame>();
		featureKeyframes = new ArrayList<AnimationFrame>();
		speedKeyframes = new ArrayList<AnimationFrame>();
		colorKeyframes = new ArrayList<AnimationFrame>();
		length = -1;
		currentFrame = -1;
	}
	
	public void setLength(final int newLength){
		length = newLength;
	}
	
	public int getLength(){
		return length;
	}
	
	public ArrayList<AnimationFrame> getCameraFrames(){
		return cameraFrames;
	}
	
	// Frame types: 1 camera, 2 alpha, 3 offset, 4 features, 5 speed, 6 color
	public void addKeyFrame(final AnimationFrame newFrame){
		// The type is checked against each constant in turn, and a type matching none is dropped
		// without error. Adding a keyframe changes neither the tracks nor length until
		// calculateSegment runs.
		if(newFrame.getFrameType() == AnimationFrame.FRAMETYPE_CAMERA){
			cameraKeyframes.add(newFrame);
		}
		if(newFrame.getFrameType() == AnimationFrame.FRAMETYPE_ALPHA){
			alphaKeyframes.add(newFrame);
		}
		if(newFrame.getFrameType() == AnimationFrame.FRAMETYPE_OFFSET){
			offsetKeyframes.add(newFrame);
		}
		if(newFrame.getFrameType() == AnimationFrame.FRAMETYPE_FEATURE){
			featureKeyframes.add(newFrame);
		}
		if(newFrame.getFrameType() == AnimationFrame.FRAMETYPE_SPEED){
			speedKeyframes.add(newFrame);
		}
		if(newFrame.getFrameType() == AnimationFrame.FRAMETYPE_COLORS){
			colorKeyframes.add(newFrame);
		}
	}
	
	/**
	 * Appends to the matching track and adds one to length for any type, so from the initial -1,
	 * three calls leave length at 2.
	 */
	public void addFrame(final AnimationFrame newFrame){
		if(newFrame.getFrameType() == AnimationFrame.FRAMETYPE_CAMERA){
			cameraFrames.add(newFrame);
		}
		if(newFrame.getFrameType() == AnimationFrame.FRAMETYPE_ALPHA){
			alphaFrames.add(newFrame);
		}
		if(newFrame.getFrameType() == AnimationFrame.FRAMETYPE_OFFSET){
			offsetFrames.add(newFrame);
		}
		if(newFrame.getFrameType() == AnimationFrame.FRAMETYPE_FEATURE){
			featureFrames.add(newFrame);
		}
		if(newFrame.getFrameType() == AnimationFrame.FRAMETYPE_SPEED){
			speedFrames.add(newFrame);
		}
		if(newFrame.getFrameType() == AnimationFrame.FRAMETYPE_COLORS){
			colorFrames.add(newFrame);
		}
		length++;
	}
	
	/**
	 * Steps one frame forward and clamps at length-1, so repeated calls hold on the last frame;
	 * with length 90 the cursor stops at 89.
	 */
	public void increaseFrame(){
		currentFrame++;
		if(currentFrame > length - 1){
			currentFrame = length-1;
		}
	}
	
	/**
	 * Jumps straight to the given position with no clamping; the frame getters read the last or
	 * first frame for positions outside the tracks.
	 */
	public void increaseFrame(int newFrame){
		this.currentFrame = newFrame;
	}
	
	/**
	 * True once the cursor reaches length-1 or beyond, e.g. length 90 and cursor 89; with length 0
	 * a cursor of -1 already counts as last.
	 */
	public boolean isLastFrame(){
		if(currentFrame >= length-1){
			return true;
		}
		return false;
	}
	
	public void setFirstFrame(){
		this.currentFrame = 0;
	}
	
	public int getCurrentFrameNumber(){
		return this.currentFrame;
	}
	
	public AnimationFrame getCurrentFrame(){
		AnimationFrame result = null;
		// An index outside 0..length-1 falls back to the last camera frame, and a segment without
		// camera frames gives null.
		if(this.currentFrame < this.length && this.currentFrame >= 0)
			result = cameraFrames.get(this.currentFrame);
		else if(this.length > 0)
			result = cameraFrames.get(this.length-1);
		return result;
	}

	/**
	 * Returns one slot per track, null where that track has no frames. Every non-empty track is
	 * read at the same index, so it must be at least as long as the camera track. A negative
	 * position reads frame 0 and a position at or past the end reads the last frame.
	 */
	public AnimationFrame[] getCurrentFrames(){
		AnimationFrame[] result = new AnimationFrame[TYPES_COUNT];
		int frame = this.length-1;
		if(this.currentFrame < this.length)
			frame = this.currentFrame;
		if(frame < 0)
			frame = 0;
		
		if(this.cameraFrames.size() > 0)
			result[AnimationIndex.CAMERA_FRAME] = this.cameraFrames.get(frame);
		else 
			result[AnimationIndex.CAMERA_FRAME] = null;
		
		if(this.alphaFrames.size() > 0)
			result[AnimationIndex.ALPHA_FRAME] = this.alphaFrames.get(frame);
		else 
			result[AnimationIndex.ALPHA_FRAME] = null;
		
		if(this.offsetFrames.size() > 0)
			result[AnimationIndex.OFFSET_FRAME] = this.offsetFrames.get(frame);
		else 
			result[AnimationIndex.OFFSET_FRAME] = null;

		if(this.featureFrames.size() > 0)
			result[AnimationIndex.FEATURE_FRAME] = this.featureFrames.get(frame);
		else 
			result[AnimationIndex.FEATURE_FRAME] = null;
		
		if(this.speedFrames.size() > 0)
			result[AnimationIndex.SPEED_FRAME] = this.speedFrames.get(frame);
		else 
			result[AnimationIndex.SPEED_FRAME] = null;
		
		if(this.colorFrames.size() > 0)
			result[AnimationIndex.COLOR_FRAME] = this.colorFrames.get(frame);
		else 
			result[AnimationIndex.COLOR_FRAME] = null;		
		
		return result;
	}
	
	public String getName(){
		return name;
	}

	public void setName(String name){
		this.name = name;
	}
	
	/**
	 * Rebuilds all six tracks from the keyframes and rewinds the cursor. Each track is emptied
	 * first, so frames added with addFrame are discarded. Without any camera keyframe it returns
	 * right after clearing, leaving every track empty and length and cursor unchanged.
	 */
	public void calculateSegment(){
		
		this.cameraFrames = new ArrayList<AnimationFrame>();
		this.alphaFrames = new ArrayList<AnimationFrame>();
		this.offsetFrames = new ArrayList<AnimationFrame>();
		this.featureFrames = new ArrayList<AnimationFrame>();
		this.speedFrames = new ArrayList<AnimationFrame>();
		this.colorFrames = new ArrayList<AnimationFrame>();
		System.out.println("Recalculating segment:"+name);
		System.out.println("Camera keyframes:"+cameraKeyframes.size());
		if(cameraKeyframes.size()<1)
			return;
		
		// Interpolate Camera frames
		for(int i=0;i<cameraKeyframes.size()-1;i++){
			AnimationFrame startFrame = cameraKeyframes.get(i);
			AnimationFrame endFrame = cameraKeyframes.get(i+1);
			int startFrameIndex = startFrame.getFrame();
			int endFrameIndex = endFrame.getFrame();
			for(int f=0;f<endFrameIndex-startFrameIndex;f++){
				cameraFrames.add(calculateFrameBetween(startFrame, endFrame, f, AnimationFrame.FRAMETYPE_CAMERA));
			}
		}

		System.out.println("");
		System.out.println("Alpha keyframes:"+alphaKeyframes.size());

		// Interpolate Alpha frames
		for(int i=0;i<alphaKeyframes.size()-1;i++){
			AnimationFrame startFrame = alphaKeyframes.get(i);
			AnimationFrame endFrame = alphaKeyframes.get(i+1);
			int startFrameIndex = startFrame.getFrame();
			int endFrameIndex = endFrame.getFrame();
			for(int f=0;f<endFrameIndex-startFrameIndex;f++){
				alphaFrames.add(calculateFrameBetween(startFrame, endFrame, f, AnimationFrame.FRAMETYPE_ALPHA));
			}
		}

		System.out.println("");
		System.out.println("Offset keyframes:"+offsetKeyframes.size());

		// Interpolate Offset frames
		for(int i=0;i<offsetKeyframes.size()-1;i++){
			AnimationFrame startFrame = offsetKeyframes.get(i);
			AnimationFrame endFrame = offsetKeyframes.get(i+1);
			int startFrameIndex = startFrame.getFrame();
			int endFrameIndex = endFrame.getFrame();
			for(int f=0;f<endFrameIndex-startFrameIndex;f++){
				offsetFrames.add(calculateFrameBetween(startFrame, endFrame, f, AnimationFrame.FRAMETYPE_OFFSET));
			}
		}

		System.out.println("");
		System.out.println("Feature keyframes:"+featureKeyframes.size());

		// Interpolate Feature frames
		for(int i=0;i<featureKeyframes.size()-1;i++){
			AnimationFrame startFrame = featureKeyframes.get(i);
			AnimationFrame endFrame = featureKeyframes.get(i+1);
			int startFrameIndex = startFrame.getFrame();
			int endFrameIndex = endFrame.getFrame();
			for(int f=0;f<endFrameIndex-startFrameIndex;f++){
				featureFrames.add(calculateFrameBetween(startFrame, endFrame, f, AnimationFrame.FRAMETYPE_FEATURE));
			}
		}

		System.out.println("");
		System.out.println("Speed keyframes:"+speedKeyframes.size());

		// Interpolate Speed frames
		for(int i=0;i<speedKeyframes.size()-1;i++){
			AnimationFrame startFrame = speedKeyframes.get(i);
			AnimationFrame endFrame = speedKeyframes.get(i+1);
			int startFrameIndex = startFrame.getFrame();
			int endFrameIndex = endFrame.getFrame();
			for(int f=0;f<endFrameIndex-startFrameIndex;f++){
				speedFrames.add(calculateFrameBetween(startFrame, endFrame, f, AnimationFrame.FRAMETYPE_SPEED));
			}
		}

		
		System.out.println("Color keyframes:"+colorKeyframes.size());

		// Interpolate Color frames
		for(int i=0;i<colorKeyframes.size()-1;i++){
			AnimationFrame startFrame = colorKeyframes.get(i);
			AnimationFrame endFrame = colorKeyframes.get(i+1);
			int startFrameIndex = startFrame.getFrame();
			int endFrameIndex = endFrame.getFrame();
			for(int f=0;f<endFrameIndex-startFrameIndex;f++){
				colorFrames.add(calculateFrameBetween(startFrame, endFrame, f, AnimationFrame.FRAMETYPE_COLORS));
			}
		}


		System.out.println("");
		System.out.println("Generated camera frames:"+cameraFrames.size());
		System.out.println("Generated alpha frames:"+alphaFrames.size());
		System.out.println("Generated offset frames:"+offsetFrames.size());
		System.out.println("Generated feature frames:"+featureFrames.size());
		System.out.println("Generated speed frames:"+speedFrames.size());
		System.out.println("Generated color frames:"+colorFrames.size());
		
		
		// Length follows the camera track only, although getCurrentFrames reads every other track
		// at the same index.
		this.currentFrame = 0;
		this.length = cameraFrames.size();
		
	}
	
	/**
	 * Shorthand that always interpolates as a camera frame.
	 */
	public AnimationFrame calculateFrameBetween(AnimationFrame startFrame, AnimationFrame endFrame, int offset){
		return calculateFrameBetween(startFrame, endFrame, offset, AnimationFrame.FRAMETYPE_CAMERA);
	}

	/**
	 * Builds the frame at startFrame.getFrame()+offset by blending each value as start +
	 * offset/frameDelta*(end-start). Offset 0 returns the start values, and offset 15 of a
	 * 30-frame span gives the midpoint. The ratio is computed in float so it stays fractional.
	 * Only the branch for the given type writes values; every other part of the new frame keeps
	 * what the AnimationFrame constructor set.
	 */
	public AnimationFrame calculateFrameBetween(AnimationFrame startFrame, AnimationFrame endFrame, int offset, int type){
		AnimationFrame result = new AnimationFrame(startFrame.getFrame()+offset);
		// time in milliseconds at 30 frames per second
		result.setTimeInSegment((startFrame.getFrame()+offset)*1000/AnimationControl.MAXFPS);
		result.setFrameType(type);
		int frameDelta = endFrame.getFrame()-startFrame.getFrame();
		if(type == AnimationFrame.FRAMETYPE_CAMERA){
			result.getCamera().camX = 	startFrame.getCamera().camX+(float)offset/(float)frameDelta*(endFrame.getCamera().camX-startFrame.getCamera().camX);
			result.getCamera().camY = 	startFrame.getCamera().camY+(float)offset/(float)frameDelta*(endFrame.getCamera().camY-startFrame.getCamera().camY);
			result.getCamera().camZ = 	startFrame.getCamera().camZ+(float)offset/(float)frameDelta*(endFrame.getCamera().camZ-startFrame.getCamera().camZ);
			result.getCamera().camLX = 	startFrame.getCamera().camLX+(float)offset/(float)frameDelta*(endFrame.getCamera().camLX-startFrame.getCamera().camLX);
			result.getCamera().camLY = 	startFrame.getCamera().camLY+(float)offset/(float)frameDelta*(endFrame.getCamera().camLY-startFrame.getCamera().camLY);
			result.getCamera().camLZ = 	startFrame.getCamera().camLZ+(float)offset/(float)frameDelta*(endFrame.getCamera().camLZ-startFrame.getCamera().camLZ);
			result.getCamera().camLUX = startFrame.getCamera().camLUX+(float)offset/(float)frameDelta*(endFrame.getCamera().camLUX-startFrame.getCamera().camLUX);
			result.getCamera().camLUY = startFrame.getCamera().camLUY+(float)offset/(float)frameDelta*(endFrame.getCamera().camLUY-startFrame.getCamera().camLUY);
			result.getCamera().camLUZ = startFrame.getCamera().camLUZ+(float)offset/(float)frameDelta*(endFrame.getCamera().camLUZ-startFrame.getCamera().camLUZ);
			// Debug output, limited to frames whose time is under 200 ms.
			if(result.getTimeInSegment() < 200)
				System.out.println("Cam at:"+result.getTimeInSegment()+"="+result.getCamera().camX+","+result.getCamera().camY+","+result.getCamera().camZ);
		}
		if(type == AnimationFrame.FRAMETYPE_COLORS){
			for(int i=0;i<ColorSet.COLOR_COUNT;i++){
				// Colour channels are truncated to int after blending, e.g. r going from 0 to 255
				// at offset 1 of 30 gives 8.5, stored as 8.
				result.getColorSet().getC(i).r = (int) 	(startFrame.getColorSet().getC(i).r+(float)offset/(float)frameDelta*(endFrame.getColorSet().getC(i).r-startFrame.getColorSet().getC(i).r));
				result.getColorSet().getC(i).g = (int)	(startFrame.getColorSet().getC(i).g+(float)offset/(float)frameDelta*(endFrame.getColorSet().getC(i).g-startFrame.getColorSet().getC(i).g));
				result.getColorSet().getC(i).b = (int) 	(startFrame.getColorSet().getC(i).b+(float)offset/(float)frameDelta*(endFrame.getColorSet().getC(i).b-startFrame.getColorSet().getC(i).b));
			}
		}
		if(type == AnimationFrame.FRAMETYPE_ALPHA){
			// The ten layer alpha values are blended one by one.
			for(int i=0;i<10;i++){
				result.getAlpha().layerAlphas[i] = startFrame.getAlpha().layerAlphas[i]+(float)offset/(float)frameDelta*(endFrame.getAlpha().layerAlphas[i]-startFrame.getAlpha().layerAlphas[i]);
			}
		}
		if(type == AnimationFrame.FRAMETYPE_OFFSET){
			// The twelve layer offsets are blended one by one.
			for(int i=0;i<12;i++){
				result.getOffset().layerOffsets[i] = startFrame.getOffset().layerOffsets[i]+(float)offset/(float)frameDelta*(endFrame.getOffset().layerOffsets[i]-startFrame.getOffset().layerOffsets[i]);
			}
		}
		if(type == AnimationFrame.FRAMETYPE_FEATURE){
			// Feature values are not blended. The first nine are copied from the start keyframe,
			// so they change in one step at the next keyframe; only bboxHeight changes smoothly.
			for(int i=0;i<9;i++){
				result.getFeatures().features[i] = startFrame.getFeatures().features[i];
			}
			result.getFeatures().bboxHeight = startFrame.getFeatures().bboxHeight+(float)offset/(float)frameDelta*(endFrame.getFeatures().bboxHeight-startFrame.getFeatures().bboxHeight);
		}
		if(type == AnimationFrame.FRAMETYPE_SPEED){
			// Speed is blended and then truncated to int, e.g. going from 10 to 20 at offset 1 of
			// 3 gives 13.33, stored as 13.
			result.setSpeed((int) 	(startFrame.getSpeed()+(float)offset/(float)frameDelta*(endFrame.getSpeed()-startFrame.getSpeed())));
		}
		return result;
	}


	
}
