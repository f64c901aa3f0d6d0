/*
 * Checks the visual CPU parts against the small files in the runtime folder. These are a netlist
 * of 20 nodes and 2 transistors, a core that half-steps through it, the two-segment animation
 * timeline, single AnimationSegment keyframe handling, RenderUtils.triangulate2D, and the pace at
 * which VisCpuFx.updateFrame steps the core. Each test builds its own objects, except that
 * VisCpuFx and AnimationControl read the same runtime files.
 */
package com.talvito.gbumps.fx.visualcpu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import com.talvito.gbumps.fx.visualcpu.animation.AnimationControl;
import com.talvito.gbumps.fx.visualcpu.animation.AnimationFrame;
import com.talvito.gbumps.fx.visualcpu.animation.AnimationIndex;
import com.talvito.gbumps.fx.visualcpu.animation.AnimationSegment;
import com.talvito.gbumps.fx.visualcpu.animation.Features;
import com.talvito.gbumps.fx.visualcpu.core.core6502.J6502Base;
import com.talvito.gbumps.fx.visualcpu.core.core6502.J6502Netlist;
import com.talvito.gbumps.fx.visualcpu.core.core6502.J6502Normal;
import com.talvito.gbumps.fx.visualcpu.render.RenderUtils;
import com.talvito.gbumps.fx.visualcpu.render.Triangle2D;

/** The netlist, the switch-level core and the animation timeline, on the runtime folder's files. */
class VisualCpuCoreTest {

	@Test
	void netlistLoadsAndHalfStepsClockTheBusRead() {
		J6502Netlist net = new J6502Netlist();
		assertEquals(20, net.nodes.size());
		assertEquals(2, net.transistors.size());
		// Transistor names are keyed with their quotes, as in "'t1'". The gate list of clk0 must
		// hold that same transistor object.
		assertSame(net.transistorMap.get("'t1'"), net.nodes.get(J6502Netlist.clk0).gates.get(0));
		assertEquals(J6502Netlist.vss, net.transistorMap.get("'t2'").c2);

		J6502Normal core = new J6502Normal(net);
		core.getMemory().mWrite(1, 0x5A);
		core.initChip();
		assertEquals(0, core.getCycle());
		for (int i = 0; i < 4; i++) {
			// Each half-step must flip clk0 and advance the cycle count by one, so four half-steps
			// end at cycle 4.
			boolean clkBefore = core.readBit("clk0");
			core.halfStep();
			assertNotEquals(clkBefore, core.readBit("clk0"));
			// ab0 = NOT clk0, ab1 = NOT ab0: address 1 after the fall (read), 2 after the rise
			assertEquals(clkBefore ? 1 : 2, core.readAddressBus());
			assertEquals(0x5A, core.readDataBus(), "rw is pulled up: the byte at ab is read");
			assertTrue(net.deltaState.get(J6502Netlist.clk0) && net.deltaState.get(J6502Netlist.ab0) && net.deltaState.get(J6502Netlist.ab1));
			assertFalse(net.deltaState.get(J6502Netlist.rw));
		}
		assertEquals(4, core.getCycle());

		// with rw low the rising edge writes the data bus to the address instead
		core.setLow("rw");
		// After four flips clk0 is low again, so this half-step is a rise to address 2, and the
		// 0x5A still on the data bus is written there.
		core.halfStep();
		assertTrue(core.readBit("clk0"));
		assertEquals(0x5A, core.getMemory().mRead(2));
	}

	@Test
	void timelineInterpolatesTracksAndSelectsSegments() {
		AnimationControl control = new AnimationControl();
		assertEquals(2, control.getSegmentsCount());
		assertEquals("overview", control.getCurrentSegmentName());
		// Segment 1, flyover, is 300 frames long. The values checked below rise linearly over
		// those frames.
		assertEquals(300, control.getSegments().get(1).getLength());

		control.playSegment(1);
		assertEquals("flyover", control.getCurrentSegmentName());
		// increaseFrame returns false while the time stays inside the current segment.
		assertFalse(control.increaseFrame(5000));
		// the first frame later than 5000 ms is 151 (5033 ms)
		assertEquals(151, control.getCurrentSegmentFrame());
		AnimationFrame[] fr = control.getCurrentFrames();
		assertEquals(1003.33f, fr[AnimationIndex.CAMERA_FRAME].getCamera().camX, 0.01f);
		assertEquals(799.33f, fr[AnimationIndex.CAMERA_FRAME].getCamera().camZ, 0.01f);
		// Layer alpha goes from 160 to 255 over the 300 frames, so frame 151 gives 160 + 95 × 151
		// / 300 ≈ 207.82.
		assertEquals(160 + 95 * 151 / 300f, fr[AnimationIndex.ALPHA_FRAME].getAlpha().layerAlphas[0], 0.01f);
		assertTrue(fr[AnimationIndex.FEATURE_FRAME].getFeatures().features[Features.SHOW_FLEET]);
		assertEquals(1 + 2 * 151 / 300f, fr[AnimationIndex.FEATURE_FRAME].getFeatures().bboxHeight, 0.001f);
		// the speed track keeps its slot when the segment has no colour track
		assertEquals(14, fr[AnimationIndex.SPEED_FRAME].getSpeed());
		assertNull(fr[AnimationIndex.COLOR_FRAME]);

		// past the end the next segment starts, wrapping to the first
		assertTrue(control.increaseFrame(10000));
		assertEquals("overview", control.getCurrentSegmentName());
		assertEquals(0, control.getCurrentSegmentFrame());
	}

