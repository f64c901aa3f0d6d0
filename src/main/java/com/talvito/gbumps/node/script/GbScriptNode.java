/*
 * Runs a user-written Nashorn JavaScript script on each tick once the node is marked validated.
 * The constructor creates two float parameters and one float output channel. It puts them in a
 * binding set under the names input1, input2 and scriptnode, so the script reads its inputs and
 * sends its result through those objects, as sampleScript shows. The script text lives in a JavaFX
 * string property that the editor panel binds to. The validated flag is set by that panel or from
 * saved data, and the text and flag are what gets loaded and compared.
 */
package com.talvito.gbumps.node.script;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.JsonNode;
import com.talvito.gbumps.messaging.MessagingManager;
import com.talvito.gbumps.messaging.OutputChannel;
import com.talvito.gbumps.node.GbNode;
import com.talvito.gbumps.node.NodeFactory;
import com.talvito.gbumps.parameters.GbParameter;
import com.talvito.gbumps.ui.GbRootControllerCtx;
import com.talvito.gbumps.ui.GbUIUtils;

import javafx.beans.property.SimpleStringProperty;
import javafx.scene.Node;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.script.SimpleBindings;

import org.slf4j.LoggerFactory;

public class GbScriptNode extends GbNode {
  
  public static final String nodeTypeName="ScriptNode";
  
  /**
   * Adds the two inputs and sends the sum. parseFloat makes both operands JavaScript numbers
   * before the addition.
   */
  public static final String sampleScript="var a=input1.getFloatValue();\n"+
										  "var b=input2.getFloatValue();\n"+
										  "var c=parseFloat(a)+parseFloat(b);\n"+
										  "scriptnode.send(c);";
  
  /**
   * produce runs the script only while this is true.
   */
  private boolean validated=false;
  @JsonIgnore
  private SimpleStringProperty scriptProperty;
  @JsonIgnore
  private ScriptEngine engine;
  @JsonIgnore
  private SimpleBindings bindings;
  
  /**
   * Only passes a name. scriptProperty, engine and bindings stay null here, unlike in the named
   * constructor.
   */
  public GbScriptNode() {
    super("simple_cript_instance");
  }
  
  public GbScriptNode(String instanceName) {
    super(instanceName);
    scriptProperty=new SimpleStringProperty();
    setTypeName(nodeTypeName);
    setFrequency(60);
    logger=LoggerFactory.getLogger(GbScriptNode.class.getName());
    addParameter(new GbParameter("input1",GbParameter.GbParameterType.FLOAT));
    addParameter(new GbParameter("input2",GbParameter.GbParameterType.FLOAT));
    channels.add(new OutputChannel(getInstanceName()+"_script",OutputChannel.ChannelType.TYPE_FLOAT));
    engine = new ScriptEngineManager().getEngineByName("nashorn");
    bindings= new SimpleBindings();
    // The bindings hold the parameter and channel objects themselves, so each run sees their
    // current values.
    bindings.put("input1",findParameterByName("input1"));
    bindings.put("input2",findParameterByName("input2"));
    bindings.put("scriptnode",findChannelByName(getInstanceName()+"_script"));
  }

  @Override
  public void produce() {
	// A run that throws is logged, and that tick sends nothing. The flag stays set, so the script
	// runs again on the next tick.
	if (isValidated()){  
      try {
		engine.eval(scriptProperty.get(),bindings);
	  } catch (ScriptException e) {
		logger.info(this.getInstanceName()+" script execution exception.");
	    return;
	  }
	}  
  }
  
  @Override
  public void registerChannels() {
	MessagingManager.getManager().registerChannel(this.getInstanceName()+"_script", OutputChannel.ChannelType.TYPE_INTEGER);	  
  }
  
  @Override  
  public void deregisterChannels(){
	MessagingManager.getManager().deregisterChannel(this.getInstanceName()+"_script");
  }
    
  @Override
  @JsonIgnore
  public Node getCustomUI() { 
	  GbRootControllerCtx ctx=GbUIUtils.ctxLoader(GbScriptNode.class.getResource("ScriptNodeCustomUI.fxml"));
	  GbScriptNodeController controller = (GbScriptNodeController) ctx.getController(); 
	  controller.attachNode(this);
	  return ctx.getRoot();  
  }
  
  @Override
  @JsonIgnore
  public NodeFactory getNodeFactory() {
    return new NodeFactory() {
      @Override
      public GbNode createNode(String nodeInstanceName) {
       return new GbScriptNode(nodeInstanceName);
      }
     
      @Override
      public String getNodeTypeName() {
       return nodeTypeName;
      }
    };
  }
  
  /*----------GETTERS, SETTERS-----------------*/

  public void setScript(String script) {
	  scriptProperty.set(script);
	  this.setValidated(validated);
  }
  
  public String getScript() {
	  return scriptProperty.get();
  }
  
  @JsonIgnore
  public SimpleStringProperty getScriptProperty(){
	  return scriptProperty;
  }
  
  public void setScriptProperty(SimpleStringProperty scriptProperty){
	  this.scriptProperty = scriptProperty;
  }
  
  public boolean isValidated() {
	  return validated;
  }
  
  public void setValidated(boolean validated) {
	  this.validated = validated;
  }     

  public SimpleBindings getBindings() {
	return bindings;
  }

  public void setBindings(SimpleBindings bindings) {
	this.bindings = bindings;
  }
  
  /*----------DESERIALIZATION-----------------*/
  
  @Override
	public void deserializeSpecific(JsonNode node) {
		setScript(node.path("script").asText());
		// The flag is read after the script, so the saved flag is the one the loaded node keeps.
		setValidated(node.path("validated").asBoolean());
	}
		
	@Override
	public boolean equalsSpecific(GbNode node) {
		GbScriptNode testedNode=(GbScriptNode)node;
		
		if (!(this.getScript().equals(testedNode.getScript())))
			return false;
		
		if (!(this.isValidated()==testedNode.isValidated()))
			return false;
		
		return true;
	}

}
