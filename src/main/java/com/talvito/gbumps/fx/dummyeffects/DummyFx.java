/*
 * A placeholder effect with no parameters that draws nothing. Every hook is empty or returns null
 * or false, and the factory only creates more DummyFx instances with a given name.
 */
package com.talvito.gbumps.fx.dummyeffects;

import com.fasterxml.jackson.databind.JsonNode;
import com.talvito.gbumps.fx.FXFactory;
import com.talvito.gbumps.fx.GbFX;

import javafx.scene.layout.StackPane;

import processing.core.PApplet;

public class DummyFx extends GbFX {
	public DummyFx() {
		super("dummyfx","dummy");
	}
	public DummyFx(final String instanceName) {
		super("dummyfx",instanceName);
	}

	@Override
	public void addParameters() {

	}

	@Override
	public void run() {

	}

	@Override
	public void updateFrame() {

	}

	@Override
	public void renderFx(final PApplet p) {

	}

	@Override
	public StackPane getFXUISimple() {
		return null;
	}

	@Override
	public StackPane getFXUIFull() {
		return null;
	}

	@Override
	public FXFactory getFXFactory() {
		// Each call returns a new anonymous factory that provides only instance creation and the
		// type name.
		return new FXFactory() {
			@Override
			public GbFX createFx(final String fxInstanceName) {
				return new DummyFx(fxInstanceName);
			}

			@Override
			public String getFxTypeName() {
				return "DummyFx";
			}};
	}
	@Override
	public void deserializeSpecific(final JsonNode node) {

	}
	@Override
	public boolean equalsSpecific(final GbFX node) {
		// Returns false for any node, so the type-specific comparison never reports a match.
		return false;
	}

}
