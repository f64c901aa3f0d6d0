/*
 * Draws two textured horizontal planes, one above and one below the eye, that scroll a tiling
 * image as frame counts down on each render. The angle parameter rolls and tilts the camera, and
 * period sets the scroll rate. Both parameters are registered in addParameters and read by name
 * every frame.
 */
package com.talvito.gbumps.fx.demo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.JsonNode;
import com.talvito.gbumps.CompositeRenderer;
import com.talvito.gbumps.fx.FXFactory;
import com.talvito.gbumps.fx.GbFX;
import com.talvito.gbumps.parameters.GbParameter;
import com.talvito.gbumps.parameters.GbParameter.GbParameterType;

import javafx.scene.Node;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import processing.core.PApplet;
import processing.core.PImage;

public class PlanesFx extends GbFX {

    private static final String fxTypeName = "PlanesFx";
    Logger logger;

    PImage img;

    /**
     * Decremented without bound on each render; only its ratio to period is used.
     */
    int frame = 360;


    public PlanesFx() {
        super(fxTypeName,"Planes");
    }

    public PlanesFx(String instanceName) {
        super(fxTypeName,instanceName);
        logger = LoggerFactory.getLogger(PlanesFx.class.getName());
        img = CompositeRenderer.getRenderer().loadImage("rainbow.png");
    }

    private  void update() {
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

        p.noLights();

        p.pushMatrix();
        // REPEAT lets texture coordinates past 1 tile the image instead of clamping.
        p.textureWrap(p.REPEAT);

        frame--;
        float upx =  (float) Math.cos((float) (findParameterByName("angle").getFloatValue() * Math.PI / 180.0));;
        float upy =  (float) Math.sin((float) (findParameterByName("angle").getFloatValue() * Math.PI / 180.0));;
        // Looks from z=7 toward (0, sin a, 0) with up vector (cos a, sin a, 0); the default a=90
        // gives an upright view, while a=0 rolls it so the planes stand vertical.
        p.camera(0,0,7,0,((float) Math.sin((float) (findParameterByName("angle").getFloatValue() * Math.PI / 180.0))),0,upx,upy,0);
        p.frustum(-1,1,-1,1,1,500);


        p.textureMode(p.NORMAL);
        // normalized texture coordinates, scrolled by frame/period
        p.beginShape(p.QUADS);
        p.texture(img);
        // Black tint on the two far vertices (z=-7) and none on the near ones fades each plane to
        // black in the distance.
        p.tint(0,0,0);
        // Period must be nonzero; at 360, the offset frame/period moves by one full image every
        // 360 frames, for example 1.0 at frame 360.
        float period  = findParameterByName("period").getValue();
        // The upper plane's coordinates sit 0.5 ahead of the lower plane's, so the two planes show
        // differently aligned tiles.
        p.vertex(-50,4,-7,0.5f + frame/period,0.5f + frame/period);
        p.vertex( 50,4,-7,1.5f + frame/period,0.5f + frame/period);
        p.noTint();
        p.vertex( 50,4,5, 1.5f +frame/period,1.5f +frame/period);
        p.vertex(-50,4,5, 0.5f +frame/period,1.5f +frame/period);
        p.endShape(p.CLOSE);

        p.beginShape(p.QUADS);
        p.texture(img);
        p.tint(0,0,0);
        p.vertex(-50,-4,-7,frame/period,frame/period);
        p.vertex( 50,-4,-7,1.0f + frame/period,frame/period);
        p.noTint();
        p.vertex( 50,-4,5,1.0f+frame/period,1.0f+frame/period);
        p.vertex(-50,-4,5, frame/period,1.0f+frame/period);
        p.endShape(p.CLOSE);
        p.popMatrix();
        p.perspective();
    }


    @Override
    public void addParameters() {
        addParameter(new GbParameter("angle", GbParameterType.FLOAT));
        addParameter(new GbParameter("period", GbParameterType.NUMBER));
        // Defaults are 90 degrees for an upright camera and 360 frames per texture repeat.
        findParameterByName("angle").setFloatValue(90.0f);
        findParameterByName("period").setValue(360);

    }

    @Override
    @JsonIgnore
    public Node getCustomUI() {
        return null;
    }

    @Override
    @JsonIgnore
    public FXFactory getFXFactory() {
        return new FXFactory() {
            @Override
            public GbFX createFx(String fxInstanceName) {
                return new PlanesFx(fxInstanceName);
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
            return true;
    }
}
