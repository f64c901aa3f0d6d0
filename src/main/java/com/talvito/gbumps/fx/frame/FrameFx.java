/*
 * Draws two filled horizontal bands across a Processing canvas, one from the top edge down and one
 * from a lower limit to the bottom edge, both in one HSB colour whose alpha is scaled by the
 * effect's transparency. addParameters registers the band limits and the colour channels. The
 * instance-name constructor sets the starting alpha. renderFx reads every value again on each
 * call, so parameter edits show on the next frame.
 */
package com.talvito.gbumps.fx.frame;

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
import processing.core.PConstants;

public class FrameFx extends GbFX {

    Logger logger;

    private static final String fxTypeName = "FrameFx";

    public FrameFx(){
        super(fxTypeName, "frame1");
    }

    public FrameFx(String instanceName) {
        super(fxTypeName, instanceName);
        logger = LoggerFactory.getLogger(FrameFx.class.getName());
        // colA must already exist here, so the parameters are registered before this body runs.
        findParameterByName("colA").setValue(360);
    }

    private void update(){
    }

    @Override
    public void run() {
    }

    @Override
    @JsonIgnore
    public Node getFXUIFull() {
        return null;
    }

    @Override
    public void updateFrame() {
        update();
    }

    @Override
    public void renderFx(PApplet p) {
        p.colorMode(PConstants.HSB);
        // Alpha is colA times transparency taken as a percentage: colA 360 and transparency 50
        // give 180.
        p.fill(
                findParameterByName("colH").getValue(),
                findParameterByName("colS").getValue(),
                findParameterByName("colB").getValue(),
                (float)findParameterByName("colA").getValue() * (float)findParameterByName("transparency").getValue()/100f);
        // top and bottom are percentages of the height: with height 600, top 20 fills rows 0 to
        // 120, and bottom 80 fills from row 480 for the remaining 120 rows.
        p.rect(0, 0, p.width, p.height * findParameterByName("top").getValue()/100f);
        p.rect(0, p.height * findParameterByName("bottom").getValue()/100f, p.width, p.height - p.height * findParameterByName("bottom").getValue()/100f);
        // Restores RGB so effects drawn afterwards are not read in HSB.
        p.colorMode(PConstants.RGB);
    }

    @Override
    public void addParameters() {
        GbParameter topParameter = new GbParameter("top", GbParameterType.RANGE);
        topParameter.setRangeMin(0);
        topParameter.setRangeMax(100);
        addParameter(topParameter);

        GbParameter bottomParameter = new GbParameter("bottom", GbParameterType.RANGE);
        bottomParameter.setRangeMin(0);
        bottomParameter.setRangeMax(100);
        addParameter(bottomParameter);

        addParameter(new GbParameter("colH"));
        addParameter(new GbParameter("colS"));
        addParameter(new GbParameter("colB"));
        addParameter(new GbParameter("colA"));
    }

    @Override
    @JsonIgnore
    public Node getCustomUI(){
        return null;
    }

    @Override
    @JsonIgnore
    public FXFactory getFXFactory() {
        return new FXFactory() {
            @Override
            public GbFX createFx(String fxInstanceName) {
                return new FrameFx(fxInstanceName);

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
        // This effect keeps all its state in parameters, so there is nothing more to compare.
        return true;
    }
}
