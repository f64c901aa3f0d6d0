/*
 * Runs a processing node on its own thread, calling produce at a set rate until stopped, and holds
 * the node's output channels and its parameters, both loose and in groups. startNode launches the
 * loop in run, setPause skips produce while the loop keeps sleeping, and stopNode ends the loop.
 * The same parameters feed the JavaFX panels built here and the JSON restore path. On that path
 * deserializeParsingNode or a caller builds the subclass, deserialize restores values and
 * position, and deserializeAttach, called later, reconnects channels.
 */
package com.talvito.gbumps.node;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talvito.gbumps.messaging.OutputChannel;
import com.talvito.gbumps.node.nselector.GbMultiSelector;
import com.talvito.gbumps.node.randomizer.GbRandomizer;
import com.talvito.gbumps.node.script.GbScriptNode;
import com.talvito.gbumps.node.selector.GbSelector;
import com.talvito.gbumps.node.sin.GbSinNode;
import com.talvito.gbumps.parameters.GbParameter;
import com.talvito.gbumps.parameters.GbParameterGroup;
import com.talvito.gbumps.parameters.GbParameterGroupUIController;
import com.talvito.gbumps.parameters.GbParameterUIController;
import com.talvito.gbumps.ui.view.NodeSimpleUIController;
import com.talvito.gbumps.ui.visualize.VisNode;
import com.talvito.gbumps.ui.visualize.Visable;

import java.io.IOException;
import java.util.ArrayList;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import org.slf4j.Logger;

