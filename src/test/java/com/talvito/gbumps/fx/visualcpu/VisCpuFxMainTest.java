/*
 * Checks VisCpuFx inside the running program. Every other effect is switched off and a VisCpuFx is
 * added through its factory on the JavaFX thread. The test checks that a rendered frame has more
 * than 500 non-black pixels, then clicks the effect's custom UI buttons and checks the core's
 * simulation state and the current animation segment. In finally, each other effect gets back its
 * earlier on or off state and the added effect is removed.
 */
package com.talvito.gbumps.fx.visualcpu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.talvito.gbumps.CompositeRenderer;
import com.talvito.gbumps.TestSupport;
import com.talvito.gbumps.fx.FxRegistry;
import com.talvito.gbumps.fx.GbFX;
import com.talvito.gbumps.fx.visualcpu.core.core6502.J6502Base;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

/** VisCpuFx added to the main program's effect stack, drawn by CompositeRenderer, driven by its custom UI. */
class VisCpuFxMainTest {

	@Test
	void effectDrawsTheChipAndItsCustomUIDrivesCoreAndAnimation() throws Exception {
		TestSupport.startMainUI();
		FxRegistry registry = FxRegistry.getRegistry();
		// only the chip is drawn meanwhile
		GbFX[] others = registry.getAllFx();
		// Each effect's earlier state is saved so that finally restores exactly that state, rather
		// than switching every effect on.
		boolean[] on = new boolean[others.length];
		for (int i = 0; i < others.length; i++) {
			on[i] = others[i].isFxState();
			others[i].setFxState(false);
		}
		VisCpuFx fx = (VisCpuFx) TestSupport.onFx(() -> {
			GbFX added = registry.getFactory("VisCpuFx").createFx("cpuMain");
			registry.addFx(added);
			return added;
		});
		try {
			fx.setFxState(true);
			int[] pixels = TestSupport.grabFrame(CompositeRenderer.getRenderer());
			// Only the count of non-black pixels is checked, not where the chip lands in the
			// frame.
			assertTrue(Arrays.stream(pixels).filter(p -> (p & 0xffffff) != 0).count() > 500, "chip drawn");

			VBox ui = (VBox) TestSupport.onFx(fx::getCustomUI);
			J6502Base core = fx.getCore();
			TestSupport.onFx(() -> button(ui, "Start").fire());
			assertEquals(J6502Base.SimulationState.RUNNING, core.getSimulationState());
			TestSupport.onFx(() -> button(ui, "Stop").fire());
			assertEquals(J6502Base.SimulationState.STOPPED, core.getSimulationState());

			TestSupport.onFx(() -> button(ui, "flyover").fire());
			assertEquals("flyover", fx.control.getCurrentSegmentName());
			// Reload is clicked twice. After the first click the flyover segment must give way to
			// overview. The second click checks that the segment buttons are replaced, not
			// appended.
			TestSupport.onFx(() -> button(ui, "Reload").fire());
			TestSupport.onFx(() -> button(ui, "Reload").fire());
			assertEquals("overview", fx.control.getCurrentSegmentName());
			// Child 1 of the VBox holds the segment buttons: one row with two buttons, matching
			// the two segments.
			Pane segments = (Pane) ui.getChildren().get(1);
			assertEquals(1, segments.getChildren().size(), "segment buttons replaced on reload");
			assertEquals(2, ((Pane) segments.getChildren().get(0)).getChildren().size());
		} finally {
			for (int i = 0; i < others.length; i++) {
				others[i].setFxState(on[i]);
			}
			TestSupport.onFx(() -> registry.removeFx(fx));
		}
	}

	/**
	 * Takes the first button, in lookup order, whose text matches exactly. orElseThrow fails the
	 * test when there is none.
	 */
	private static Button button(Node root, String text) {
		return (Button) root.lookupAll(".button").stream()
				.filter(b -> text.equals(((Button) b).getText())).findFirst().orElseThrow();
	}
}
