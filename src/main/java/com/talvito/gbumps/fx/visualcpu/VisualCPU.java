/*
 * Standalone launcher that creates a VisCpuFx with setCleanBack enabled and links it both ways
 * with a VisualCPUGUI. It shows that GUI's demo panel, then starts a Processing sketch whose
 * VisualCPUPApplet drives the same instance.
 */
package com.talvito.gbumps.fx.visualcpu;

import com.talvito.gbumps.fx.visualcpu.ui.VisualCPUGUI;
import com.talvito.gbumps.fx.visualcpu.ui.VisualCPUPApplet;

import processing.core.PApplet;

public class VisualCPU {
    private static VisualCPUGUI gui;

    public static void main(String[] args) {
        //parametry ogólne

        boolean noGUI=false;
        boolean iter=false;

        VisCpuFx glController=new VisCpuFx("testCpu1");
        glController.setCleanBack(true);

        gui=new VisualCPUGUI(glController);
        glController.setGui(gui);
        gui.showJPanelDemo();

        new PApplet();
        PApplet.runSketch(new String[] {""}, new VisualCPUPApplet(glController));

        }

}
