/*
 * Holds one boolean selection per output. On each produce it sends every selection as the text
 * true or false on that output's channel, named as the instance name plus _out plus the index.
 * setOutputsCount sizes the selection array and rebuilds and reregisters the channels. select,
 * deselect and isSelected read or write single entries, and the custom UI controller drives them.
 * deserializeSpecific restores the count first, which clears every selection, and then overwrites
 * the selections with the saved array.
 */
package com.talvito.gbumps.node.nselector;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talvito.gbumps.messaging.MessagingManager;
import com.talvito.gbumps.messaging.OutputChannel;
import com.talvito.gbumps.node.GbNode;
import com.talvito.gbumps.node.NodeFactory;
import com.talvito.gbumps.ui.GbRootControllerCtx;
import com.talvito.gbumps.ui.GbUIUtils;

import java.io.IOException;
import java.util.ArrayList;

import javafx.scene.Node;

import org.slf4j.LoggerFactory;

public class GbMultiSelector extends GbNode {
	
	public static final String nodeTypeName="MultiSelector";
	
	/**
	 * Number of outputs; produce and registerChannels loop up to this value rather than up to the
	 * array length.
	 */
	private int outputsCount=0;
	private boolean[] outputValues;
	
	public GbMultiSelector(){
		super(nodeTypeName);
	}
	
	public GbMultiSelector(String instanceName){
		super(instanceName);
		this.setTypeName(nodeTypeName);
		this.setFrequency(60);
		logger=LoggerFactory.getLogger(GbMultiSelector.class.getName());
		// A new node starts with three outputs, all unselected.
		setOutputsCount(3);
		
	}
	
	/**
	 * Every selection is cleared, because the new boolean array starts all false. The channel list
	 * is replaced and the channels are registered again. A count of 0 leaves no outputs. A
	 * negative count throws NegativeArraySizeException at the array allocation.
	 * Synchronized with produce, which runs on the node's thread and reads the count, the
	 * selection and the channels.
	 */
	public synchronized void setOutputsCount(int newCount){
		
		this.outputsCount=newCount;
		this.setOutputValues(new boolean[outputsCount]);
		channels= new ArrayList<OutputChannel>();
		for (int i=0;i<outputsCount;i++){
			channels.add(new OutputChannel(this.getInstanceName()+"_out"+i,OutputChannel.ChannelType.TYPE_BOOLEAN));
		}
		this.deregisterChannels();
		this.registerChannels();
	}
	

	@Override
	public synchronized void produce() {
		// Each index i maps to the channel that setOutputsCount built with the suffix _out plus i.
		// With a count of 0, nothing is sent.
		for (int i=0;i<outputsCount;i++){
			if (this.getOutputValues()[i]){
				this.findChannelByName(this.getInstanceName()+"_out"+i).send("true");
			} else {
				this.findChannelByName(this.getInstanceName()+"_out"+i).send("false");
			}
		}

	}
	
	public void select(int selectedOutput){
		// An index outside 0 to outputsCount-1 throws ArrayIndexOutOfBoundsException.
		getOutputValues()[selectedOutput]=true;
		logger.info("New active output:"+selectedOutput);
	}
	
	public void deselect(int deselectedOutput){
		getOutputValues()[deselectedOutput]=false;
		logger.info("Deactivated output:"+deselectedOutput);
	}
	
	public boolean isSelected(int queryInput){
		return(getOutputValues()[queryInput]);
	}
	
	@Override
	public void registerChannels() {
		for (int i=0;i<outputsCount;i++){
			MessagingManager.getManager().registerChannel(this.getInstanceName()+"_out"+i, OutputChannel.ChannelType.TYPE_BOOLEAN);
		}
	}

	@Override
	public void deregisterChannels() {
		MessagingManager.getManager().deregisterChannel(this.getInstanceName()+"_out");
	}

	@Override
	public Node getCustomUI() {
		// Each call loads a new view and controller bound to this node, so the view shows the
		// current count and selections.
		GbRootControllerCtx ctx=GbUIUtils.ctxLoader(GbMultiSelector.class.getResource("MultiSelectorNodeCustomUI.fxml"));
		GbMultiSelectorNodeController controller=(GbMultiSelectorNodeController)ctx.getController();
		controller.attachNode(this);
		return(ctx.getRoot());		
	}
	
	public NodeFactory getNodeFactory(){
		return new NodeFactory(){
			@Override
			public GbNode createNode(String name) {
				
				return new GbMultiSelector(name);
			}

			@Override
			public String getNodeTypeName() {
				return(nodeTypeName);
			}
			
		};

	}

	public int getOutputsCount() {
		return outputsCount;
	}

	public boolean[] getOutputValues() {
		return outputValues;
	}

	public void setOutputValues(boolean[] outputValues) {
		this.outputValues = outputValues;
	}

	@Override
	public void deserializeSpecific(JsonNode oldNode) {
		// This runs first because setOutputsCount replaces the array with an all-false one; the
		// saved values are then read back over it.
		this.setOutputsCount(oldNode.get("outputsCount").asInt());
		ObjectMapper mapper= new  ObjectMapper();
		try {
			boolean[] newOutputValues=mapper.readValue(oldNode.get("outputValues").toString(), boolean[].class);
			// Only a non-null parsed array replaces the cleared one. A failed parse prints the
			// stack trace and leaves every selection false.
			if (newOutputValues!=null) this.setOutputValues(newOutputValues);
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean equalsSpecific(GbNode testNode){
		GbMultiSelector node2=(GbMultiSelector)testNode;
		// Nodes with different counts are unequal; otherwise each selection is compared in index
		// order.
		if (this.getOutputsCount()!=node2.getOutputsCount()) return(false);
		for(int i=0;i<outputValues.length;i++){
			if (outputValues[i]!=node2.getOutputValues()[i]) return(false);
		}
		return(true);
	}

}
