/*
 * One arc of a ring, with a random size, start angle, span, hue, alpha, angular speed and spectrum
 * group fixed at construction. update turns it, and the draw methods scale its size by one
 * spectrum channel.
 */
package com.talvito.gbumps.fx.supernova;

import processing.core.PApplet;

public class SuperArc {

    public int fxRad;
    public int rad1;
    public float arcS;
    public float arcE;
    public int colH;
    public int alpha;
    public double speed;
    private int fftGroup;



    public SuperArc(int outerRadius, int width, int color) {
        randomizeArc(outerRadius, width, color);
    }

    private void randomizeArc(int outerRadius, int width, int color){

        // At construction fxRad is still 0, so rad1 falls in 0..outerRadius-1.
        rad1 = fxRad + (int)(Math.random()*outerRadius);
        arcS = (int)(Math.random()*360);
        arcE = arcS + ((int)(Math.random()*width));
        if (color==0)colH = (int)(Math.random()*360);  //kolor h
        else colH=color;
        alpha = 120+(int)(Math.random()*125);

        // Speed falls in -2..2 degrees per frame; any value within 0.1 of zero becomes 0.5, so
        // every arc keeps turning.
        speed = -2 + Math.random()*4;
        if (speed >-0.1 && speed<0.1) speed = 0.5;

        // Rounding random*7 gives groups 0..7, one per spectrum channel, with 0 and 7 half as
        // likely as the rest.
        setFftGroup(Math.round((float)(Math.random()*7)));
    }

    public void drawArc(PApplet p, int fxX, int fxY, float pixRatio,  float []spectrumValues, float alphaRatio) {
        p.noStroke();
        p.fill(colH, 360, 360, alpha*alphaRatio);
    	// Size grows with the channel value: rad1 100, pixRatio 7.2 and a value of 0.5 give 1080
    	// pixels; the angles go from degrees to radians.
    	p.arc(fxX, fxY,  rad1*pixRatio * (1+spectrumValues[fftGroup]),  rad1*pixRatio*(1+spectrumValues[fftGroup]), arcS*3.14f/180,
                arcE*3.14f/180);
    }

    public void drawArcBlack(PApplet p, int fxX, int fxY, float pixRatio, int backColor, float []spectrumValues) {
        p.noStroke();
        p.fill(colH, backColor, backColor, 360);
        p.arc(fxX, fxY,  rad1*pixRatio * (1+spectrumValues[fftGroup]),  rad1*pixRatio*(1+spectrumValues[fftGroup]), arcS*3.14f/180,
                arcE*3.14f/180);
    }

    public void update() {
        arcS = (float) (arcS + speed);
        arcE = (float) (arcE + speed);
    }

    public int getFftGroup() {
        return fftGroup;
    }

    public void setFftGroup(int fftGroup) {
        this.fftGroup = fftGroup;
    }

}
