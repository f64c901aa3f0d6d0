/*
 * Applies one of ten GLSL filters to the current frame. renderFx first refreshes a copy of the
 * screen and the shader table through updateFrame(p). It then clears the sketch and redraws the
 * copy as a full-size textured quad through the shader picked by the type parameter. The screen
 * copy, a noise table and the shaders are built on the first render, and the copy and table are
 * rebuilt when the sketch size changes. Shifter (type 7) also writes scrolling noise into the
 * first pixel column of the copy before it is drawn.
 */
package com.talvito.gbumps.fx.filter;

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
import processing.core.PImage;
import processing.core.PShape;
import processing.opengl.PShader;

public class FilterFx extends GbFX {
	private final static String fxTypeName = "FilterFx";
	/**
	 * One slot per label of the type parameter; renderFx clamps the index to 0..9 to stay inside
	 * the array.
	 */
	private final int MAXSHADERS = 10;
	Logger logger;
	@JsonIgnore
	PImage screen;
	@JsonIgnore
	PShader[] texShaders;
	int noiseTab[];
	int noiseTabOffset = 0;

	public FilterFx() {
		super("FilterFx", "filter1");
		texShaders = new PShader[MAXSHADERS];
	}
	public FilterFx(final String instanceName) {
		super("FilterFx", instanceName);
		logger = LoggerFactory.getLogger(FilterFx.class.getName());
		findParameterByName("type").setValue(0);
		texShaders = new PShader[MAXSHADERS];
	}
	private void update() {

	}

	private void update(final PApplet p) {
		// Rebuilt whenever the sketch is resized, so the copy and the per-row noise table always
		// match the current width and height.
		if ((screen == null) || (screen.height != p.height) || (screen.width != p.width)){
			screen = new PImage(p.width, p.height);
			noiseTab = new int[p.height];
			float xoff = 0;
			for (int i=0;i<p.height;i++) {
				xoff += 0.5f;
				// noise returns 0 to 1, so each entry is a grey level from 0 to 119, advancing 0.5
				// along the noise curve per row.
				final float n = p.noise(xoff) * 120f;
				noiseTab[i] = (int) n;
			}
		}
		// shader order matches the labels of the "type" parameter
		if (texShaders[0] == null) {

			texShaders[0] = p.loadShader("texfrag.glsl", "texvert.glsl");

			texShaders[1] = p.loadShader("embossfrag.glsl", "texvert.glsl");

			texShaders[2] = p.loadShader("blurfrag.glsl", "texvert.glsl");
			
			texShaders[3] = p.loadShader("edgefrag.glsl", "texvert.glsl");

			texShaders[4] = p.loadShader("bwfrag.glsl", "texvert.glsl");

			texShaders[5] = p.loadShader("pixelfrag.glsl", "texvert.glsl");

			texShaders[6] = p.loadShader("lacefrag.glsl", "texvert.glsl");

			texShaders[7] = p.loadShader("shiftfrag.glsl", "texvert.glsl");

			texShaders[8] = p.loadShader("kaleifrag.glsl", "texvert.glsl");

			texShaders[9] = p.loadShader("rgbsplitfrag.glsl", "texvert.glsl");
		}
		// copy whole screen
		if ((screen.width == p.width) && (screen.height == p.height)) {
			screen.copy(p.get(), 0, 0, p.width, p.height, 0, 0, p.width, p.height);
		}
		// custom filter codes
		final int shaderIndex = findParameterByName("type").getValue();

		if (shaderIndex == 7) {
			// scroll the noise table down the first pixel column
			noiseTabOffset++;
			// The offset wraps on reaching height-1, so it cycles from 0 to height-2.
			if (noiseTabOffset == p.height-1) {
				noiseTabOffset = 0;
			}
			System.out.println("NoiseTabOffset:" + noiseTabOffset);
			screen.loadPixels();
			// The two loops rotate the table through column 0: with height 4 and offset 1, rows 0
			// to 3 get entries 1, 2, 3 and 0.
			for (int j=noiseTabOffset;j < p.height;j++) {
				final int index = (j - noiseTabOffset) * p.width;
				screen.pixels[index] = p.color(noiseTab[j],noiseTab[j],noiseTab[j]);
			}
			for (int j=0;j < noiseTabOffset;j++) {
				final int index = (p.height - noiseTabOffset + j) * p.width;
				screen.pixels[index] = p.color(noiseTab[j],noiseTab[j],noiseTab[j]);
			}
			screen.updatePixels();
		}

	}
	@Override
	public void run() {}
	@Override
	@JsonIgnore
	public Node getFXUIFull() {
		return null;
	}
	@Override
	public void updateFrame() {
		update();
	}
	public void updateFrame(final PApplet p) {
		update(p);
	}

	@Override
	public void renderFx(final PApplet p) {
		// This must come first, because the screen is copied before clear wipes it and the shaders
		// must exist before one is bound.
		updateFrame(p);
		p.colorMode(PApplet.HSB);
		p.clear();
		int shaderIndex = findParameterByName("type").getValue();
		// Clamping keeps the lookup inside texShaders: 12 becomes 9 and -3 becomes 0.
		if (shaderIndex > 9) {
			shaderIndex = 9;
		}
		if (shaderIndex < 0) {
			shaderIndex = 0;
		}

		// Pixelize, Shifter, Kaleidoscope and RGBSplitter take a power uniform
		if (shaderIndex == 5 || shaderIndex == 7 || shaderIndex == 8 || shaderIndex == 9) {
			final int power = findParameterByName("shift_power").getValue();
			texShaders[shaderIndex].set("power", power);
		}
		p.shader(texShaders[shaderIndex]);
		// NORMAL mode makes the vertex u,v values of 0 and 1 map the texture corners to the sketch
		// corners.
		p.textureMode(PApplet.NORMAL);
		// Depth testing is off while the quad is drawn, and is turned back on with the RGB colour
		// mode after the shader is reset.
		p.hint(PApplet.DISABLE_DEPTH_TEST);
		final PShape sh = p.createShape();
		sh.beginShape();
		sh.texture(screen);
		sh.normal(0, 0, 100);
		sh.vertex(0, 0, 0f, 0, 0);
		sh.vertex(p.width, 0, 0f, 1, 0);
		sh.vertex(p.width, p.height, 0f, 1, 1);
		sh.vertex(0, p.height, 0f, 0, 1);
		sh.endShape(PApplet.CLOSE);
		p.shape(sh);
		p.resetShader();
		p.colorMode(PApplet.RGB);
		p.hint(PApplet.ENABLE_DEPTH_TEST);
	}
	@Override
	public void addParameters() {
		final GbParameter filterType = new GbParameter("type", GbParameterType.ENUM);
		filterType.setEnumLabels("None", "Emboss", "Blur","Edge","BW","Pixelize", "Interlace","Shifter","Kaleidoscope","RGBSplitter");
		addParameter(filterType);

		final GbParameter shiftRange = new GbParameter("shift_power", GbParameterType.RANGE);
		shiftRange.setRangeMin(1);
		shiftRange.setRangeMax(100);
		shiftRange.setValue(5);
		addParameter(shiftRange);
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
			public GbFX createFx(final String fxInstanceName) {
				return new FilterFx(fxInstanceName);
			}
			@Override
			public String getFxTypeName() {
				return fxTypeName;
			}};
	}
	@Override
	public void deserializeSpecific(final JsonNode node) {
	}


	@Override
	public boolean equalsSpecific(final GbFX node) {
		return true;
	}
}
