/*
 * Draws a closing animation: a 10-by-8 textured screen turns half a revolution about Y, framed by
 * a pulsing blue glow, while its texture switches in steps to a final image. The frame counter
 * advanced in renderFx drives the rotation, the glow alpha and the texture choice. resetEndScene
 * sets that counter back to 360 to replay the sequence, and getCustomUI wires it to
 * EndSceneUIController. getFXFactory builds instances through the named constructor, which loads
 * the five images.
 */
package com.talvito.gbumps.fx.demo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.JsonNode;
import com.talvito.gbumps.CompositeRenderer;
import com.talvito.gbumps.fx.FXFactory;
import com.talvito.gbumps.fx.GbFX;
import com.talvito.gbumps.ui.GbRootControllerCtx;
import com.talvito.gbumps.ui.GbUIUtils;

import javafx.scene.Node;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import processing.core.PApplet;
import processing.core.PImage;

public class EndSceneFx extends GbFX {

    private static final String fxTypeName = "EndSceneFx";
    Logger logger;

    /**
     * Screen textures, shown in the order img, imgR, imgU, imgN, imgFull as frame grows.
     */
    PImage img;
    PImage imgR;
    PImage imgU;
    PImage imgN;
    PImage imgFull;
    private static final int abluer = 1;
    private static final int ablueg = 78;
    private static final int ablueb = 157;
    /**
     * Animation counter; starting at 360 makes the Y rotation begin at a half turn.
     */
    int frame = 360;


    public EndSceneFx() {
        super(fxTypeName,"endScene");
    }

    public EndSceneFx(String instanceName) {
        super(fxTypeName,instanceName);
        logger = LoggerFactory.getLogger(EndSceneFx.class.getName());
        img = CompositeRenderer.getRenderer().loadImage("screen.png");
        imgR = CompositeRenderer.getRenderer().loadImage("screenR.png");
        imgU = CompositeRenderer.getRenderer().loadImage("screenU.png");
        imgN = CompositeRenderer.getRenderer().loadImage("screenN.png");
        imgFull = CompositeRenderer.getRenderer().loadImage("screenFull.png");
    }

