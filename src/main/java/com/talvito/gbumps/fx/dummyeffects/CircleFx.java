/*
 * Draws one circle from three parameters, x, y and radius, which addParameters registers and
 * renderFx reads by name on every call. The other hooks do nothing, and the factory builds more
 * CircleFx instances under a given name.
 */
package com.talvito.gbumps.fx.dummyeffects;

import com.fasterxml.jackson.databind.JsonNode;
import com.talvito.gbumps.fx.FXFactory;
import com.talvito.gbumps.fx.GbFX;
import com.talvito.gbumps.parameters.GbParameter;

import javafx.scene.layout.StackPane;

import processing.core.PApplet;

import redis.clients.jedis.Jedis;

public class CircleFx extends GbFX {
	public final static String REG_CHANNEL = "fft_1";
	Jedis jedis;

	public CircleFx() {
		super("CircleFx", "simple instance");
	}
	public CircleFx(final String fxInstanceName) {
		super("CircleFx", fxInstanceName);
	}

	@Override
	public void addParameters() {
		addParameter(new GbParameter("radius"));
		addParameter(new GbParameter("x"));
		addParameter(new GbParameter("y"));
	}
	@Override
	public void run() {
	}
	@Override
	public void updateFrame() {

	}
	@Override
	public void renderFx(final PApplet p) {
		// Values are read fresh each frame, so a parameter change shows on the next render.
		final int x = findParameterByName("x").getValueProperty().get();
		final int y = findParameterByName("y").getValueProperty().get();

		final int radius = findParameterByName("radius").getValueProperty().get();
		p.stroke(0, 255F);
		p.fill(255, 125F);
		// Both axes get radius, so in Processing's default ellipse mode it acts as the diameter:
		// radius 40 at x 100 spans 80 to 120.
		p.ellipse(x,y,radius,radius);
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
				return new CircleFx(fxInstanceName);
			}

			@Override
			public String getFxTypeName() {
				return "CircleFx";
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
