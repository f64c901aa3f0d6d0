/*
 * Generates a sine wave as a node. The constructor sets a rate of 60 and adds the period,
 * amplitude and offset parameters, with defaults 2, 10 and 10. It also creates one output channel
 * named after the instance plus "_sin". Each produce call advances a phase angle by a step derived
 * from period and rate, computes offset plus amplitude times its sine, and sends the result on
 * that channel. registerChannels and deregisterChannels add and remove that same channel name in
 * the MessagingManager.
 */
package com.talvito.gbumps.node.sin;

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

public class GbSinNode extends GbNode {
	public static final String nodeTypeName = "SinNode";
	private int count = 0;
	private float angle = 0;
	
	@JsonIgnore
	public GbSinNode() {
		super("simple_sin_instance");
	}
	
	@JsonCreator
	public GbSinNode(@JsonProperty("instanceName") String instanceName) {
		super(instanceName);		
		setTypeName(nodeTypeName);
		setFrequency(60);
		logger = LoggerFactory.getLogger(GbSinNode.class.getName());
		addParameter(new GbParameter("period"));
		findParameterByName("period").setValue(2);
		addParameter(new GbParameter("amplitude"));
		findParameterByName("amplitude").setValue(10);
		addParameter(new GbParameter("offset"));
		findParameterByName("offset").setValue(10);
		
		channels.add(new OutputChannel(this.getInstanceName() + "_sin", OutputChannel.ChannelType.TYPE_INTEGER));
	}
	
	@Override
	public void produce() {
		// Worked example: period 2 and frequency 60 give 360 / (2 * 60) = 3 degrees per call, so
		// one full cycle takes 120 calls. A period of zero or less leaves the step at 0, and the
		// angle stops moving.
		float angle_step = 0;
		if (findParameterByName("period").getValueProperty().floatValue() > 0) {
			angle_step = 360.0f / 
				(findParameterByName("period").getValueProperty().floatValue() * this.getFrequency());
		}
		// Kept within one turn, so the float angle keeps its precision however long the node runs.
		angle = (angle + angle_step) % 360;
		
		// The angle is turned into radians before the sine is taken. With the defaults the output
		// stays between 10 - 10 = 0 and 10 + 10 = 20, and it reaches 20 at 90 degrees.
		float prodval = (float) (findParameterByName("offset").getValueProperty().get() + 
				findParameterByName("amplitude").getValueProperty().get() * 
				Math.sin(angle * 3.14f/180));
		this.findChannelByName(this.getInstanceName() + "_sin").send(new Float(prodval));
	}
	
	public void testParams() {
		findParameterByName("period");
	}

	@Override
	public void registerChannels() {
		MessagingManager.getManager().registerChannel(this.getInstanceName() + "_sin", OutputChannel.ChannelType.TYPE_INTEGER);
	}

	@Override
	public void deregisterChannels() {
		MessagingManager.getManager().deregisterChannel(this.getInstanceName() + "_sin");
	}

	@Override
	public NodeFactory getNodeFactory() {
		return new NodeFactory() {
			@Override
			public GbNode createNode(String nodeInstanceName) {
				return new GbSinNode(nodeInstanceName);
			}
			
			@Override
			public String getNodeTypeName() {
				return nodeTypeName;
			}			
		};
	}

	@Override
	public void deserializeSpecific(JsonNode currentNode) {
	}

	@Override
	public boolean equalsSpecific(GbNode testNode) {
		return false;
	}
}
