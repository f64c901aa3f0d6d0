/*
 * Draws an outlined, unfilled sphere centered on the canvas with Processing, sized and moved by
 * five float parameters. The instance constructor sets radius to 100 and transZ to -200. renderFx
 * reads every parameter on each frame, so changes show at the next draw, while updateFrame and
 * deserializeSpecific add nothing.
 */
package com.talvito.gbumps.fx.reactivesphere;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.JsonNode;
import com.talvito.gbumps.fx.FXFactory;
import com.talvito.gbumps.fx.GbFX;
import com.talvito.gbumps.parameters.GbParameter;
import com.talvito.gbumps.parameters.GbParameter.GbParameterType;

import javafx.scene.Node;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import processing.core.PApplet;

public class ReactiveSphereFx extends GbFX{

    private static final String fxTypeName = "ReactiveSphereFx";

    /**
     * Only the named constructor creates the logger; the no-argument one leaves it null.
     */
    Logger logger;

    public ReactiveSphereFx () {
        super(fxTypeName, "sphere");
    }

    public ReactiveSphereFx (String instanceName) {
        super(fxTypeName, instanceName);
        logger = LoggerFactory.getLogger(ReactiveSphereFx.class.getName());
        findParameterByName("radius").setFloatValue(100);
        findParameterByName("transZ").setFloatValue(-200);
    }

    private void update () {

    }

    @Override
    public void run() {

    }

    @JsonIgnore
    @Override
    public Node getFXUIFull() {
        return null;
    }

    @Override
    public void updateFrame() {
        update();
    }

    @Override
    public void renderFx(PApplet p) {
        p.colorMode(PApplet.HSB);
        p.lights();
        p.noFill();
        p.stroke(255);
        // pushMatrix and popMatrix confine the translation to this sphere, so later drawing keeps
        // its own origin.
        p.pushMatrix();
        // transX and transY are pixel offsets from the canvas center, and transZ moves the sphere
        // along the depth axis.
        p.translate(findParameterByName("transX").getFloatValue()+p.width/2f,findParameterByName("transY").getFloatValue()+ p.height/2f,findParameterByName("transZ").getFloatValue());
        // The radius is a percentage of canvas height plus a pixel offset: at height 720, radius
        // 100 and offset 10, the sphere's radius is 730.
        p.sphere(findParameterByName("radius").getFloatValue()* p.height /100f+findParameterByName("offset").getFloatValue());
        p.popMatrix();
        p.colorMode(PApplet.RGB);
    }

    @Override
    public void addParameters() {
        addParameter (new GbParameter("radius",GbParameterType.FLOAT));
        addParameter (new GbParameter("offset",GbParameterType.FLOAT));
        addParameter (new GbParameter("transX",GbParameterType.FLOAT));
        addParameter (new GbParameter("transY",GbParameterType.FLOAT));
        addParameter (new GbParameter("transZ",GbParameterType.FLOAT));

    }

    @JsonIgnore
    @Override
    public Node getCustomUI() {
        return null;
    }

    @JsonIgnore
    @Override
    public FXFactory getFXFactory() {
        return new FXFactory() {
            @Override
            public GbFX createFx(String fxInstanceName) {
                return new ReactiveSphereFx(fxInstanceName);
            }

            @Override
            public String getFxTypeName() {
                return fxTypeName;
            }
        };
    }

    @Override
    public void deserializeSpecific(JsonNode node) {

    }

    @Override
    public boolean equalsSpecific(GbFX node) {
        // This effect has no type-specific state, so it adds no condition to the comparison.
        return true;
    }
}
