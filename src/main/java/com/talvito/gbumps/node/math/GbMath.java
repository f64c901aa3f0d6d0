/*
 * Computes one arithmetic result from two float parameters and a selected operation, and sends it
 * on a single float output channel named after the instance. The constructor creates the
 * parameters and the channel and sets the frequency to 60. produce looks the parameters up by name
 * on every call, so a changed value takes effect on the next produce. The factory builds nodes of
 * this type from an instance name.
 */
package com.talvito.gbumps.node.math;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.talvito.gbumps.messaging.MessagingManager;
import com.talvito.gbumps.messaging.OutputChannel;
import com.talvito.gbumps.node.GbNode;
import com.talvito.gbumps.node.NodeFactory;
import com.talvito.gbumps.parameters.GbParameter;

import org.slf4j.LoggerFactory;

public class GbMath extends GbNode{
	
	public static final String nodeTypeName="MathNode";
	private int count=0;
		
	private float angle=0;
	
	//Constructors
	@JsonIgnore
	public GbMath(){
		super("simpleMath");
	}
	
	@JsonCreator
	public GbMath(@JsonProperty("instanceName") String newInstanceName){
		super(newInstanceName);
		this.setTypeName(nodeTypeName);						//Type of node
		this.setFrequency(60);
		logger=LoggerFactory.getLogger(GbMath.class.getName());
		this.addParameter(new GbParameter("par1",GbParameter.GbParameterType.FLOAT));
		this.addParameter(new GbParameter("par2",GbParameter.GbParameterType.FLOAT));
		GbParameter mathType=new GbParameter("type",GbParameter.GbParameterType.ENUM);
		// The label order matches the case numbers in produce: 0 adds, 1 subtracts, 2 multiplies
		// and 3 divides.
		mathType.setEnumLabels("Add", "Sub (par1-par2)", "Mul", "Div (par1/par2)");
		this.addParameter(mathType);
		channels.add(new OutputChannel(this.getInstanceName()+"_out" ,OutputChannel.ChannelType.TYPE_FLOAT));		//Output channel "out"
	}
	
	//Produce method - executed when we ask node to produce next values of its own channels
	@Override
	public void produce(){
		float result;
		int selectedMath=this.findParameterByName("type").getValue();
		
		switch(selectedMath){
		// default shares the branch of case 0, so any type value outside 0 to 3 adds par1 and
		// par2.
		default:
		case 0:
			result=this.findParameterByName("par1").getFloatValue() + this.findParameterByName("par2").getFloatValue();
			break;
		case 1:
			result=this.findParameterByName("par1").getFloatValue() - this.findParameterByName("par2").getFloatValue();
			break;
		case 2:
			result=this.findParameterByName("par1").getFloatValue() * this.findParameterByName("par2").getFloatValue();
			break;
		case 3:
			// A zero divisor yields 0 rather than an infinite or NaN float. Example: par1 6 and
			// par2 3 give 2, while par2 0 gives 0.
			if (this.findParameterByName("par2").getFloatValue()==0) result=0;
			else result=this.findParameterByName("par1").getFloatValue() / this.findParameterByName("par2").getFloatValue();
			break;
		}
		// The channel name must match the one built in the constructor and in registerChannels,
		// the instance name plus _out.
		this.findChannelByName(this.getInstanceName()+"_out").send(new Float(result));
		
	}
	
	public void testParams(){
		this.findParameterByName("period");
	}
	
	/* 
	 * Methods for handling registering and deregistering output channels in message manager
	 */
	@Override
	public void registerChannels() {
		MessagingManager.getManager().registerChannel(this.getInstanceName()+"_out", OutputChannel.ChannelType.TYPE_INTEGER);
	}
	@Override
	public void deregisterChannels() {
		MessagingManager.getManager().deregisterChannel(this.getInstanceName()+"_out");
	}
	
	/*
	 * Factory creating new instances of this node 
	 */
	public NodeFactory getNodeFactory(){
		// Each createNode call returns a new node built through the named constructor, so it gets
		// its own parameters and channel.
		return new NodeFactory(){
			@Override
			public GbNode createNode(String name){
				return new GbMath(name);
			}
			public String getNodeTypeName(){
				return(nodeTypeName);
		}};
	}
	
	@Override
	public void deserializeSpecific(JsonNode oldNode){
		
	}
	
	@Override
	public boolean equalsSpecific(GbNode testNode){
		return(false);
	}
	
}
