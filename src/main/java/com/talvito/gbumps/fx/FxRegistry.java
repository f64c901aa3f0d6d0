package com.talvito.gbumps.fx;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.JsonNode;
import com.talvito.gbumps.fx.demo.EndSceneFx;
import com.talvito.gbumps.fx.demo.PlanesFx;
import com.talvito.gbumps.fx.dummyeffects.CircleFx;
import com.talvito.gbumps.fx.dummyeffects.SimpleBackgroundFX;
import com.talvito.gbumps.fx.dummyeffects.SimpleFx;
import com.talvito.gbumps.fx.dummyeffects.SimpleFx2;
import com.talvito.gbumps.fx.filter.FilterFx;
import com.talvito.gbumps.fx.frame.FrameFx;
import com.talvito.gbumps.fx.imageset.ImagesetFx;
import com.talvito.gbumps.fx.object3d.Object3DFx;
import com.talvito.gbumps.fx.pixels3d.Pixels3D;
import com.talvito.gbumps.fx.rasters.RastersFx;
import com.talvito.gbumps.fx.reactivesphere.ReactiveSphereFx;
import com.talvito.gbumps.fx.spinetrace.SpinetraceFx;
import com.talvito.gbumps.fx.supernova.SupernovaFx;
import com.talvito.gbumps.fx.visualcpu.VisCpuFx;
import com.talvito.gbumps.ui.visualize.VisManager;

