/*
 * Starts VisualCPU's own main, waits for its control panel frame and its Processing sketch, then
 * clicks Swing controls on the event dispatch thread and checks the effects on the core's state,
 * its cycle count and the lit-pixel counts of grabbed sketch frames. The GUI is reached through
 * the Start button's first action listener, and the controller and core are reached through that
 * GUI. The other two tests build a VisualCPUGUI directly from given settings and a core, or from
 * nothing, and drive an AnimationPanel without any window. Helpers search component trees depth
 * first, run jobs on the event thread and rethrow their exceptions, and poll for a value for up to
 * 30 s.
 */
package com.talvito.gbumps.fx.visualcpu;

import static com.talvito.gbumps.TestSupport.lit;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.talvito.gbumps.TestSupport;
import com.talvito.gbumps.fx.visualcpu.animation.AnimationControl;
import com.talvito.gbumps.fx.visualcpu.core.DiscoProgram;
import com.talvito.gbumps.fx.visualcpu.core.StarfieldProgram;
import com.talvito.gbumps.fx.visualcpu.core.core6502.J6502Base;
import com.talvito.gbumps.fx.visualcpu.core.core6502.J6502Netlist;
import com.talvito.gbumps.fx.visualcpu.core.core6502.J6502Normal;
import com.talvito.gbumps.fx.visualcpu.core.core6502.SimulationSettings;
import com.talvito.gbumps.fx.visualcpu.ui.AnimationPanel;
import com.talvito.gbumps.fx.visualcpu.ui.VisualCPUGUI;
import com.talvito.gbumps.fx.visualcpu.ui.VisualCPUPApplet;

import processing.core.PApplet;

/** VisualCPU's own main: the Swing control panel drives the core and the 320x240 chip sketch. */
class VisualCpuProgramTest {

	@Test
	void controlPanelDrivesTheSimulationAndTheSketch() throws Exception {
		TestSupport.assumeP3D();
		VisualCPU.main(new String[0]);
		// The panel is picked by its exact title among visible frames; waitFor gives null if none
		// shows up within 30 s.
		Frame panel = waitFor(() -> Arrays.stream(Frame.getFrames())
				.filter(f -> f.isVisible() && "Visual CPU control panel".equals(f.getTitle())).findFirst().orElse(null));
		PApplet sketch = waitFor(VisualCPUPApplet::getApplet);
		try {
			int shown = lit(TestSupport.grabFrame(sketch));
			assertEquals(320 * 240, sketch.pixels.length);
			assertTrue(shown > 1000, "chip drawn: " + shown);

			// The Start button's first listener is the VisualCPUGUI itself, which is the test's
			// only handle on the controller and the core.
			VisualCPUGUI gui = edt(() -> (VisualCPUGUI) button(panel, "Start").getActionListeners()[0]);
			VisCpuFx fx = gui.getController();
			J6502Base core = gui.getCpu();

			// fastest slider position: a half-step every frame
			edt(() -> { JSlider s = find(panel, JSlider.class, j -> j.getMinimum() == 1); s.setValue(s.getMaximum()); });
			assertEquals(1, fx.settings.getSpeed());
			edt(() -> button(panel, "Start").doClick());
			assertEquals(J6502Base.SimulationState.RUNNING, core.getSimulationState());
			int cycle = core.getCycle();
			// Two frames are grabbed so the running core has had time to advance at least one
			// cycle.
			TestSupport.grabFrame(sketch);
			TestSupport.grabFrame(sketch);
			assertTrue(core.getCycle() > cycle);
			edt(() -> button(panel, "Stop").doClick());
			// One frame after Stop lets any step already under way finish before the baseline is
			// read; two more frames must then leave the cycle count unchanged.
			TestSupport.grabFrame(sketch);
			cycle = core.getCycle();
			TestSupport.grabFrame(sketch);
			TestSupport.grabFrame(sketch);
			assertEquals(cycle, core.getCycle());

			edt(() -> button(panel, "Show sensitivity").doClick());
			assertTrue(fx.settings.isSensitivity());

			// hiding the six layers in the layers table leaves only the activity overlays
			edt(() -> button(panel, "Play overview").doClick());
			// The layers table is the one whose first cell reads "Metal"; setLayers writes the
			// visibility flag into column 1 of its first six rows.
			JTable layers = edt(() -> find(panel, JTable.class, t -> "Metal".equals(t.getValueAt(0, 0))));
			edt(() -> setLayers(layers, false));
			// The first frame after a change is thrown away so the counted frame shows the new
			// settings. For example, 1200 lit pixels hidden against 3000 visible passes, since
			// 1200 < 1500.
			TestSupport.grabFrame(sketch);
			int hidden = lit(TestSupport.grabFrame(sketch));
			edt(() -> setLayers(layers, true));
			TestSupport.grabFrame(sketch);
			int visible = lit(TestSupport.grabFrame(sketch));
			assertTrue(hidden < visible / 2, "layers hidden: " + hidden + " of " + visible);

			// without features and animated alpha: the check boxes and the alpha slider decide
			edt(() -> button(panel, "Feats").doClick());
			edt(() -> button(panel, "Alpha").doClick());
			edt(() -> button(panel, "Show transistor bounding boxes").doClick());
			int plain = lit(TestSupport.grabFrame(sketch));
			// With features and animated alpha off, more than half of the first frame's lit pixels
			// must still be drawn.
			assertTrue(plain > shown / 2, "segments at the slider's alpha: " + plain + " of " + shown);
			// with Camera and Offsets off too no animation frame is read: default colours, 2D view
			edt(() -> button(panel, "Camera").doClick());
			edt(() -> button(panel, "Offsets").doClick());
			TestSupport.grabFrame(sketch);
			assertTrue(lit(TestSupport.grabFrame(sketch)) > 1000, "chip drawn with all four off");
			edt(() -> button(panel, "Camera").doClick());
			edt(() -> button(panel, "Offsets").doClick());
			edt(() -> button(panel, "Feats").doClick());
			edt(() -> button(panel, "Alpha").doClick());

			// The predicate accepts any combo box, so the first JComboBox in depth-first order is
			// the program chooser.
			edt(() -> find(panel, JComboBox.class, c -> true).setSelectedItem("2D Starfield"));
			assertTrue(core.getMemory().getProgram() instanceof StarfieldProgram);
			// A cycle count of 0 shows that choosing a program restarts the chip.
			assertEquals(0, core.getCycle(), "chip restarted on the new program");

			edt(() -> button(panel, "Play flyover").doClick());
			assertEquals("flyover", fx.control.getCurrentSegmentName());
			TestSupport.grabFrame(sketch);
		} finally {
			// Stops the sketch's draw loop and hides the panel even when an assertion above fails.
			sketch.noLoop();
			SwingUtilities.invokeAndWait(() -> panel.setVisible(false));
		}
	}