	@Test
	void loopedSegmentRewindsAndTellsTheCallerToRestartItsClock() {
		AnimationControl control = new AnimationControl();
		control.setLoopSegment(true);
		control.increaseFrame(100);
		int frame = control.getCurrentSegmentFrame();
		assertTrue(frame > 0);
		// With looping on, running past the end rewinds to the same segment and returns true. The
		// same 100 ms afterwards must give the same frame, so frames count from the new start.
		assertTrue(control.increaseFrame(10000));
		assertEquals("overview", control.getCurrentSegmentName());
		assertEquals(0, control.getCurrentSegmentFrame());
		control.increaseFrame(100);
		assertEquals(frame, control.getCurrentSegmentFrame());
	}

	@Test
	void segmentFramesClampAndRecalculateFromScratch() {
		AnimationSegment seg = new AnimationSegment("s");
		seg.addKeyFrame(new AnimationFrame(0));
		seg.calculateSegment();
		// One camera keyframe cannot be interpolated, so the segment has no current frame.
		assertNull(seg.getCurrentFrame(), "a single camera keyframe gives no frame");
		seg.addKeyFrame(new AnimationFrame(10));
		seg.addKeyFrame(alpha(0));
		seg.addKeyFrame(alpha(10));
		seg.calculateSegment();
		// Keyframes added after calculateSegment count only once it runs again. The second run
		// must rebuild from all of them, 0, 10 and 20, without doubling any.
		seg.addKeyFrame(new AnimationFrame(20));
		seg.addKeyFrame(alpha(20));
		seg.calculateSegment();
		seg.increaseFrame(15);
		assertEquals(15, seg.getCurrentFrames()[AnimationIndex.ALPHA_FRAME].getFrame());
		// Going past the keyframe range leaves the camera track at frame 19, not 20.
		seg.increaseFrame(20);
		assertEquals(19, seg.getCurrentFrames()[AnimationIndex.CAMERA_FRAME].getFrame());
	}

	private static AnimationFrame alpha(int at) {
		AnimationFrame frame = new AnimationFrame(at);
		frame.setFrameType(AnimationFrame.FRAMETYPE_ALPHA);
		return frame;
	}

	@Test
	void triangleTriangulatesToItself() {
		// The preemptive timeout turns a triangulation that never returns into a failure. The
		// input is the flat x,y pairs (0,0), (10,0) and (0,10).
		ArrayList<Triangle2D> tris = assertTimeoutPreemptively(Duration.ofSeconds(5),
				() -> RenderUtils.triangulate2D(new int[] { 0, 0, 10, 0, 0, 10 }));
		assertEquals(1, tris.size());
		// The third vertex keeps y 10, so the single triangle comes back with its vertices in the
		// input order.
		assertEquals(10, tris.get(0).vertices[2].y);
	}

	@Test
	void updateFrameStepsAtTheSettingsOrAnimationPaceAndParametersAct() {
		VisCpuFx fx = new VisCpuFx("cpuPace");
		J6502Base core = fx.getCore();
		assertEquals(J6502Base.SimulationState.STOPPED, core.getSimulationState());
		assertEquals(0, stepsIn(fx, 6), "stopped");

		fx.findParameterByName("simrun").setValue(1);
		assertEquals(J6502Base.SimulationState.RUNNING, core.getSimulationState());
		fx.settings.setSpeed(3);
		// At settings speed 3 the core steps once every 3 frames, so 6 frames give 2 cycles.
		assertEquals(2, stepsIn(fx, 6));
		// The speed parameter 20 must map to settings speed 1, one step per frame, so 6 frames
		// give 6 cycles.
		fx.findParameterByName("speed").setValue(20);
		assertEquals(1, fx.settings.getSpeed());
		assertEquals(6, stepsIn(fx, 6));
		fx.findParameterByName("simrun").setValue(0);
		assertEquals(J6502Base.SimulationState.STOPPED, core.getSimulationState());

		// animated speed steps the core even while stopped: flyover starts at speed 20
		fx.settings.setUseSpeed(true);
		fx.control.playSegment(1);
		assertEquals(6, stepsIn(fx, 6));
	}

	/**
	 * Counts how many cycles the core advanced over the given number of updateFrame calls.
	 */
	private static int stepsIn(VisCpuFx fx, int frames) {
		int before = fx.getCore().getCycle();
		for (int i = 0; i < frames; i++) {
			fx.updateFrame();
		}
		return fx.getCore().getCycle() - before;
	}
}
