/*
 * Base class for a visual effect: it holds the effect's parameters and groups, draws it into a
 * Processing sketch once per frame, builds its JavaFX controls, and saves and restores it as JSON.
 * Each subclass supplies four things: its drawing in renderFx, its per-frame update in
 * updateFrame, its own parameters in addParameters, and its extra JSON fields. Parameter values
 * are set and found by name through findParameterByName, which the renderer, the UI and the JSON
 * loaders all share. Restoring takes two steps: deserializeParsingFx builds the effect and sets
 * its values, then deserializeAttach links its groups and parameters to channels.
 */
package com.talvito.gbumps.fx;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talvito.gbumps.CompositeRenderer;
import com.talvito.gbumps.fx.dummyeffects.CircleFx;
import com.talvito.gbumps.fx.rasters.RastersFx;
import com.talvito.gbumps.fx.spinetrace.SpinetraceFx;
import com.talvito.gbumps.fx.supernova.SupernovaFx;
import com.talvito.gbumps.parameters.GbParameter;
import com.talvito.gbumps.parameters.GbParameter.GbParameterType;
import com.talvito.gbumps.parameters.GbParameterGroup;
import com.talvito.gbumps.parameters.GbParameterGroupUIController;
import com.talvito.gbumps.parameters.GbParameterUIController;
import com.talvito.gbumps.ui.MainUI;
import com.talvito.gbumps.ui.view.FXSimpleUIController;
import com.talvito.gbumps.ui.visualize.VisNode;
import com.talvito.gbumps.ui.visualize.Visable;

import java.io.IOException;
import java.util.ArrayList;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import processing.core.PApplet;
import processing.opengl.PGL;
import processing.opengl.PGraphicsOpenGL;

/**
 * Jackson writes the concrete class name into an "fxType" property, and deserializeParsingFx reads
 * that property to choose which subclass to build.
 */
@JsonTypeInfo(
        use = JsonTypeInfo.Id.CLASS,
        property = "fxType")

public abstract class GbFX implements Runnable, FXUI, Visable {

    private String fxName;
    private String fxInstanceName;
    /**
     * On/off switch for the effect; render draws nothing while it is false, and btn_click toggles
     * it.
     */
    private boolean fxState;
    /**
     * Whether depth testing is on while this effect draws.
     */
    private boolean dtState;
    /**
     * When true, the depth buffer is cleared before this effect draws, so earlier effects cannot
     * hide it.
     */
    private boolean dtClean;
    private boolean fxPreviewState;
    private int fxTransparency = 100;
    /**
     * Frame number of the last updateFrame call; render and renderPreview compare it with the
     * renderer's frame so the update runs once per frame.
     */
    private int lastFrameUpdated = 0;
    private double xPos;
    private double yPos;

    /**
     * Kept out of JSON, as is the worker thread below.
     */
    @JsonIgnore
    private VisNode visNode;
    @JsonIgnore
    private Thread thread;

    private ArrayList<GbParameter> parameters;
    private ArrayList<GbParameterGroup> parameterGroups;

    public abstract void renderFx(PApplet p);

    public abstract void updateFrame();

    public abstract void addParameters();

    public abstract void deserializeSpecific(JsonNode jsonNode);

    public abstract boolean equalsSpecific(GbFX otherFx);

    /**
     * Order matters here: both lists must exist before addParameter runs. The "visible" and
     * "transparency" parameters come before the subclass's own, so they head the list that
     * getParameters returns. addParameters is overridden code called from the superclass
     * constructor, so it runs before the subclass's own field initialisers.
     */
    public GbFX(String nfxName, String nfxInstanceName){
        setFxName(nfxName);
        setFxInstanceName(nfxInstanceName);
        setFxState(true);
        parameters = new ArrayList<>();
        parameterGroups = new ArrayList<>();

        // additional system parameters shared by all effects
        addParameter(new GbParameter("visible", GbParameterType.FLAG));
        // Transparency is a 0 to 100 range that starts at 100.
        GbParameter transp = new GbParameter("transparency", GbParameterType.RANGE);
        transp.setRangeMin(0);
        transp.setRangeMax(100);
        transp.setValue(100);
        addParameter(transp);
        setParameter("visible", 1);

        // effect-specific custom parameters
        addParameters();
    }

