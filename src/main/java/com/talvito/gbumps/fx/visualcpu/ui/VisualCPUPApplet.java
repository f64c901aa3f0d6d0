/*
 * Processing sketch that draws the controller's scene in a 320 by 240 OpenGL 3D window. On every
 * frame where the controller is not loading, it renders, advances the controller's state and bumps
 * the shared static frame counter. Only the first instance built is kept as the static applet.
 */
package com.talvito.gbumps.fx.visualcpu.ui;

import com.talvito.gbumps.fx.visualcpu.VisCpuFx;

import processing.core.PApplet;

public class VisualCPUPApplet extends PApplet {



    VisCpuFx controller;


    /**
     * Set only by the first constructor call, or later through setApplet; other instances never
     * replace it.
     */
    private static VisualCPUPApplet applet;


    public VisualCPUPApplet(VisCpuFx controller) {
       this.controller = controller;
       if (VisualCPUPApplet.getApplet() == null) VisualCPUPApplet.setApplet(this);
    }


    @Override
    public void settings() {
        size(320, 240, "processing.opengl.PGraphics3D");
    }

    @Override
    public void draw() {
        if (!VisCpuFx.isLoading()) {
          controller.renderFx(this);   
          controller.updateFrame();
          VisCpuFx.frameId++;
        }
    }

    public static VisualCPUPApplet getApplet() {
        return applet;
    }

    public static void setApplet(VisualCPUPApplet applet) {
        VisualCPUPApplet.applet = applet;
    }
}