	@Test
	void controlPanelAlsoBuildsFromSettingsAndCoreOrFromNothing() throws Exception {
		// The core is built by hand with the Disco program for the two-argument constructor; the
		// no-argument GUI makes its own core, which is reached through its controller.
		J6502Base core = new J6502Normal(new J6502Netlist());
		core.getMemory().loadProgram(new DiscoProgram());
		try {
			VisualCPUGUI own = edt(() -> new VisualCPUGUI());
			VisualCPUGUI given = edt(() -> new VisualCPUGUI(new SimulationSettings(), core));
			// actionPerformed is called on the test thread with the command "start", not through a
			// button.
			given.actionPerformed(new ActionEvent(this, 0, "start"));
			own.actionPerformed(new ActionEvent(this, 0, "start"));
			assertEquals(J6502Base.SimulationState.RUNNING, core.getSimulationState());
			assertEquals(J6502Base.SimulationState.RUNNING, own.getController().getCore().getSimulationState());
		} finally {
			// Disposes every frame in the JVM, not only the two created here.
			edt(() -> Arrays.stream(Frame.getFrames()).forEach(Frame::dispose));
		}
	}

	@Test
	void segmentButtonPlaysTheSegmentOfItsWholeName() {
		AnimationControl control = new AnimationControl();
		// The button command carries the whole segment name, so "Play flyover2" must select this
		// renamed segment and not stop at a shorter name that is its prefix.
		control.getSegments().get(0).setName("flyover2");
		AnimationPanel panel = new AnimationPanel();
		panel.setControl(control);
		// The control must be set before the segment buttons are built from it.
		panel.populateSegmentsPanel();
		panel.actionPerformed(new ActionEvent(this, 0, "Play flyover2"));
		assertEquals("flyover2", control.getCurrentSegmentName());
	}

	private static void setLayers(JTable table, boolean visible) {
		for (int row = 0; row < 6; row++) {
			table.setValueAt(visible, row, 1);
		}
	}

	/**
	 * Check boxes and toggle buttons match too, since they are AbstractButtons; the first one with
	 * exactly this text wins.
	 */
	private static AbstractButton button(Container root, String text) {
		return find(root, AbstractButton.class, b -> text.equals(b.getText()));
	}

	/**
	 * Pre-order depth-first search: a component is tested before its children, the first match is
	 * returned, and null comes back when nothing matches.
	 */
	private static <T> T find(Container root, Class<T> type, Predicate<T> match) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && match.test(type.cast(c))) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T found = find((Container) c, type, match);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Runs the job on the event dispatch thread and waits for it. Any Exception thrown inside,
	 * checked or runtime, is carried out and rethrown on the calling thread instead of being
	 * wrapped by invokeAndWait.
	 */
	private static <T> T edt(Callable<T> job) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(job.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null) {
			throw error.get();
		}
		return result.get();
	}

	/**
	 * Adapts a Runnable to the Callable form and returns null.
	 */
	private static void edt(Runnable job) throws Exception {
		edt(() -> {
			job.run();
			return null;
		});
	}

	/**
	 * Probes every 100 ms until it gets a non-null value or 30 s have passed, and returns the last
	 * result, which is null on timeout.
	 */
	private static <T> T waitFor(Callable<T> probe) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		T value;
		while ((value = probe.call()) == null && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		return value;
	}
}
