/*
 * Holds a set of boolean outputs, at most one of them on, and sends each output's state as text on
 * its own channel every tick. setOutputsCount rebuilds the state array and the channel list
 * together, naming the channels instanceName_out0, _out1 and so on, and re-registers them. produce
 * and registerChannels build the names the same way, so all three must stay in step. select,
 * called from the panel, turns one output on and the rest off. Only the output count is loaded and
 * compared.
 */
package com.talvito.gbumps.node.selector;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.JsonNode;
import com.talvito.gbumps.messaging.MessagingManager;
import com.talvito.gbumps.messaging.OutputChannel;
import com.talvito.gbumps.node.GbNode;
import com.talvito.gbumps.node.NodeFactory;
import com.talvito.gbumps.ui.GbRootControllerCtx;
import com.talvito.gbumps.ui.GbUIUtils;

import java.util.ArrayList;

import javafx.scene.Node;

import org.slf4j.LoggerFactory;

public class GbSelector extends GbNode {

  public static final String nodeTypeName = "SelectorN";
  private int outputsCount = 0;
  private boolean[] outputValues;
  /**
   * -1 means no output has been chosen yet. The getter is marked JsonIgnore.
   */
  private int currentOutput = -1;

  public GbSelector() {
    super("selector_N");
  }

  public GbSelector(String instanceName) {
    super(instanceName);
    setTypeName(nodeTypeName);
    setFrequency(60);
    logger = LoggerFactory.getLogger(GbSelector.class.getName());
    setOutputsCount(3);
  }

  /**
   * Synchronized with produce, so a tick never walks the outputs while the array and list are
   * being replaced. A new count starts with every output off.
   */
  public synchronized void setOutputsCount(final int outputsCount) {
    this.outputsCount = outputsCount;
    outputValues = new boolean[outputsCount];
    channels = new ArrayList<>();
    for (int i = 0; i < outputsCount; i++) {
      channels.add(new OutputChannel(this.getInstanceName() + "_out" + i, OutputChannel.ChannelType.TYPE_BOOLEAN));
    }
    this.deregisterChannels();
    this.registerChannels();
  }

  @Override
  public synchronized void produce() {
    for (int i = 0; i < outputsCount; i++) {
      // For example, with three outputs after select(1), this sends "false", "true", "false" in
      // that order.
      if (outputValues[i])
        findChannelByName(this.getInstanceName() + "_out" + i).send("true");
      else
        findChannelByName(this.getInstanceName() + "_out" + i).send("false");
    }
  }

  public void select(int selectedOutput) {
    for (int i = 0; i < outputsCount; i++) {
      outputValues[i] = false;
    }
    // selectedOutput must lie in 0..outputsCount-1, or this array write throws.
    outputValues[selectedOutput] = true;
    currentOutput = selectedOutput;
    logger.info("New active output:" + currentOutput);

  }

  @Override
  public void registerChannels() {
    for (int i = 0; i < outputsCount; i++) {
      MessagingManager.getManager().registerChannel(
          this.getInstanceName() + "_out" + i, OutputChannel.ChannelType.TYPE_BOOLEAN);
    }
  }

  @Override
  public void deregisterChannels() {
    MessagingManager.getManager().deregisterChannel(
        this.getInstanceName() + "_out");
  }

  @Override
  public Node getCustomUI() {
    GbRootControllerCtx ctx = GbUIUtils.ctxLoader(GbSelector.class
        .getResource("SelectorNodeCustomUI.fxml"));
    GbSelectorNodeController controller = (GbSelectorNodeController) ctx
        .getController();
    controller.attachNode(this);
    return ctx.getRoot();
  }

  @Override
  public NodeFactory getNodeFactory() {
    return new NodeFactory() {
      @Override
      public GbNode createNode(String nodeInstanceName) {
        return new GbSelector(nodeInstanceName);
      }

      @Override
      public String getNodeTypeName() {
        return nodeTypeName;
      }
    };
  }

  /*---------- ALL PUBLIC GETTERS SETTERS-----------------*/

  public int getOutputsCount() {
    return outputsCount;
  }

  @JsonIgnore
  public int getCurrentOutput() {
    return currentOutput;
  }

  public void setCurrentOutput(int currentOutput) {
    this.currentOutput = currentOutput;
  }

  /*----------DESERIALIZATION-----------------*/

  @Override
  public void deserializeSpecific(JsonNode node) {
    // A missing field reads as 0, which leaves a node with no outputs.
    this.setOutputsCount(node.path("outputsCount").asInt());
  }

  @Override
  public boolean equalsSpecific(GbNode node) {
    GbSelector testedNode = (GbSelector) node;
    if (!(this.getOutputsCount() == testedNode.getOutputsCount()))
      return false;
    return true;
  }

}
