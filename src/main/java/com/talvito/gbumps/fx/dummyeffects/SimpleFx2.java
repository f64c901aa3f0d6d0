/*
 * Draws eight vertical bars, one per spectrum parameter, each attached to its own InputFFT_fft
 * channel. renderFx copies the parameter values into fftValues and draws each bar upward from the
 * bottom edge. The first instance constructed is kept in a static field and returned by
 * getInstance.
 */
package com.talvito.gbumps.fx.dummyeffects;

import com.fasterxml.jackson.databind.JsonNode;
import com.talvito.gbumps.fx.FXFactory;
import com.talvito.gbumps.fx.GbFX;
import com.talvito.gbumps.parameters.GbParameter;

import javafx.scene.layout.StackPane;

import processing.core.PApplet;

public class SimpleFx2 extends GbFX {
	public static final String fxName = "SimpleFX2";
	/**
	 * Set by whichever constructor runs first and never replaced, so later instances, including
	 * those from the factory, are not returned by getInstance.
	 */
	private static SimpleFx2 instance;
	public final static String REG_CHANNEL = "fft_1";
	private final int channelsCount = 8;

	private float[] fftValues = new float[channelsCount];
	public SimpleFx2() {
		super("SimpleFX2", "testInstance");
		if (instance == null) {
			instance = this;
		}
	}
	public SimpleFx2(final String instanceName) {
		super("SimpleFX2", instanceName);
		if (instance == null) {
			instance = this;
		}
	}

	@Override
	public void addParameters() {
		for(int i=0;i<channelsCount;i++) {
			final GbParameter parameter = new GbParameter("spectrum_" + i);
			// The channels attached are InputFFT_fft_0 to InputFFT_fft_7, one for each spectrum_i.
			parameter.attachChannel("InputFFT_fft_"+i);
			addParameter(parameter);
		}
	}
	public static SimpleFx2 getInstance() {
		return instance;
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
		for(int i=0;i<channelsCount;i++) {
			p.stroke(0, 255*getFxTransparency()/100F);
			// Bar i is one pixel wide at x = i, and its height is the value times the sketch
			// height: 0.5 on a 600-pixel sketch reaches from y 600 up to y 300.
			p.line(i, p.height, i, p.height - fftValues[i]*p.height);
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
				return new SimpleFx2(fxInstanceName);
			}

			@Override
			public String getFxTypeName() {
				return fxName;
			}};
	}
	@Override
	public void deserializeSpecific(final JsonNode node) {

	}
	@Override
	public boolean equalsSpecific(final GbFX node) {
		return false;
	}
}
