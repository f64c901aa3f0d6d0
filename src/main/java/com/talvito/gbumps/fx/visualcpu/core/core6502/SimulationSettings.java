/*
 * Holds the mutable display and simulation options that UI code reads and writes through getters
 * and setters: on/off switches, a per-layer visibility array, per-node visibility overrides, a
 * layer alpha and a speed of 10. The constructor turns on segments, camera, alpha, offsets,
 * features, randomized transistors, light and every layer. Sensitivity, transistors, iteration, 3D
 * view and speed use are left off. A node reads as visible until a state is stored for it.
 */
package com.talvito.gbumps.fx.visualcpu.core.core6502;

import com.talvito.gbumps.fx.visualcpu.animation.AnimationControl;

import java.util.HashMap;

public class SimulationSettings {
    
        private boolean sensitivity;
	private boolean segments;
	private boolean iteration;
	private boolean transistors;
	private boolean view3d;
        private boolean useCamera;
        private boolean useAlpha;
        private boolean useLight;
        private boolean useOffsets;
        private boolean useFeatures;
        private boolean useSpeed;
        private boolean useRandomizedTrans;
        /**
         * One flag per layer, indexed 0 to layerMax-1; the constructor sets all of them to true.
         */
        private boolean[] showLayers;
        /**
         * Holds only nodes given an explicit state; a missing key means the node is visible, so
         * the map grows only with overrides.
         */
        private HashMap<Integer, Boolean> showNodes;
        private final int layerMax = 7;
        private float layerAlpha = 1f;
        private int speed = 10;
        
        private AnimationControl control;
        
        public SimulationSettings(){
            sensitivity = false;
            segments = true;
            setTransistors(false);
            
            showLayers = new boolean[layerMax];
            showNodes = new HashMap<>();
            
            for(int i=0;i<layerMax;i++){
                showLayers[i] = true;
            }
            
            this.setUseCamera(true);
            this.setUseAlpha(true);
            this.setUseOffsets(true);
            this.setUseFeatures(true);
            this.setUseRandomizedTrans(true);
            this.setLight(true);
        }
        
        
        /**
         * Stores value as a fraction of max_value in float arithmetic, so 50 of 100 gives 0.5; a
         * max_value of 0 yields infinity or NaN instead of an exception.
         */
        public void setAlpha(int value, int max_value){
            layerAlpha = (float)value/(float)max_value;
        }
        
        public float getAlpha(){
            return layerAlpha;
        }
        
	public boolean isSensitivity() {
		return sensitivity;
	}
	public void setSensitivity(boolean sensitivity) {
		this.sensitivity = sensitivity;
	}
	public boolean isSegments() {
		return segments;
	}
	public void setSegments(boolean segments) {
		this.segments = segments;
	}

	public boolean isIteration(){
		return iteration;
	}
	public void setIteration(boolean iteration){
		this.iteration = iteration;
	}
	public boolean isTransistors() {
		return transistors;
	}
	public void setTransistors(boolean transistors) {
		this.transistors = transistors;
	}
	
	/**
	 * Layer numbers at or above layerMax (7) report hidden instead of reading past the array, so
	 * callers may ask about any higher layer.
	 */
	public boolean isVisible(int layerNumber){
		if(layerNumber<this.layerMax){
			return showLayers[layerNumber];
		}else{
			return false;
		}
	}
	
	/**
	 * Writes to layer numbers at or above layerMax are dropped without notice.
	 */
	public void setVisible(int layerNumber, boolean newState){
		if(layerNumber<this.layerMax){
			showLayers[layerNumber] = newState;
		}
	}
	
	public void setNodeVisibility(int node, boolean newState){
		this.showNodes.put(node, newState);
	}
	
	/**
	 * A node with no stored state defaults to visible; a stored false hides only that node.
	 */
	public boolean getNodeVisibility(int node){
		if(this.showNodes.containsKey(node))
			return this.showNodes.get(node);
		else
			return true;
	}

	public boolean isView3d() {
		return view3d;
	}

	public void setView3d(boolean view3d) {
		this.view3d = view3d;
	}


	public int getSpeed() {
            return speed;
	}


	public void setSpeed(int speed) {
            this.speed = speed;
	}


    public boolean isUseCamera() {
        return useCamera;
    }
    
    /**
     * Prints each new value to standard output, including during the constructor's call.
     */
    public void setUseCamera(boolean useCamera) {
        System.out.println("Set camera to:"+useCamera);
        this.useCamera = useCamera;
    }
    
    public void setLight(boolean nlight){
        this.useLight = nlight;
    }
    
    public boolean isLight(){
        return this.useLight;
    }
    
    public void setControl(AnimationControl nControl){
        this.control = nControl;
    }

    public boolean isUseAlpha() {
        return useAlpha;
    }

    public void setUseAlpha(boolean useAlpha) {
        this.useAlpha = useAlpha;
    }
    
    public boolean isUseOffsets() {
        return useOffsets;
    }

    public void setUseOffsets(boolean useOffsets) {
        this.useOffsets = useOffsets;
    }

    public boolean isUseFeatures() {
        return useFeatures;
    }

    public void setUseFeatures(boolean useFeatures) {
        this.useFeatures = useFeatures;
    }

    public boolean isUseSpeed() {
        return useSpeed;
    }

    public void setUseSpeed(boolean useSpeed) {
        this.useSpeed = useSpeed;
    }

    public boolean isUseRandomizedTrans() {
        return useRandomizedTrans;
    }

    public void setUseRandomizedTrans(boolean useRandomizedTrans) {
        this.useRandomizedTrans = useRandomizedTrans;
    }
    
}
