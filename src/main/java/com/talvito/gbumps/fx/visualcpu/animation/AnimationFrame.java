/*
 * Holds one animation frame: a frame number, a type tag, the time within its segment and a full
 * set of state values (camera, layer alpha, layer offset, feature flags, colors, speed). The
 * constructor gives every instance fresh sub-objects, so the deserializers fill them in place
 * through the getters. The type defaults to camera until a deserializer sets it.
 */
package com.talvito.gbumps.fx.visualcpu.animation;

public class AnimationFrame {	
		
	/**
	 * For key frames loaded from JSON, this holds the frame's "time" value.
	 */
	private int frame;
	private int frameType;
	/**
	 * getFrameForTime compares this value directly with the elapsed cpuTime in milliseconds.
	 */
	private long timeInSegment; 
	
	/**
	 * Type tags start at 1 and differ from the 0-based frame indices in AnimationIndex.
	 */
	public static final int FRAMETYPE_CAMERA = 1;
	public static final int FRAMETYPE_ALPHA = 2;
	public static final int FRAMETYPE_OFFSET = 3;
	public static final int FRAMETYPE_FEATURE = 4;
	public static final int FRAMETYPE_SPEED = 5;	
	public static final int FRAMETYPE_COLORS = 6;
	
	private CameraPosition camera;
	private LayerAlpha alpha;
	private LayerOffset offset;
	private Features features;
	private ColorSet colorSet;
	private int speed;

	public AnimationFrame(int nframe)
	{
		setSpeed(0);
		frame = nframe;
		camera = new CameraPosition();
		setAlpha(new LayerAlpha());
		setOffset(new LayerOffset());
		setFeatures(new Features());
		setColorSet(new ColorSet());
		// Frames built without an explicit type are treated as camera frames.
		setFrameType(AnimationFrame.FRAMETYPE_CAMERA); // default type
	}

	public int getFrame() {
		return frame;
	}

	public void setCamera(CameraPosition nCamera)
	{
		camera = nCamera;
	}
	
	public CameraPosition getCamera() {
		return camera;
	}

	public int getFrameType() {
		return frameType;
	}

	public void setFrameType(int frameType) {
		this.frameType = frameType;
	}

	public LayerAlpha getAlpha() {
		return alpha;
	}

	public void setAlpha(LayerAlpha alpha) {
		this.alpha = alpha;
	}

	public LayerOffset getOffset() {
		return offset;
	}

	public void setOffset(LayerOffset offset) {
		this.offset = offset;
	}

	public Features getFeatures() {
		return features;
	}

	public void setFeatures(Features features) {
		this.features = features;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public ColorSet getColorSet() {
		return colorSet;
	}

	public void setColorSet(ColorSet colorSet) {
		this.colorSet = colorSet;
	}

	public long getTimeInSegment() {
		return timeInSegment;
	}

	public void setTimeInSegment(long timeInSegment) {
		this.timeInSegment = timeInSegment;
	}
	

	
}
