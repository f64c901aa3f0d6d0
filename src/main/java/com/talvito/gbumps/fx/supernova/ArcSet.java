/*
 * Holds one ring of arcs that share a palette. It advances the arcs each frame and draws them
 * around a centre point. It then fills the middle with a hue that was picked once at construction.
 */
package com.talvito.gbumps.fx.supernova;

import java.util.ArrayList;

import processing.core.PApplet;

public class ArcSet {
    ArrayList<SuperArc> arcs;
    int count;
    int innerRadius;
    int backColor;



    public ArcSet(int count, int innerRadius, int outerRadius, int width, int []colorTab) {
        this.count=count;
        this.innerRadius=innerRadius;
        arcs=new ArrayList<>();

        for (int i=0; i<count; i++) {
            arcs.add(new SuperArc(outerRadius, width, colorTab[(int)(Math.random()*colorTab.length)]));
        }

        // Hue for the centre fill, drawn from the palette once; draw uses this field, while its
        // backColor parameter reaches only the dark arcs.
        backColor=colorTab[(int)(Math.random()*colorTab.length)];
    }

    public void update() {
        for (SuperArc sa: arcs) {
            sa.update();
        }
    }

    public void draw(PApplet p, int fxX, int fxY, float pixRatio, int backColor, float[] spectrumValues,
                     float alphaRatio) {
        int arcIndex=0;
        for (SuperArc sa: arcs) {
            // Arcs at index 0, 6, 12 and so on that are narrower than 10 degrees, such as arcS 100
            // with arcE 105, use the dark variant instead of their own colour.
            if (arcIndex%6==0 && sa.arcE-sa.arcS<10) {
                sa.drawArcBlack(p, fxX, fxY, pixRatio, backColor, spectrumValues);
            } else {
                sa.drawArc(p, fxX, fxY, pixRatio, spectrumValues, alphaRatio);
            }
        arcIndex++;
        }

    p.fill(this.backColor, 200, 255, alphaRatio*360);
    p.arc(fxX, fxY, innerRadius*p.width/100.f, innerRadius*p.width/100.f, 0, 360);
    }
}
