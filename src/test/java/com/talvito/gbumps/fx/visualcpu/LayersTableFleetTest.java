/*
 * Drives LayersTable through its Swing components without showing them, and checks that CpuFleet
 * cars move at their own speed and reverse at the bounds.
 */
package com.talvito.gbumps.fx.visualcpu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import com.talvito.gbumps.fx.visualcpu.animation.CpuFleet;
import com.talvito.gbumps.fx.visualcpu.animation.Flycar;
import com.talvito.gbumps.fx.visualcpu.core.core6502.J6502Netlist;
import com.talvito.gbumps.fx.visualcpu.core.core6502.SimulationSettings;
import com.talvito.gbumps.fx.visualcpu.ui.LayersTable;

class LayersTableFleetTest {

	@Test
	void layersTableRowsSwitchLayersAndNodesAndSliderSetsAlpha() {
		SimulationSettings settings = new SimulationSettings();
		java.awt.Container pane = new LayersTable(settings).getLayersTable();
		// Component 0 is the scroll pane and component 1 is the slider, in the order
		// getLayersTable adds them.
		JTable table = (JTable) ((JScrollPane) pane.getComponent(0)).getViewport().getView();
		JSlider slider = (JSlider) pane.getComponent(1);

		// Row 3 is the layer with index 3. Row 7 is 6 + 1, which is vss, and row 8 is clk0.
		// setValueAt fires the model event, so tableChanged runs before each assert.
		table.setValueAt(false, 3, 1);
		assertFalse(settings.isVisible(3));
		assertTrue(settings.isVisible(2));
		table.setValueAt(false, 7, 1);
		assertFalse(settings.getNodeVisibility(J6502Netlist.vss));
		assertTrue(settings.getNodeVisibility(J6502Netlist.vcc));
		table.setValueAt(false, 8, 1);
		assertFalse(settings.getNodeVisibility(J6502Netlist.clk0));

		slider.setValue(25);
		assertEquals(0.25f, settings.getAlpha(), 1e-6);
	}

	@Test
	void fleetCarsMoveAtTheirSpeedAndTurnAtTheBounds() throws Exception {
		CpuFleet.randomize(0, 100, 0, 100, 0, 0, 10, 10, 20);
		for (Flycar car : CpuFleet.cars) {
			assertTrue(car.sizeMultiplier >= 1 && car.sizeMultiplier < 4);
		}
		Flycar car = CpuFleet.cars.get(0);
		// The car is placed just inside x 100 with speed +50 and no vertical speed. Over about 100
		// ms between the two updates it should cross the bound by roughly 5, flip sx to -50, and
		// keep y at 50.
		car.x = 99.9f;
		car.y = 50;
		car.sx = 50;
		car.sy = 0;
		CpuFleet.updateFleet();
		Thread.sleep(100);
		CpuFleet.updateFleet();
		assertTrue(car.x > 100, "moved past the bound: " + car.x);
		assertEquals(-50, car.sx, "turned back at the bound");
		assertEquals(50, car.y);
	}
}