    /**
     * Draws only when the effect is on and "visible" is above zero. Suppose the renderer's last
     * frame is 42 and lastFrameUpdated is 41: updateFrame runs and the counter becomes 42, so a
     * second render or renderPreview in frame 42 draws without updating again.
     */
    public void render(PApplet p){
        if (isFxState() && findParameterByName("visible").getValueProperty().get() > 0) {

            //skip update if already updated this frame
            if (lastFrameUpdated < CompositeRenderer.getLastFrame()) {
                updateFrame();
                lastFrameUpdated = CompositeRenderer.getLastFrame();
            }

            // Clearing the depth buffer uses the raw OpenGL handle, so p.g must be a
            // PGraphicsOpenGL or the cast throws ClassCastException.
            if (isDtClean()){
                PGL gl = ((PGraphicsOpenGL)p.g).pgl;
                gl.clear(PGL.DEPTH_BUFFER_BIT);
            }

            if(isDtState()){
                p.hint(PApplet.ENABLE_DEPTH_TEST);
            }else{
                p.hint(PApplet.DISABLE_DEPTH_TEST);
            }

            renderFx(p);

            // Depth testing is switched back on after every draw, so the next effect starts from
            // the default whatever dtState was.
            p.hint(PApplet.ENABLE_DEPTH_TEST);
        }
    }

    /**
     * Preview drawing is gated only by fxPreviewState. It ignores fxState, "visible" and both
     * depth settings, but it shares the once-per-frame update guard with render.
     */
    public void renderPreview(PApplet p){
        if (isFxPreviewState()) {

            if (lastFrameUpdated < CompositeRenderer.getLastFrame()) {
                updateFrame();
                lastFrameUpdated = CompositeRenderer.getLastFrame();
            }

            renderFx(p);

        }
    }

    public String getFxName() {
        return fxName;
    }

    public void setFxName(String fxName) {
        this.fxName = fxName;
    }

    public String getFxInstanceName() {
        return fxInstanceName;
    }

    @Override
    public String getInstanceName(){
        return fxInstanceName;
    }

    @Override
    public String getTypeName(){
        return fxName;
    }
    @Override
    public int getVisableType(){return FX_TYPE;}

    public void setFxInstanceName(String fxInstanceName) {
        this.fxInstanceName = fxInstanceName;
    }

    @Override
    @JsonIgnore
    public VisNode getVisNode() {
        return visNode;
    }

    @Override
    public void setVisNode(VisNode visNode) {
        this.visNode = visNode;
    }

    public boolean isFxState() {
        return fxState;
    }

    public void setFxState(boolean fxState) {
        this.fxState = fxState;
    }

