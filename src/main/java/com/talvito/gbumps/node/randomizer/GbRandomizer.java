package com.talvito.gbumps.node.randomizer;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.JsonNode;
import com.talvito.gbumps.messaging.MessagingManager;
import com.talvito.gbumps.messaging.OutputChannel;
import com.talvito.gbumps.node.GbNode;
import com.talvito.gbumps.node.NodeFactory;
import com.talvito.gbumps.parameters.GbParameter;
import com.talvito.gbumps.ui.GbRootControllerCtx;
import com.talvito.gbumps.ui.GbUIUtils;

import java.util.ArrayList;
import java.util.concurrent.ThreadLocalRandom;

import javafx.scene.Node;

import org.slf4j.LoggerFactory;

/**
 * Drives one boolean channel per output, with exactly one output true after any pick.
 */
public class GbRandomizer extends GbNode {
	public static final String nodeTypeName = "RandomizerN";

	// outputs
	private int outputsCount = 0;

	// random number generator mode
	private boolean isManual = true;

	// values
	private boolean[] outputValues;
	
	// last selected channel (for round robin)
	@JsonIgnore
	private int currentOutput = -1;

	// constructor

	public GbRandomizer(){
		super("rand_N");
	}
	
	/**
	 * Starts with three channels, "_out0" to "_out2".
	 */
	public GbRandomizer(String instanceName) {
		super(instanceName);
		setTypeName(nodeTypeName);
		setFrequency(60);
		logger = LoggerFactory.getLogger(GbRandomizer.class.getName());

		addParameter(new GbParameter("beat", GbParameter.GbParameterType.FLAG));
		addParameter(new GbParameter("rrobin",GbParameter.GbParameterType.FLAG));

		// start with 3 outputs
		setOutputsCount(3);

	}

	/**
	 * Channels are deregistered while outputsCount still holds the old size, so the old names are
	 * the ones removed. A count of 0 leaves no channels, and a pick then fails. A negative count
	 * throws NegativeArraySizeException after the old channels are already gone.
	 * Synchronized with produce, which runs on the node's thread and reads the count, the
	 * selection and the channels.
	 */
	public synchronized void setOutputsCount(int outputsCount) {

		// remove old channels
		deregisterChannels();

		// set up base values
		this.outputsCount = outputsCount;
		// Clears every output, and currentOutput is not reset here.
		outputValues = new boolean[outputsCount];

		// run channel creation
		channels = new ArrayList<OutputChannel>();

		for (int i = 0; i < outputsCount; i++) {
			channels.add(new OutputChannel(getInstanceName() + "_out" + i, OutputChannel.ChannelType.TYPE_BOOLEAN));
		}

		// add new channels
		registerChannels();
	}

	// runnables
	@Override
	public synchronized void produce() {
		
		if (!isManual()) {
			boolean beatActive = findParameterByName("beat").getValueProperty().get() > 0;
			if (beatActive) {
				int robinVal = findParameterByName("rrobin").getValue();
				if (robinVal > 0) {
					randomizeRobin();
				} else {
					randomize();
				}

				// Consume the trigger so one beat yields one new pick.
				findParameterByName("beat").setValue(0);
			}
		}
		
		
		// Every channel gets a "true" or "false" string on every tick, not only on changes.
		for (int i = 0; i < outputsCount; i++) {

			if (outputValues[i]) {

				findChannelByName(getInstanceName() + "_out" + i).send("true");
			} else {
				findChannelByName(getInstanceName() + "_out" + i).send("false");
			}

		}
	}

	public void randomizeRobin() {

		// reset all array to false
		for (int i = 0; i < outputsCount; i++) {
			outputValues[i] = false;
		}
		
		//select next value

		int newOutput;
		
		// currentOutput starts at -1, so the first pick is output 0. With 3 outputs the sequence
		// is 0, 1, 2, 0.
		newOutput = currentOutput+1;
		
		// Also wraps an index left too high after the count shrank, e.g. 5 with 3 outputs becomes
		// 0.
		if(newOutput > outputsCount-1) newOutput = 0;

		outputValues[newOutput] = true;
		
		currentOutput = newOutput;
		
	}

	public void randomize() {

		// reset all array to false
		for (int i = 0; i < outputsCount; i++) {
			outputValues[i] = false;
		}

		// now use random number generator to find which output should be on (on
		// index)
		int newOutput;
		ThreadLocalRandom r = ThreadLocalRandom.current();
		// The bound is exclusive, so this gives 0..outputsCount-1. A count of 0 throws
		// IllegalArgumentException.
		newOutput = r.nextInt(0, outputsCount);

		outputValues[newOutput] = true;
		currentOutput = newOutput;
		
	}

	public void testParams() {
		findParameterByName("period");

	}

	// channel registration
	@Override
	public void registerChannels() {
		for (int i = 0; i < outputsCount; i++) {
			MessagingManager.getManager().registerChannel(getInstanceName() + "_out" + i, OutputChannel.ChannelType.TYPE_BOOLEAN);
		}

	}

	@Override
	public void deregisterChannels() {
		for (int i = 0; i < outputsCount; i++) {
			MessagingManager.getManager().deregisterChannel(getInstanceName() + "_out" + i);
		}

	}

	// custom UI integration

	@Override
	public Node getCustomUI() {

		GbRootControllerCtx ctx = GbUIUtils.ctxLoader(GbRandomizer.class.getResource("RandomizerNodeCustomUI.fxml"));

		GbRandomizerNodeController controller = (GbRandomizerNodeController) ctx.getController();
		controller.attachNode(this);
		return ctx.getRoot();
	}

	// copy

	@Override
	public NodeFactory getNodeFactory() {
		return new NodeFactory() {

			@Override
			public GbNode createNode(String nodeInstanceName) {
				return new GbRandomizer(nodeInstanceName);
			}

			@Override
			public String getNodeTypeName() {
				return nodeTypeName;
			}
		};
	}

	// getters / setters
	public int getOutputsCount() {
		return outputsCount;
	}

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

	// serialize

	@Override
	public void deserializeSpecific(JsonNode node) {

		// Must run before the mode is set because it rebuilds the channels. A missing field reads
		// as 0 outputs.
		setOutputsCount(node.path("outputsCount").asInt());
		setManual(node.path("manual").asBoolean());
	}

	// equals
	@Override
	public boolean equalsSpecific(GbNode node) {

		// Throws ClassCastException for another node type. Only the count and mode are compared,
		// not the current pick.
		GbRandomizer testedNode = (GbRandomizer) node;

		if (getOutputsCount() != testedNode.getOutputsCount())
			return false;
		if (isManual() != testedNode.isManual())
			return false;

		return true;

	}
}