    public void resetEndScene(){
        frame = 360;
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

        // glow alpha pulsing around 64
        p.pushMatrix();
        // Alpha stays within 58..70; for example, frame 363 gives sin(40.33π)=0.866 and
        // cos(121π)=-1, so 64-5.2 truncates to 58.
        int alpha = (int)(64.0+6.0 * Math.sin((float)(frame * Math.PI / 9.0)) * Math.cos((float)(frame * Math.PI / 3.0)));
        p.background(0);

        // The eye is at z=10 and the frustum has half-width 1 at near plane 1, so the visible
        // half-width at the origin is 10 and the 10-wide screen fills half the view.
        p.camera(0,0,10,0,0,0,0,1,0);
        p.frustum(-1,1,-1,1,1,500);

        p.fill(255);
        p.noStroke();
        // Turns from -π at frame 360 to just short of -2π at 719, then stops rotating; since -2π
        // equals no rotation, the final pose holds without a jump.
        if(frame < 720)
            p.rotateY((float)(-frame*Math.PI/360.0));
        // Incremented before the texture checks, so their thresholds compare against the next
        // frame's value.
        frame++;
        p.textureMode(p.NORMAL);


        // screen texture changes step by step as the frame counter advances
        p.beginShape(p.QUADS);
        p.texture(img);
        // Later matches override earlier texture calls: img up to 619, imgR for 620–639, imgU for
        // 640–679, imgN for 680–699 and imgFull from 700.
        if(frame<620)
            p.texture(img);
        if(frame >= 620)
            p.texture(imgR);
        if(frame >= 640)
            p.texture(imgU);
        if(frame >= 680)
            p.texture(imgN);
        if(frame >= 700)
            p.texture(imgFull);
        p.vertex(-5,-4,0,0,0);
        p.vertex(5,-4,0,1,0);
        p.vertex(5,4,0,1,1);
        p.vertex(-5,4,0,0,1);
        p.endShape(p.CLOSE);

        p.beginShape(p.QUADS);
        //strany
        p.fill(abluer,ablueg,ablueb, alpha);
        p.vertex(-5,-4,0);
        p.vertex(5,-4,0);
        p.fill(abluer,ablueg,ablueb, 0);
        p.vertex(5.5f,-4.5f,3);
        p.vertex(-5.5f,-4.5f,3);

        p.fill(abluer,ablueg,ablueb,alpha);
        p.vertex(5,-4,0);
        p.vertex(5,4,0);
        p.fill(abluer,ablueg,ablueb, 0);
        p.vertex(5.5f,4.5f,3);
        p.vertex(5.5f,-4.5f,3);

        p.fill(abluer,ablueg,ablueb,alpha);
        p.vertex(5,4,0);
        p.vertex(-5,4,0);
        p.fill(abluer,ablueg,ablueb, 0);
        p.vertex(-5.5f,4.5f,3);
        p.vertex(5.5f,4.5f,3);

        p.fill(abluer,ablueg,ablueb,alpha);
        p.vertex(-5,-4,0);
        p.vertex(-5,4,0);
        p.fill(abluer,ablueg,ablueb,0);
        p.vertex(-5.5f,4.5f,3);
        p.vertex(-5.5f,-4.5f,3);


        // black backing just behind the screen
        p.fill(0);
        // Placed slightly behind z=0 so it does not share depth with the screen, and it shows
        // black once the back faces the camera.
        p.vertex(-5,-4,(float)-0.01);
        p.vertex(5,-4,(float)-0.01);
        p.vertex(5,4,(float)-0.01);
        p.vertex(-5,4,(float)-0.01);
        p.endShape(p.CLOSE);
        // popMatrix drops the camera and the rotation; perspective() replaces the custom frustum
        // so later drawing gets the default projection.
        p.popMatrix();
        p.perspective();
    }




    public void setupCamera(PApplet p) {
        p.camera(0,1 ,100, 0,0,0, 0,100,0);
    }

    /**
     * Angles are in degrees; the matrix is Rz·Ry·Rx, so points turn about X, then Y, then Z, and
     * the result is multiplied onto the current matrix.
     */
    void rotateXYZ(PApplet p, float xx, float yy, float zz) {
        float cx = PApplet.cos((float)(xx*Math.PI/180.0));
        float cy = PApplet.cos((float)(yy*Math.PI/180.0));
        float cz = PApplet.cos((float)(zz*Math.PI/180.0));
        float sx = PApplet.sin((float)(xx*Math.PI/180.0));
        float sy = PApplet.sin((float)(yy*Math.PI/180.0));
        float sz = PApplet.sin((float)(zz*Math.PI/180.0));
        p.applyMatrix(
                        cy*cz,      cz*sx*sy-cx*sz, cx*cz*sy+sx*sz, 0, // x coord vector
                        cy*sz, cx*cz+sx*sy*sz, -cz*sx+cx*sy*sz, 0,         // y coord vector
                        -sy,                cy*sx,               cx*cy, 0,        // z coord vector
                        0,                    0,                   0, 1       // translation vector
        );

    }









    @Override
    public void addParameters() {


    }

    @Override
    @JsonIgnore
    public Node getCustomUI() {
        // The controller is attached here, before its reset handler can reach this effect.
        GbRootControllerCtx ctx = GbUIUtils.ctxLoader(EndSceneFx.class.getResource("EndSceneCustomUI.fxml"));
        EndSceneUIController controller = (EndSceneUIController) ctx.getController();
        controller.attachNode(this);
        return ctx.getRoot();
    }

    @Override
    @JsonIgnore
    public FXFactory getFXFactory() {
        return new FXFactory() {
            @Override
            public GbFX createFx(String fxInstanceName) {
                return new EndSceneFx(fxInstanceName);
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