    /**
     * Each call makes a new thread running this object's run method; stopFx reaches only the most
     * recent one.
     */
    public void startFx(){
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Needs startFx to have run first, since thread is null until then. interrupt only sets the
     * thread's interrupt flag, so the thread ends only if run reacts to it.
     */
    public void stopFx(){
        thread.interrupt();
    }

    /**
     * An unknown name is ignored and nothing is changed.
     */
    public void setParameter(String name, int value){
        GbParameter param = findParameterByName(name);
        if (param != null){
            param.setValue(value);
        }
    }

    @JsonIgnore
    public abstract FXFactory getFXFactory();

    @Override
    @JsonIgnore
    public Node getFXUISimple() {
        // Loads the simple row layout and hands this effect to its controller, which then drives
        // the row.
        FXMLLoader loader = new FXMLLoader();
        HBox fxUISimple = null;
        try {
            loader.setLocation(MainUI.class.getResource("view/FXSimpleUI.fxml"));
            fxUISimple = (HBox) loader.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
        FXSimpleUIController controller = loader.<FXSimpleUIController>getController();
        controller.attachFx(this);
        return fxUISimple;
    }

    public void addParameter(GbParameter param) {
        parameters.add(param);
        param.setVisable(this);
    }

    public void addParameterGroup(GbParameterGroup group) {
        parameterGroups.add(group);

        // make this effect the owner of every parameter in the group
        for (GbParameter param:group.getAllParams()) {
            param.setVisable(this);
        }
    }

    public ArrayList<GbParameterGroup> getParameterGroups(){
        return parameterGroups;
    }

    /**
     * Matching is by substring, not equality, and the last match wins, with group parameters
     * checked after the plain ones. A search for "trans" therefore finds "transparency", and a
     * group parameter whose name contains the search text overrides a plain one. Returns null when
     * nothing matches.
     */
    public GbParameter findParameterByName(String name){
        GbParameter param = null;
        for (GbParameter par:parameters){
            if (par.getNameProperty().getValue().contains(name)) param = par;
        }
        for (GbParameterGroup group:parameterGroups){
            if (group.findParameterByName(name) != null) param = group.findParameterByName(name);
        }
        return param;
    }

    /**
     * Builds a new list on every call: plain parameters first, then each group's parameters in
     * group order. equalsNode relies on this order.
     */
    public ArrayList<GbParameter> getParameters(){
        ArrayList<GbParameter> allParams = new ArrayList<>();
        for (GbParameter param:parameters){
            allParams.add(param);
        }
        for (GbParameterGroup paramGroups:parameterGroups){
            for (GbParameter param:paramGroups.getAllParams()){
                allParams.add(param);
            }
        }
        return allParams;
    }

    /**
     * Same rule as for parameters: substring match on the group name, last match wins, null if
     * none.
     */
    public GbParameterGroup findParameterGroupByName(String groupName){
        GbParameterGroup paramGroup = null;
        for (GbParameterGroup group:parameterGroups){
            if (group.getGroupParamsName().contains(groupName)){
                paramGroup = group;
            }
        }
        return paramGroup;
    }

    @JsonIgnore
    public Node getParametersUI() {
        VBox paramsList = new VBox();
        paramsList.getChildren().add(new Label("Parameters:"));

        // individual simple parameters
        for (GbParameter para:parameters) {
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

        // parameter groups
        if(parameterGroups.size() > 0) {
            paramsList.getChildren().add(new Label("Parameter Groups:"));
        }
        for (GbParameterGroup group:parameterGroups) {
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
    public Node getCustomUI(){
        return null;
    }

    public void btn_click() {
        if (isFxState()){
            setFxState(false);
        }else{
            setFxState(true);
        }
    }

    public void checkbox_action(){
    }

    public int getFxTransparency() {
        // The value lives in the "transparency" parameter, so UI changes and JSON restores show up
        // here.
        return findParameterByName("transparency").getValue();
    }

    public void setFxTransparency(int fxTransparency) {
        findParameterByName("transparency").setValue(fxTransparency);
    }

    /**
     * Returns null when the text is not valid JSON, after printing the stack trace.
     */
    public static GbFX deserializeParsingFx(String jsonString){
        ObjectMapper deserializeMapper = new ObjectMapper();
        JsonNode rootNode = null;
        try {
            rootNode = deserializeMapper.readTree(jsonString);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return deserializeParsingFx(rootNode);
    }

    public static GbFX deserializeParsingFx(JsonNode fxNode){
        GbFX desFx = null;
        // fxType holds the class name written by the JsonTypeInfo annotation. It is matched by
        // substring and the last matching line wins. It must name one of these four effects, or
        // null is returned.
        String fxType = fxNode.path("fxType").asText();
        // path gives a missing node when the field is absent, and asText on it yields "", so no
        // fxType means no match and a null result.
        String fxInstanceName = fxNode.path("fxInstanceName").asText();

        if (fxType.contains("SupernovaFx")) desFx = new SupernovaFx(fxInstanceName);
        if (fxType.contains("SpinetraceFx")) desFx = new SpinetraceFx(fxInstanceName);
        if (fxType.contains("RastersFx")) desFx = new RastersFx(fxInstanceName);
        if (fxType.contains("CircleFx")) desFx = new CircleFx(fxInstanceName);

        // The constructor sets defaults; deserialize then overwrites them with the saved values.
        if (desFx != null) GbFX.deserialize(fxNode, desFx);

        return  desFx;
    }

    // FX does not exist yet - attach all the internals
    public static GbFX deserialize(JsonNode jsonNode, GbFX node){

        // attach all parameters
        JsonNode jsonParameters = jsonNode.path("parameters");
        // A saved name is looked up with the same substring rule, so it can land on a different
        // parameter whose name contains it.
        for (JsonNode parameter : jsonParameters) {
            String parameterName = parameter.path("name").asText();
            if (node.findParameterByName(parameterName) != null) {
                // A FLOAT parameter restores its floatValue, the others the integer "value"
                // field. Names with no matching parameter are skipped.
                if (parameter.path("type").asInt() == GbParameter.GbParameterType.FLOAT) {
                    node.findParameterByName(parameterName).setFloatValue((float) parameter.path("floatValue").asDouble());
                } else {
                    node.findParameterByName(parameterName).setValue(parameter.path("value").asInt());
                }
            }
        }

        // path never returns null, so an absent "xpos" or "ypos" sets that coordinate to 0.0.
        JsonNode jsonXPos = jsonNode.path("xpos");
        if (jsonXPos!=null){
            node.setXPos(jsonXPos.asDouble());
        }
        JsonNode jsonYPos = jsonNode.path("ypos");
        if (jsonYPos!=null){
            node.setYPos(jsonYPos.asDouble());
        }

        // Subclass-specific fields are read last, after the shared parameters and position are in
        // place.
        node.deserializeSpecific(jsonNode);
        return  node;
    }

    // this is doing the setup for already existing FXs
    public static GbFX deserializeAttach(JsonNode jsonNode, GbFX node){
        // parameter groups
        JsonNode jsonGroups = jsonNode.path("parameterGroups");
        // Groups are attached first so their parameters are already bound to channels before the
        // loop below. Each saved group marked attached must match a group on node, or
        // findParameterGroupByName returns null here.
        for (JsonNode group:jsonGroups) {
            String groupName = group.path("groupParamsName").asText();
            if (group.path("attached").asBoolean()){
                node.findParameterGroupByName(groupName).assignChannelGroup(group.path("groupPrefix").asText());
            }
        }

        // attach all parameters; the saved list holds the group parameters too, which their
        // group has attached just above
        JsonNode jsonParameters = jsonNode.path("parameters");
        for (JsonNode parameter : jsonParameters) {
            String parameterName = parameter.path("name").asText();
            // isChannel skips parameters their group has already attached. Any saved parameter
            // marked as a channel must exist on node.
            if (parameter.path("channel").asBoolean() && !node.findParameterByName(parameterName).isChannel()){
                node.findParameterByName(parameterName).attachChannel(parameter.path("channelName").asText());
            }
        }
        return node;
    }

    /**
     * Compares names, then parameters pairwise by position using GbParameter.equals, then the
     * subclass's fields. Both effects must list their parameters in the same order to count as
     * equal.
     */
    public boolean equalsNode(GbFX testNode){
        if (!getFxInstanceName().equals(testNode.getFxInstanceName())) return false;
        if (!getFxName().equals(testNode.getFxName())) return false;
        if (getParameters().size() != testNode.getParameters().size()) return false;
        for (int i = 0; i < getParameters().size(); i++){
            if (!getParameters().get(i).equals(testNode.getParameters().get(i))) return false;
        }
        if (!equalsSpecific(testNode)) return false;
        return true;
    }

    public int getLastFrameUpdated() {
        return lastFrameUpdated;
    }

    public void setLastFrameUpdated(int lastFrameUpdated) {
        this.lastFrameUpdated = lastFrameUpdated;
    }

    public boolean isFxPreviewState() {
        return fxPreviewState;
    }

    public void setFxPreviewState(boolean fxPreviewState) {
        this.fxPreviewState = fxPreviewState;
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
        xPos = pos;
    }

    @Override
    public void setYPos(double pos) {
        yPos = pos;
    }

    public boolean isDtState() {
        return dtState;
    }

    public void setDtState(boolean dtState) {
        this.dtState = dtState;
    }

    public boolean isDtClean() {
        return dtClean;
    }

    public void setDtClean(boolean dtClean) {
        this.dtClean = dtClean;
    }
}
