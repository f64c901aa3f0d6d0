/*
 * Emits one integer on the "<instance>_rnd" channel each time produce runs. In automatic mode, a
 * set "beat" flag triggers a new value. The "rrobin" flag chooses whether that value is the next
 * round-robin step from 1 to "max" or a random pick from 0 to "max". In manual mode, only the UI
 * controller's calls change the value. Only the mode is read back from JSON and compared, and the
 * current value is kept out of JSON.
 */
package com.talvito.gbumps.node.randomgen;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.JsonNode;
import com.talvito.gbumps.messaging.MessagingManager;
import com.talvito.gbumps.messaging.OutputChannel;
import com.talvito.gbumps.node.GbNode;
import com.talvito.gbumps.node.NodeFactory;
import com.talvito.gbumps.parameters.GbParameter;
import com.talvito.gbumps.ui.GbRootControllerCtx;
import com.talvito.gbumps.ui.GbUIUtils;

import java.util.concurrent.ThreadLocalRandom;

import javafx.scene.Node;

import org.slf4j.LoggerFactory;

public class GbRandomgen extends GbNode {

	public static final String nodeTypeName = "RandomNumberGen";

	// random number generator mode
	private boolean isManual = true;
	
	@JsonIgnore
	private int currentOutput = 1;
	
	public GbRandomgen(){
		super("randgen");
	}

	public GbRandomgen(String instanceName) {
		super(instanceName);
		setTypeName(nodeTypeName);
		setFrequency(60);
		logger = LoggerFactory.getLogger(GbRandomgen.class.getName());

		addParameter(new GbParameter("beat", GbParameter.GbParameterType.FLAG));

		// PARAMETERS
		GbParameter maxParam = new GbParameter("max",GbParameter.GbParameterType.RANGE);
		// With max at its starting value of 1, random picks are 0 or 1 and round robin stays at 1.
		maxParam.setRangeMin(1);
		maxParam.setRangeMax(20);
		maxParam.setValue(1);
		addParameter(maxParam);
		
		addParameter(new GbParameter("rrobin",GbParameter.GbParameterType.FLAG));

		// OUTPUTS
		channels.add(new OutputChannel(getInstanceName() + "_rnd", OutputChannel.ChannelType.TYPE_INTEGER));
	}

	@Override
	public void produce() {
		// in automatic mode a new value is picked on each beat
		if (!isManual()) {
			boolean beatActive = findParameterByName("beat").getValueProperty().get() > 0;
			if (beatActive) {
				int robinVal = findParameterByName("rrobin").getValue();
				if (robinVal > 0) {
					randomizeRobin();
				} else {
					randomize();
				}

				// Clearing the flag makes one beat give one new value, rather than one per produce
				// call.
				findParameterByName("beat").setValue(0);
			}
		}

		
		findChannelByName(getInstanceName() + "_rnd").send(currentOutput);
	}

	public void randomizeRobin() {
		// go from 1 to maximum parameter value
		currentOutput++;
		// With max 3 and output 3, the increment gives 4, which wraps back to 1.
		if (currentOutput > findParameterByName("max").getValue()) {
			currentOutput = 1;
		}
		logger.info("New output:" + currentOutput);
	}

	public void randomize() {
		// rand number from zero to maximum parameter value
		int newOutput;
		ThreadLocalRandom r = ThreadLocalRandom.current();
		// The upper bound of nextInt is exclusive, so adding 1 lets max itself be picked: max 5
		// yields 0 to 5.
		newOutput = r.nextInt(0, findParameterByName("max").getValue() + 1);
		currentOutput = newOutput;
		logger.info("New output:" + currentOutput);
	}

	public void testParams() {
		findParameterByName("period");
	}

	@Override
	public void registerChannels() {

		MessagingManager.getManager().registerChannel(getInstanceName() + "_rnd", 3);
	}

	@Override
	public void deregisterChannels() {
		MessagingManager.getManager().deregisterChannel(getInstanceName() + "_rnd");
	}

	@Override
	public Node getCustomUI() {

		GbRootControllerCtx ctx = GbUIUtils.ctxLoader(GbRandomgen.class.getResource("RandomgenNodeCustomUI.fxml"));

		GbRandomgenNodeController controller = (GbRandomgenNodeController) ctx.getController();
		controller.attachNode(this);
		return ctx.getRoot();
	}

	@Override
	public NodeFactory getNodeFactory() {
		return new NodeFactory() {

			@Override
			public GbNode createNode(String nodeInstanceName) {
				return new GbRandomgen(nodeInstanceName);
			}

			@Override
			public String getNodeTypeName() {
				return nodeTypeName;
			}
		};
	}

	// getters / setters
	public boolean isManual() {
		return isManual;
	}

	public void setManual(boolean isManual) {
		this.isManual = isManual;
	}

	public int getCurrentOutput() {
		return currentOutput;
	}

	public void setCurrentOutput(int currentOutput) {
		this.currentOutput = currentOutput;
	}

	@Override
	public void deserializeSpecific(JsonNode node) {

		// A missing "manual" field reads as false, so the node loads in automatic mode.
		setManual(node.path("manual").asBoolean());
	}

	@Override
	public boolean equalsSpecific(GbNode node) {

		// A node of any other type throws ClassCastException here.
		GbRandomgen testedNode = (GbRandomgen) node;

		if (isManual() != testedNode.isManual()) return false;
		
		return true;

	}
}