/**
 * Jackson writes the concrete class name into a "nodeType" property; the restore methods read that
 * text and pick a subclass by substring.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, property = "nodeType")
public abstract class GbNode implements Runnable, Visable {

    protected Logger logger;
    
    /**
     * Production rate in calls per second, 60 by default; producerSleep turns it into a pause of
     * 1000 / frequency milliseconds.
     */
    private int frequency;
    private String instanceName;
    private String typeName;
    private boolean pause;
    /**
     * Volatile because stopNode clears it from the caller's thread while run reads it on the node
     * thread.
     */
    private volatile boolean running;
    /**
     * Thread made by the latest startNode call; stopNode interrupts it.
     */
    private Thread thread;
    /**
     * Visual counterpart handed in through setVisNode; its getter is kept out of JSON.
     */
    private VisNode visNode;
    private double xPos;
    private double yPos;

    /**
     * Loose parameters outside any group; lookups and the UI search these and parameterGroups
     * separately.
     */
    protected ArrayList<GbParameter> parameters;
    private ArrayList<GbParameterGroup> parameterGroups;
    /**
     * Output channels filled by subclasses; findChannelByName searches this list.
     */
    protected ArrayList<OutputChannel> channels;    
    
    public GbNode(String instanceName) {
        setInstanceName(instanceName);
        frequency = 60;
        channels = new ArrayList<>();
        parameters = new ArrayList<>();
        parameterGroups = new ArrayList<>();
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public int getFrequency() {
        return frequency;
    }

    @Override
    public void run() {
        running = true;
        // The running flag is what ends the loop after a wake-up, because catching the
        // interruption in producerSleep clears the thread's interrupt status.
        while (running && !Thread.currentThread().isInterrupted()) {
            // While paused the loop still sleeps, so pausing does not spin the thread.
            if (!isPause()) {
                produce();
            }
            producerSleep();
        }
    }

    /**
     * One unit of work per loop pass, called on the node thread and skipped while paused.
     */
    abstract public void produce();

    abstract public void registerChannels();

    abstract public void deregisterChannels();

    public abstract void deserializeSpecific(JsonNode jsonNode);
    
    public abstract boolean equalsSpecific(GbNode testNode);

    abstract public NodeFactory getNodeFactory();
    
    /**
     * Matches the channel's whole name. Returns null when nothing matches.
     */
    public OutputChannel findChannelByName(String channelName) {
        OutputChannel theChan = null;
        // Scans every channel, so with duplicate names the last one in the list is returned.
        for (OutputChannel chan : channels) {
            if(chan.getChannelName().equals(channelName)) {
                theChan = chan;
            }
        }
        return theChan;
    }

    public void producerSleep() {
        try {
            // Integer division: 60 gives 16 ms, 5 gives 200 ms, and any frequency above 1000 gives
            // 0 ms. Every exception, including the interruption sent by stopNode, is swallowed so
            // run can check its flags.
            Thread.sleep(1000 / frequency);
        } catch (Exception iex) {
        }
    }

    public void addParameter(GbParameter param) {
        parameters.add(param);
        // Gives the parameter a back reference to this node.
        param.setVisable(this);
    }
    
    public void addParameterGroup(GbParameterGroup group) {
        parameterGroups.add(group);
        // Each parameter already in the group gets this node as its visable at the time the group
        // is added.
        for(GbParameter param : group.getAllParams()) {
            param.setVisable(this);
        }
    }

    public ArrayList<GbParameterGroup> getParameterGroups() {
        return parameterGroups;
    }
    
    public GbParameter findParameterByName(String name) {
        GbParameter param = null;
        for (GbParameter par : parameters) {
            // Substring match, so "freq" matches a parameter named "frequency"; the last loose
            // match is kept.
            if (par.getNameProperty().getValue().contains(name)) {
                param = par;
            }
        }
        // A match in any group overrides a loose match, and a later group overrides an earlier
        // one.
        for(GbParameterGroup group : parameterGroups) {
            if(group.findParameterByName(name) != null) {
                param = group.findParameterByName(name);
            }
        }
        return param;
    }

    public GbParameterGroup findParameterGroupByName(String groupName) {
        GbParameterGroup paramGroup = null;
        for(GbParameterGroup group : parameterGroups) {
            // Substring match on the group's name; the last matching group is returned, or null.
            if(group.getGroupParamsName().contains(groupName)) {
                paramGroup = group;
            }
        }
        
        return paramGroup;
    }
    
    @JsonIgnore
    public ArrayList<GbParameter> getAllParameters() {
        // getParameters returns a fresh copy, so appending group members here leaves the
        // parameters field unchanged; loose parameters come first, then each group's members in
        // group order.
        ArrayList<GbParameter> allParams = getParameters();
        for(GbParameterGroup paramGroups : parameterGroups) {
            for(GbParameter param : paramGroups.getAllParams()) {
                allParams.add(param);
            }
        }
        
        return allParams;
    }
    
    public ArrayList<GbParameter> getParameters() {
        ArrayList<GbParameter> allParams = new ArrayList<>();
        for(GbParameter param : parameters) {
         allParams.add(param);   
        }
        return allParams;
    }
    
    /**
     * Appends as given, without setting this node as each parameter's visable the way addParameter
     * does.
     */
    public void setParameters(GbParameter... pams) {
        for (GbParameter param : pams) {
            parameters.add(param);
        }
    }

    @JsonIgnore
    public Node getParametersUI() {
        VBox paramsList = new VBox();
        // Each loose parameter gets its own FXML row; a row that fails to load is printed and left
        // out while the others still appear.
        for (GbParameter para : parameters) {
            try {
                FXMLLoader loader = new FXMLLoader();
                loader.setLocation(GbParameter.class.getResource("GbParameterUI.fxml"));
                HBox paramBox = (HBox) loader.load();
                GbParameterUIController controller = loader.getController();
                controller.attachParameter(para);
                paramsList.getChildren().add(paramBox);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        // The heading appears only when at least one group exists.
        if(parameterGroups.size() > 0) {
            paramsList.getChildren().add(new Label("Parameter Groups:"));
        }
        for(GbParameterGroup group : parameterGroups) {
            try {
                FXMLLoader loader = new FXMLLoader();
                loader.setLocation(GbParameterGroup.class.getResource("GbParameterGroupUI.fxml"));
                VBox paramBox = (VBox) loader.load();
                GbParameterGroupUIController controller = loader.getController();
                controller.attachGroup(group);
                paramsList.getChildren().add(paramBox);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        return paramsList;
    }

    @JsonIgnore
    public Node getCustomUI() {
        // No custom panel by default; subclasses may return their own.
        return null;
    }

    public boolean isPause() {
        return pause;
    }

    public void setPause(boolean pause) {
        this.pause = pause;
    }

    @Override
    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    @Override
    public int getVisableType() {
        return Visable.NODE_TYPE;
    }

    @Override
    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void startNode() {
        // Creates a new thread on each call and runs this node's loop on it.
        thread = new Thread(this);
        thread.start();
    }

    public void stopNode() {
        // The interrupt wakes a sleeping loop at once, and clearing running then stops it at the
        // next check.
        thread.interrupt();
        running = false;
    }

    @JsonIgnore
    public Node getNodeUISimple() {
        FXMLLoader loader = new FXMLLoader();
        HBox fxUISimple = null;
        try {
            loader.setLocation(NodeSimpleUIController.class.getResource("NodeSimpleUI.fxml"));
            fxUISimple = (HBox) loader.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
        NodeSimpleUIController controller = loader.getController();
        controller.attachNode(this);

        return fxUISimple;
    }

    /**
     * Parse errors are printed, not thrown, and give null.
     */
    public static GbNode deserializeParsingNode(String jsonString) {
        ObjectMapper deserializeMapper = new ObjectMapper();

        JsonNode rootNode = null;

        try {
            rootNode = deserializeMapper.readTree(jsonString);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Unparseable text ends here with null instead of reaching the JsonNode overload.
        if (rootNode == null) return null;

        return deserializeParsingNode(rootNode);
    }

    public static GbNode deserializeParsingNode(JsonNode jsonNode) {
        GbNode desNode = null;

        // nodeType holds the class name written by @JsonTypeInfo, so the checks use contains; a
        // type not listed below gives null and nothing is restored.
        String nodeType = jsonNode.path("nodeType").asText();
        String nodeInstanceName = jsonNode.path("instanceName").asText();

        if (nodeType.contains("GbMultiSelector")) {
            desNode = new GbMultiSelector(nodeInstanceName);
        }
        if (nodeType.contains("GbRandomizer")) {
            desNode = new GbRandomizer(nodeInstanceName);
        }
        if (nodeType.contains("GbScriptNode")) {
            desNode = new GbScriptNode(nodeInstanceName);
        }
        if (nodeType.contains("GbSelector")) {
            desNode = new GbSelector(nodeInstanceName);
        }
        if (nodeType.contains("GbSinNode")) {
            desNode = new GbSinNode(nodeInstanceName);
        }
        // Only values, position and subclass state are restored here; channel links need
        // deserializeAttach afterwards.
        if (desNode != null) deserialize(jsonNode, desNode);
        return desNode;
    }

    /**
     * Every saved parameter must resolve by name on the node. A FLOAT parameter restores its
     * floatValue through setFloatValue; the others restore the integer "value".
     */
    public static GbNode deserialize(JsonNode jsonNode, GbNode node) {
        //node specifics
        JsonNode jsonParameters = jsonNode.path("parameters");
        // The lookup goes through findParameterByName, so names match by substring and grouped
        // parameters are found too.
        for(JsonNode parameter : jsonParameters) {
            String parameterName = parameter.path("name").asText();
            System.out.println("Deserializing:" + parameterName);
            // The saved "type" integer is compared with the FLOAT constant; the float value is
            // read as a double and narrowed to float.
            if (parameter.path("type").asInt() == GbParameter.GbParameterType.FLOAT) {
                node.findParameterByName(parameterName).setFloatValue((float)parameter.path("floatValue").asDouble());
            } else {
                node.findParameterByName(parameterName).setValue(parameter.path("value").asInt());
            }
        }
        // path returns a missing node rather than null, so an absent xpos or ypos restores 0.0.
        JsonNode jsonXPos = jsonNode.path("xpos");
        if (jsonXPos != null) {
            node.setXPos(jsonXPos.asDouble());
        }

        JsonNode jsonYPos = jsonNode.path("ypos");
        if (jsonYPos != null) {
            node.setYPos(jsonYPos.asDouble());
        }
        
        // Subclass state is read last, after the shared parameters and position are set.
        node.deserializeSpecific(jsonNode);

        return node;
    }

    /**
     * Second restore stage, which reconnects groups and parameters to channels;
     * NodeRegistry.deserialize runs it only after its first pass has created and registered every
     * saved node.
     */
    public static GbNode deserializeAttach(JsonNode jsonNode, GbNode node) {
        //attach specifics
        JsonNode jsonGroups = jsonNode.path("parameterGroups");
        
        // Only groups saved with "attached" true are reassigned, using their saved prefix, and the
        // group must exist on this node.
        for(JsonNode group : jsonGroups) {
            String groupName = group.path("groupParamsName").asText();
            if (group.path("attached").asBoolean()) {
                node.findParameterGroupByName(groupName).assignChannelGroup(group.path("groupPrefix").asText());
            }
        }
        
        JsonNode jsonParameters = jsonNode.path("parameters");
        for(JsonNode parameter : jsonParameters) {
            String parameterName = parameter.path("name").asText();

            // Only parameters saved with "channel" true are reconnected, by the saved channel
            // name.
            if (parameter.path("channel").asBoolean()) {
                node.findParameterByName(parameterName).attachChannel(parameter.path("channelName").asText());
            }
        }

        return node;
    }

    public boolean equalsNode(GbNode testNode) {
        boolean result = true;
        
        // Name checks come first and return at the first difference.
        if(!getInstanceName().equals(testNode.getInstanceName())) {
            return false;
        }
        
        if(!getTypeName().equals(testNode.getTypeName())) {
            return false;
        }
        
        //parameters
        if(getAllParameters().size() != testNode.getAllParameters().size()) {            
            return false;
        } else {
            // Parameters are compared pairwise in list order, loose ones then grouped ones, so the
            // same parameters in another order count as different.
            for(int i = 0; i < getAllParameters().size(); i++) {
                if(!getAllParameters().get(i).equals(testNode.getAllParameters().get(i))) {
                    return false;
                }
            }
        }
        
        
        //specific
        if(!equalsSpecific(testNode)) {
            // Subclass state decides last, only after every shared field has matched.
            return false;
        }
        
        return result;
    }
    
    ///////////////////IMPLEMENT VISABLE
    @Override
    @JsonIgnore
    public VisNode getVisNode() {
        return visNode;
    }

    @Override
    public void setVisNode(VisNode visNode) {
        this.visNode = visNode;
    }

    @Override
    public double getXPos() {
        return xPos;
    }

    @Override
    public double getYPos() {
        return yPos;
    }

    @Override
    public void setXPos(double pos) {
        this.xPos = pos;
    }

    @Override
    public void setYPos(double pos) {
        this.yPos = pos;
    }

}
