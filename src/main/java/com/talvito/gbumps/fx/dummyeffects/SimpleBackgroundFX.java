/*
 * Fills the whole sketch with one colour from the R, G and B parameters, with alpha set by the
 * effect's transparency. Each render reads the three parameters into the back colour fields and
 * draws a rectangle the size of the sketch, so it covers whatever was drawn before it. Every
 * instance, including those built by the factory, creates its own Jedis client on the host and
 * port in GbumpsConsts.
 */
package com.talvito.gbumps.fx.dummyeffects;

import com.fasterxml.jackson.databind.JsonNode;
import com.talvito.gbumps.GbumpsConsts;
import com.talvito.gbumps.fx.FXFactory;
import com.talvito.gbumps.fx.GbFX;
import com.talvito.gbumps.parameters.GbParameter;

import javafx.scene.layout.StackPane;

import processing.core.PApplet;

import redis.clients.jedis.Jedis;

public class SimpleBackgroundFX extends GbFX {
	private int backRed = 0, backGreen = 0, backBlue = 0, backAlpha = 255;
	public static final String fxName = "SimpleBackFx";
	public final static String REG_CHANNEL = "fft_1";
	private static final int channelsCount = 10;
	private String[] channels = {
			"fft_1",
			"fft_2",
			"fft_3",
			"fft_4",
			"fft_5",
			"fft_6",
			"fft_7",
			"fft_8",
			"fft_9",
			"fft_10"
	};

	Jedis jedis;
	private float[] fftValues = new float[channelsCount];

	public SimpleBackgroundFX() {
		super(SimpleBackgroundFX.fxName, "simple instance");
		jedis = new Jedis(GbumpsConsts.redisHostname,GbumpsConsts.redisPort);
	}
	public SimpleBackgroundFX(final String instanceName) {
		super(SimpleBackgroundFX.fxName, instanceName);
		jedis = new Jedis(GbumpsConsts.redisHostname,GbumpsConsts.redisPort);
	}

	@Override
	public void addParameters() {
		addParameter(new GbParameter("R"));
		addParameter(new GbParameter("G"));
		addParameter(new GbParameter("B"));

	}

	/**
	 * Values set here last only until the next renderFx call, which overwrites all three from the
	 * R, G and B parameters.
	 */
	public void setBackColor(final int red, final int green, final int blue) {
		this.backRed = red;
		this.backGreen = green;
		this.backBlue = blue;
	}

	@Override
	public void run() {
	}


	@Override
	public void updateFrame() {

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
				return new SimpleBackgroundFX(fxInstanceName);
			}

			@Override
			public String getFxTypeName() {
				return fxName;
			}};
	}

	@Override
	public void renderFx(final PApplet p) {
		backRed = findParameterByName("R").getValueProperty().get();
		backGreen = findParameterByName("G").getValueProperty().get();
		backBlue = findParameterByName("B").getValueProperty().get();

		// Transparency is treated as a percentage: 40 gives alpha 255*40/100 = 102.
		p.fill(backRed,backGreen,backBlue, 255F* getFxTransparency()/100F);

		p.rect(0, 0, p.width, p.height);
	}
	@Override
	public void deserializeSpecific(final JsonNode node) {}
	@Override
	public boolean equalsSpecific(final GbFX node) {
		return false;
	}
}