import java.util.ArrayList;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FxRegistry {
	
	/*
	 * Fx Registry class -  singleton.
	 * holds  list of attached Fx effects (as GBfx objects)
	 * contains various methods allowing to manipulate the fx objects attached
	 */
	
	@JsonIgnore
	public static FxRegistry fxRegistry;
	/**
	 * List order is render order: index 0 is drawn first, at the bottom.
	 */
	private ArrayList<GbFX> fxList; 
	@JsonIgnore
	private ArrayList<String> fxTypeList; 
	@JsonIgnore
	private ArrayList<FXFactory> fxTypeFactories;
	
	private String name;
	
	@JsonIgnore
	private Logger logger = LoggerFactory.getLogger(FxRegistry.class.getName());
	/*
	 * Constructor - just creates the ArrayLists 
	 */
	public FxRegistry(){
		
		setName("FxRegistry");
		fxList=new ArrayList<GbFX>(); 
		fxTypeList=new ArrayList<String>(); 
		fxTypeFactories=new ArrayList<FXFactory>(); 
		
	}
	/* There may be just ONE registry active,
	 * lets try making a singleton of it
	 */
	public static FxRegistry getRegistry(){
		
		// Created on first call; every later call returns the same instance.
		if(fxRegistry!=null){return fxRegistry;}		
		fxRegistry=new FxRegistry();
		return fxRegistry;
		
	}
	/**
	 * Names and factories are kept at the same index in parallel lists. Duplicates are not
	 * rejected.
	 */
	public void registerFxType(FXFactory factory){
		fxTypeList.add(factory.getFxTypeName());
		fxTypeFactories.add(factory);
	}
	
	public FXFactory getFactory(String fxTypeName){
		FXFactory factory=null;
		// The loop does not stop at a match, so with duplicate names the last registered factory
		// wins. It returns null when nothing matches.
		for(FXFactory fact:fxTypeFactories){
			if(fact.getFxTypeName().equals(fxTypeName)){factory=fact;}
		}
		return factory;
	}
	
	/*
	 * Add Fx method - adds the fx to the list, starts it and adds its node to the visualizer
	 */
	public void addFx(GbFX fx){
		fxList.add(fx); 
		fx.startFx();
		VisManager.getManager().addNode(fx);
		
	}
	
	/*
	 * Remove Fx method - removes the fx from the list, stops it and removes its node from the visualizer
	 */
	public void removeFx(GbFX fx){
		// Unlike deleteFx, this stops the effect and leaves links starting with its name in place.
		fxList.remove(fx); 
		fx.stopFx();
		VisManager.getManager().removeNode(fx);
		
	}
	
	/*
	 * Get List methods
	 */
	public ArrayList<GbFX> getFxList(){
		// This is the live list, so callers that change it change render order.
		return fxList; 
		
	}
	
	@JsonIgnore
	public GbFX[] getAllFx(){
		return fxList.toArray(new GbFX[0]); 
	}
	@JsonIgnore
	public GbFX[] getAllFxBottomUp(){
		// The list is reversed in place and then restored, so its order is unchanged once this
		// returns.
		Collections.reverse(fxList);
		GbFX[] returnList=fxList.toArray(new GbFX[0]);
		Collections.reverse(fxList);
		return returnList; 
	}
	
	
	@JsonIgnore
	public ArrayList<GbFX> getAllFxList(){
		return fxList; 
		
	}
	@JsonIgnore
	public ArrayList<String> getAllFxTypeList(){
		return fxTypeList; 
		
	}

	
	public GbFX findNodeByName(String nodeName){
		GbFX node=null;
		// The last match wins; the result is null if no name matches.
		for(GbFX nodeItem: fxList){
			if(nodeItem.getFxInstanceName().equals(nodeName)){
				node=nodeItem;
			}
		}
		return node;
	}
	 
	
	public void resetRegistry(){
		// Only effects are dropped; registered types and factories stay.
		fxList=new ArrayList<GbFX>(); 
		
	}
	
	@JsonIgnore
	public GbFX getFxAtPos(int pos){
		// Returns null past the end; pos must not be negative.
		if(pos<=fxList.size()-1){
			return fxList.get(pos); 
		}else{
			return null;
		}
	}
	
	
	/**
	 * Swaps with the next index, so the effect draws later, on top. [a,b,c] with pos 0 becomes
	 * [b,a,c]; the last position is left as is.
	 */
	public void moveFxUp(int pos){
		
		if(fxList.size()<2)return;
		if(pos<fxList.size()-1){
			Collections.swap(fxList, pos, pos+1); 
		}
		
	}
	
	/**
	 * Swaps with the previous index: [a,b,c] with pos 2 becomes [a,c,b]. Position 0 is left as is.
	 */
	public void moveFxDown(int pos){
		
		if(fxList.size()<2)return;
		if(pos<fxList.size() && pos>0){
			Collections.swap(fxList, pos, pos-1); 
		}
	}
	

	public void moveFxUp(GbFX fx){
		
		if(fxList.size()<2)return;
		// indexOf finds the first equal entry.
		if(fxList.contains(fx) && fxList.indexOf(fx)<fxList.size()-1){
			Collections.swap(fxList, fxList.indexOf(fx), fxList.indexOf(fx)+1); 
		}
		
	}
	
	public void moveFxDown(GbFX fx){
		
		if(fxList.size()<2)return;
		if(fxList.contains(fx) && fxList.indexOf(fx)<fxList.size() && fxList.indexOf(fx)>0){
			Collections.swap(fxList, fxList.indexOf(fx), fxList.indexOf(fx)-1); 
		}
	}
	
	
	public void deleteFx(int pos){
		// Out-of-range positions are ignored.
		if(pos>=0 && pos<fxList.size()){
			VisManager.getManager().removeNode(fxList.get(pos));
			VisManager.getManager().removeLinkPrefix(fxList.get(pos).getInstanceName());
			fxList.remove(pos);
		}
	}
	
	
	public void deleteFx(GbFX fx){
		if(fxList.contains(fx)){
			//Remove the gbFx from the list, the node from the vismanager and all links starting with that nodes name
			fxList.remove(fx);
			VisManager.getManager().removeNode(fx);
			VisManager.getManager().removeLinkPrefix(fx.getInstanceName());
			
		}
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	/*
	 * Below there are methods that allow serialize/deserialize the registry
	 */
	
	
	/**
	 *  Deserializes a json exported registry
	 *  
	 */
	public static void deserialize(JsonNode rootNode){
		
		// create fx instances, 
		JsonNode nodes = rootNode.path("fxList");
		
		// Two passes are used: every effect exists before any links are restored, so a link can
		// name a node listed later.
		for (JsonNode  fxNode : nodes) {
			System.out.println("Fx:"+fxNode.path("fxInstanceName"));
			
			GbFX desFx=null;
		    String fxType=fxNode.path("fxType").asText();
		    String fxInstanceName=fxNode.path("fxInstanceName").asText();
		    
		    
		    // These are substring checks and none excludes another, so a later match replaces an
		    // earlier one (SimpleFx2 comes after SimpleFx for that reason). Unknown types are skipped.
		    if(fxType.contains("SupernovaFx")){desFx=new SupernovaFx(fxInstanceName);}
		    if(fxType.contains("SpinetraceFx")){desFx=new SpinetraceFx(fxInstanceName);}
		    if(fxType.contains("RastersFx")){desFx=new RastersFx(fxInstanceName);}
		    if(fxType.contains("CircleFx")){desFx=new CircleFx(fxInstanceName);}
		    if(fxType.contains("ImagesetFx")){desFx=new ImagesetFx(fxInstanceName);}
		    if(fxType.contains("FrameFx")){desFx=new FrameFx(fxInstanceName);}
		    if(fxType.contains("ReactiveSphereFx")){desFx=new ReactiveSphereFx(fxInstanceName);}
		    if(fxType.contains("FilterFx")){desFx=new FilterFx(fxInstanceName);}		    
		    if(fxType.contains("SimpleBackgroundFX")){desFx=new SimpleBackgroundFX(fxInstanceName);}
		    if(fxType.contains("SimpleFx")){desFx=new SimpleFx(fxInstanceName);}
		    if(fxType.contains("SimpleFx2")){desFx=new SimpleFx2(fxInstanceName);}
		    if(fxType.contains("VisCpuFx")){desFx=new VisCpuFx(fxInstanceName);}
		    if(fxType.contains("Object3DFx")){desFx=new Object3DFx(fxInstanceName);}
		    if(fxType.contains("EndSceneFx")){desFx=new EndSceneFx(fxInstanceName);}
		    if(fxType.contains("PlanesFx")){desFx=new PlanesFx(fxInstanceName);}
		    if(fxType.contains("Pixels3D")){desFx=new Pixels3D(fxInstanceName);}
		    
		    
		    // Parameters are applied before addFx starts the effect.
		    if(desFx!=null){
		    	
		    	// deserialize fx parameters
		    	GbFX.deserialize(fxNode, desFx);
		    	
		    	// Add the fx to active registry and start.
		    	FxRegistry.getRegistry().addFx(desFx);
		    	
		    }
		    
		}
		
		// setup (external) connections of the fx instances (attachments or links)
		for (JsonNode  fxNode : nodes) {
			
			GbFX desNode=null;
			String nodeInstanceName=fxNode.path("instanceName").asText();
				
			desNode=FxRegistry.getRegistry().findNodeByName(nodeInstanceName);
				
			// Nodes not found in the registry, such as skipped types, get no attachments.
			if(desNode!=null){
				// restore the attachments and links of the node
				GbFX.deserializeAttach(fxNode, desNode);
			}
			    
		    
		    
		}
		
	}
}
