/*
 * Draws a row of eight circles whose sizes follow the spectrum parameters, placed where the x and
 * y parameters say. addParameters registers x and y directly, then a spectrum group of spectrum_0
 * to spectrum_7 assigned to the InputFFT_fft channel group, then a dummy group. Each frame,
 * renderFx copies the spectrum values into fftValues before drawing.
 */
package com.talvito.gbumps.fx.dummyeffects;

import com.fasterxml.jackson.databind.JsonNode;
import com.talvito.gbumps.fx.FXFactory;
import com.talvito.gbumps.fx.GbFX;
import com.talvito.gbumps.parameters.GbParameter;
import com.talvito.gbumps.parameters.GbParameterGroup;

import javafx.scene.layout.StackPane;

import processing.core.PApplet;

public class SimpleFx extends GbFX {
	public final static String REG_CHANNEL = "fft_1";
	/**
	 * Sets both how many spectrum parameters are created and how many are read and drawn, so all
	 * three loops stay in step with it.
	 */
	private static final int channelsCount = 8;

	private float[] fftValues = new float[channelsCount];

	public SimpleFx() {
		super("SimpleFx", "simple instance");
	}
	public SimpleFx(final String fxInstanceName) {
		super("SimpleFx", fxInstanceName);
	}

	@Override
	public void addParameters() {
		addParameter(new GbParameter("x"));
		addParameter(new GbParameter("y"));

		final GbParameterGroup spectrum = new GbParameterGroup("spectrum");
		for(int i=0;i<channelsCount;i++) {
			final GbParameter parameter = new GbParameter("spectrum_" + i);
			spectrum.addParameter(parameter);
		}
		spectrum.assignChannelGroup("InputFFT_fft");
		addParameterGroup(spectrum);

		// Three extra parameters, spare_0 to spare_2, which renderFx never reads. Their names hold
		// no "x" or "y": group parameters win the substring lookups of x and y in renderFx.
		final GbParameterGroup dummy = new GbParameterGroup("dummy");
		for(int i=0;i<3;i++) {
			final GbParameter parameter = new GbParameter("spare_" + i);
			dummy.addParameter(parameter);
		}
		addParameterGroup(dummy);
	}
	@Override
	public void run() {}
	@Override
	public void updateFrame() {

	}
	@Override
	public void renderFx(final PApplet p) {
		for(int i=0;i<channelsCount;i++) {
			fftValues[i] = findParameterByName("spectrum_" + i).getValueProperty().floatValue();
		}
		final int y = findParameterByName("y").getValueProperty().get();
		final int x = findParameterByName("x").getValueProperty().get();
		for(int i=0;i<channelsCount;i++) {
			// Alpha is transparency as a percentage of 255, so 50 gives 127.5 for both outline and
			// fill.
			p.stroke(0, 255*getFxTransparency()/100F);
			p.fill(255, 255*getFxTransparency()/100F);
			// Centres step 10 pixels to the right, so x of 100 places them at 100, 110 up to 170.
			// In the default ellipse mode each diameter equals its spectrum value.
			p.ellipse(x+i*10,y,fftValues[i],fftValues[i]);
		}
	}

	@Override
	public StackPane getFXUIFull() {
		return null;
	}
	@Override
	public FXFactory getFXFactory() {
		return new FXFactory() {

			@Override
			public GbFX createFx(final String fxInstanceName) {
				return new SimpleFx(fxInstanceName);
			}

			@Override
			public String getFxTypeName() {
				return "SimpleFx";
			}};
	}
	@Override
	public void deserializeSpecific(final JsonNode node) {}
	@Override
	public boolean equalsSpecific(final GbFX node) {
		return false;
	}

}
