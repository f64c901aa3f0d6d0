/*
 * Emits one integer per tick, chosen at random from a comma-separated set of integers.
 * setRandomString parses the text into randomValues, randomize picks one entry into currentOutput,
 * and produce sends currentOutput on the node's single integer channel. In manual mode the value
 * changes only through an outside call to randomize. Otherwise produce picks a new value whenever
 * the beat flag parameter is raised. The set text and the manual flag are what gets loaded and
 * compared; the current output is not.
 */
package com.talvito.gbumps.node.randomset;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.JsonNode;
import com.talvito.gbumps.messaging.MessagingManager;
import com.talvito.gbumps.messaging.OutputChannel;
import com.talvito.gbumps.node.GbNode;
import com.talvito.gbumps.node.NodeFactory;
import com.talvito.gbumps.parameters.GbParameter;
import com.talvito.gbumps.ui.GbRootControllerCtx;
import com.talvito.gbumps.ui.GbUIUtils;

import java.util.Objects;
import java.util.concurrent.ThreadLocalRandom;

import javafx.scene.Node;

import org.slf4j.LoggerFactory;

public class GbRandomset extends GbNode {
  
  public static final String nodeTypeName="RandomSet";
  
  private boolean isManual=true;
  private String randomString;
  private int[] randomValues;
  /**
   * Starts at 1, and deserializeSpecific does not restore it, so a reloaded node sends 1 until its
   * first pick.
   */
  @JsonIgnore
  private int currentOutput=1;
  
  public GbRandomset() {
    super("randSet");
  }
  
  public GbRandomset(String instanceName) {
    super(instanceName);
    setTypeName(nodeTypeName);
    setFrequency(60);
    logger=LoggerFactory.getLogger(GbRandomset.class.getName());
    // produce treats any value above zero as a raised beat and clears it back to 0 after picking.
    addParameter(new GbParameter("beat",GbParameter.GbParameterType.FLAG));
    // This channel name, instanceName plus "_rndset", must match the name built again in produce,
    // registerChannels and deregisterChannels.
    channels.add(new OutputChannel(this.getInstanceName()+"_rndset",OutputChannel.ChannelType.TYPE_INTEGER));
  }

  @Override
  public void produce() {
	if (!isManual()){ 
	  int beat = findParameterByName("beat").getValueProperty().get();
	  if (beat>0){
	    this.randomize();
	    // Clearing the flag after the pick means each raised beat causes one pick, not one pick
	    // per tick for as long as the flag stays up.
	    findParameterByName("beat").setValue(0);
	  }
	}	
	// Sends on every tick in either mode, so listeners keep getting the last picked value between
	// picks.
	findChannelByName(this.getInstanceName()+"_rndset").send(currentOutput);
  }

  public void randomize(){
    // With no set given yet there is nothing to pick from, and the current output stays.
    if (randomValues==null) return;
    // The upper bound of nextInt is exclusive. For the set "3, 7" the index is 0 or 1, which gives
    // 3 or 7 with equal odds.
    int  randomNum = ThreadLocalRandom.current().nextInt(0, randomValues.length);
    currentOutput=randomValues[randomNum];
  }
  
  public void testParams(){
	findParameterByName("period");	  
  }

  @Override
  public void registerChannels() {
	MessagingManager.getManager().registerChannel(this.getInstanceName()+"_rndset", OutputChannel.ChannelType.TYPE_INTEGER);	  
  }
  
  @Override  
  public void deregisterChannels(){
	MessagingManager.getManager().deregisterChannel(this.getInstanceName()+"_rndset");
  }
  
  @Override
  public Node getCustomUI() { 
	  GbRootControllerCtx ctx=GbUIUtils.ctxLoader(GbRandomset.class.getResource("RandomsetNodeCustomUI.fxml"));
	  GbRandomsetNodeController controller = (GbRandomsetNodeController) ctx.getController(); 
	  controller.attachNode(this);
	  return ctx.getRoot();  
  }
  
  @Override
  public NodeFactory getNodeFactory() {
    return new NodeFactory() {
      @Override
      public GbNode createNode(String nodeInstanceName) {
       return new GbRandomset(nodeInstanceName);
      }
     
      @Override
      public String getNodeTypeName() {
       return nodeTypeName;
      }
    };
  }

   /*----------ALL GETTERS SETTERS-----------------*/
  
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
	
	/*----------DESERIALIZATION-----------------*/
	
	@Override
	public void deserializeSpecific(JsonNode node) {
		// A missing "manual" field reads as false, so such a node loads in automatic mode.
		setManual(node.path("manual").asBoolean());
		// A node saved before its set was given holds null and stays without one.
		if (node.hasNonNull("randomString")) setRandomString(node.path("randomString").asText());
	}
	
	@Override
	public boolean equalsSpecific(GbNode node) {
		GbRandomset testedNode=(GbRandomset)node;
		if (!(this.isManual()==testedNode.isManual()))
			return false;

		// Objects.equals counts two nodes that both have no set as equal.
		if (!Objects.equals(this.getRandomString(), testedNode.getRandomString()))
			return false;
		
		return true;
	}
	
	/*----------PUBLIC GETTERS SETTERS-----------------*/
	  public String getRandomString() {
		return randomString;
	  }

	  public void setRandomString(String randomString) {
		// split drops trailing empty pieces, so "1,2," parses as [1, 2]. An empty piece in the
		// middle, as in "1,,2", makes parseInt throw.
		String[] stringValues = randomString.split(",");
		// Blank text keeps the old set. The numbers may have spaces around them, as in "1, 2, 3".
		if (stringValues.length>0 && !randomString.isBlank()){
	      int[] newValues = new int[stringValues.length];
		  for (int i=0;i<stringValues.length;i++){
		    newValues[i]=Integer.parseInt(stringValues[i].trim());
		  } 
		  // Both are kept only once the whole text parsed, so a typo keeps the old set and a saved
		  // set always loads.
		  randomValues = newValues;
		  this.randomString = randomString;
		}
	  }

}
