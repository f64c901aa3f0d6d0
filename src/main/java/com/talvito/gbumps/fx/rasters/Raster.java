/*
 * Models one horizontal color band that bounces within a vertical space running from 0 to 100 and
 * draws itself with Processing. update moves posY by speedY each frame. render scales positions by
 * percRatio into pixels and draws a solid band of height widthBase between two gradient quads.
 * beatMultiplier stretches the length of those quads, which is widthBlur.
 */
package com.talvito.gbumps.fx.rasters;

import processing.core.PApplet;

public class Raster {

    private int h=255;
    private int s=255;
    private int b=255;
    private int fftGroup;
    // Contents of the raster can eithet appear as widthBase in size, or use color gradient whose max size is widthblur
    private int widthBase;
    private int widthBlur;
    // TODO: Perhaps track left/right bounds, not fully width/height ?
    private float posY;
    private float speedY;
    private int alpha;

    /**
     * Random values: hue 0..359, widthBase 1..maxWidth, widthBlur below maxBlur*widthBase, posY
     * 0..99, speedY in [-maxSpeed/2, maxSpeed/2) with 0 replaced by 1, alpha 0..254 and fftGroup
     * 0..6.
     */
    public Raster (int maxSpeed, int maxWidth, int maxBlur) {
        h = (int) (Math.random()*360);
        s = 360;
        b = 360;
        widthBase = 1+(int)(Math.random()*maxWidth);
        widthBlur = (int)(Math.random()*maxBlur*widthBase);
        posY = (int) (Math.random()*100);
        speedY = (float)(-maxSpeed/2f+Math.random()*maxSpeed);
        if (speedY==0) speedY=1;
        alpha = (int)(Math.random()*255);
        fftGroup = (int)(Math.random()*7);
    }

    public Raster (int maxSpeed, int maxWidth, int maxBlur, int color) {
        // A color of 0 means no fixed hue, so a random one is drawn as in the first constructor.
        if (color ==0) {
            h = (int) (Math.random() * 360);
        } else {
            h=color;
        }
        s = 360;
        b = 360;
        widthBase = 1+(int)(Math.random()*maxWidth);
        widthBlur = (int)(Math.random()*maxBlur*widthBase);
        posY = (int) (Math.random()*100);
        speedY = (float)(-maxSpeed/2f+Math.random()*maxSpeed);
        if (speedY==0) speedY=1;
        alpha = (int)(Math.random()*255);
        fftGroup = (int)(Math.random()*7);
    }

    /**
     * Leaves hue, saturation and brightness at 255 and fftGroup at 0.
     */
    public Raster (int widthBase, int widthBlur, float posY, float speedY) {
        this.widthBase = widthBase;
        this.widthBlur = widthBlur;
        this.posY = posY;
        this.speedY = speedY;
        alpha = (int)(Math.random()*255);
    }

    public void update() {
        posY+=speedY;
        // Direction flips only after posY has crossed a bound, so the band may overshoot: 99 with
        // speed 3 reaches 102, turns to -3 and returns to 99.
        if (posY<0 || posY>100) {
            speedY*=-1;
        }
    }

    public void render (PApplet p, float percRatio) {
        render(p, percRatio, 1f, 1f);
    }

    public void render (PApplet p, float percRatio, float beatMultiplier, float alphaRatio) {
        // raster body in uniform color
        p.noStroke();
        // The body uses a fixed fill rather than the raster's hue; only the blur quads carry h.
        p.fill(360, 50, 360, this.alpha *alphaRatio);
        p.rect(0, percRatio*(posY),p.width,widthBase*percRatio);

        // blur quad before color block
        p.beginShape();
        // Per-vertex fills fade from transparent at the outer edge to the raster's alpha at the
        // body edge. With posY 50, widthBlur 4, beatMultiplier 1.5 and percRatio 7.2, this quad
        // spans pixels 316.8 to 360.
        p.fill(h, s, b, 0);
        p.vertex(0, (posY-widthBlur*beatMultiplier)*percRatio);
        p.vertex(p.width, (posY-widthBlur*beatMultiplier)*percRatio);
        p.fill(h, s, b, this.alpha *alphaRatio);
        p.vertex(p.width, posY*percRatio);
        p.vertex(0, posY*percRatio);
        p.endShape();
        // blur quad after color block
        p.beginShape();
        p.fill(h, s, b, 0);
        p.vertex(0, (posY+widthBase+widthBlur*beatMultiplier)*percRatio);
        p.vertex(p.width, (posY+widthBase+widthBlur*beatMultiplier)*percRatio);
        p.fill(h, s, b, this.alpha *alphaRatio);
        p.vertex(p.width, (posY+widthBase)*percRatio);
        p.vertex(0, (posY+widthBase)*percRatio);
        p.endShape();
    }

    public int getFftGroup() {
        return fftGroup;
    }

    public void setFftGroup(int fftGroup) {
        this.fftGroup = fftGroup;
    }
}
