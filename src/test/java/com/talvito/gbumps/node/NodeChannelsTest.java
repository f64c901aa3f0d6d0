/*
 * Creates each node type through NodeRegistry's factory, adds it on the JavaFX thread, drives it
 * through its custom editor's controls (looked up by fx:id) or through its named parameters, and
 * reads its outputs back through probe parameters attached to channels named after the node and
 * its output. Values arrive asynchronously, so checks poll with await instead of asserting at
 * once. The main UI is started once for the class. After each test the probes are detached and the
 * last node added is deleted from the registry. attach and await are public and static so other
 * node tests can reuse them.
 */
package com.talvito.gbumps.node;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.talvito.gbumps.TestSupport;
import com.talvito.gbumps.messaging.MessagingManager;
import com.talvito.gbumps.node.polygen.GbPolygen;
import com.talvito.gbumps.node.randomgen.GbRandomgen;
import com.talvito.gbumps.node.randomizer.GbRandomizer;
import com.talvito.gbumps.node.randomset.GbRandomset;
import com.talvito.gbumps.node.script.GbScriptNode;
import com.talvito.gbumps.node.selector.GbSelector;
import com.talvito.gbumps.parameters.GbParameter;

import javafx.application.Platform;
import javafx.scene.Parent;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.image.PixelReader;

/**
 * Each node type added through NodeRegistry as NodeAddUIController adds it, driven through its
 * custom editor, and read back by a parameter attached to its channel through the embedded Redis.
 */
public class NodeChannelsTest {

	/**
	 * Probes attached during the current test; cleanUp detaches all of them.
	 */
	private final List<GbParameter> probes = new ArrayList<>();
	/**
	 * Only the most recently added node is kept here, so a test that adds two leaves the first one
	 * in the registry.
	 */
	private GbNode node;

	@BeforeAll
	static void start() throws Exception {
		TestSupport.startMainUI();
	}

	@AfterEach
	void cleanUp() throws Exception {
		for (GbParameter probe : probes) {
			probe.detachChannel();
		}
		if (node != null) {
			// The field is copied into a final local so the lambda can capture it.
			GbNode added = node;
			TestSupport.onFx(() -> NodeRegistry.getRegistry().deleteNode(added));
		}
	}

	/** Polls until the condition holds, for at most 10 s. */
	public static void await(BooleanSupplier condition, String what) throws Exception {
		TestSupport.waitFor(what, condition, 10000);
	}

	/** A parameter attached to a channel the way GbChannelSelectorController attaches it. */
	public static GbParameter attach(List<GbParameter> probes, String channel, int type) throws Exception {
		GbParameter probe = new GbParameter("probe", type);
		// Both values start at -1 as a "nothing received" mark. The await returns once the channel
		// delivers anything else, so a channel that only ever sent -1 would look silent. Type
		// FLOAT reads the float value, and any other type reads the int value.
		probe.setValue(-1);
		probe.setFloatValue(-1);
		probe.attachChannel(channel);
		probes.add(probe);
		await(() -> (type == GbParameter.GbParameterType.FLOAT ? probe.getFloatValue() : probe.getValue()) != -1,
				"a message on " + channel);
		return probe;
	}

	private GbParameter probe(String channel, int type) throws Exception {
		return attach(probes, channel, type);
	}

	private <T extends GbNode> T add(String type, String name) throws Exception {
		// The node is created on the test thread; only adding it to the registry runs on the
		// JavaFX thread.
		GbNode created = NodeRegistry.getRegistry().getFactory(type).createNode(name);
		TestSupport.onFx(() -> NodeRegistry.getRegistry().addNode(created));
		node = created;
		@SuppressWarnings("unchecked")
		T typed = (T) created;
		return typed;
	}

	/** The node's custom editor as the node editor window gets it. */
	private static Parent editor(GbNode node) throws Exception {
		// getCustomUI is called on the JavaFX thread, and its result is cast to Parent.
		return (Parent) TestSupport.onFx(node::getCustomUI);
	}

	private static void click(Parent root, String id) throws Exception {
		// The control with this fx:id must exist and be a Button, otherwise the cast or the call
		// fails.
		TestSupport.onFx(() -> ((Button) root.lookup("#" + id)).fire());
	}

	private static void type(Parent root, String id, String text) throws Exception {
		TestSupport.onFx(() -> ((TextInputControl) root.lookup("#" + id)).setText(text));
	}

	private static List<RadioButton> outputButtons(Parent root) throws Exception {
		return TestSupport.onFx(() -> {
			List<RadioButton> buttons = new ArrayList<>();
			// Only radio buttons labelled "out_…" count, kept in lookupAll's order; the tests
			// index this list by output number.
			for (javafx.scene.Node n : root.lookupAll(".radio-button")) {
				if (((RadioButton) n).getText().startsWith("out_")) {
					buttons.add((RadioButton) n);
				}
			}
			return buttons;
		});
	}

	private static void set(GbNode node, String param, int value) {
		node.findParameterByName(param).setValue(value);
	}

	@Test
	void sinSwingsAroundOffset() throws Exception {
		GbNode sin = add("SinNode", "t4sin");
		set(sin, "period", 1);
		GbParameter p = probe("t4sin_sin", 4);
		// The range starts reversed (min 100, max -100) so the first reading replaces both ends.
		float[] range = { 100, -100 };
		await(() -> {
			range[0] = Math.min(range[0], p.getFloatValue());
			range[1] = Math.max(range[1], p.getFloatValue());
			// Waits until the output has gone below 3 and above 17, then the assertion requires
			// every reading to lie within 0..20, with 0.01 of slack.
			return range[0] < 3 && range[1] > 17;
		}, "a full swing");
		assertTrue(range[0] >= -0.01f && range[1] <= 20.01f, range[0] + ".." + range[1]);
	}

	@Test
	void mathOpsAndDivisionByZero() throws Exception {
		GbNode math = add("MathNode", "t4math");
		math.findParameterByName("par1").setFloatValue(6);
		math.findParameterByName("par2").setFloatValue(3);
		GbParameter p = probe("t4math_out", 4);
		// With par1 6 and par2 3, types 0 to 3 must give 6+3=9, 6-3=3, 6*3=18 and 6/3=2.
		float[] expected = { 9, 3, 18, 2 };
		for (int op = 0; op < 4; op++) {
			set(math, "type", op);
			float want = expected[op];
			await(() -> p.getFloatValue() == want, "op " + op + " = " + want);
		}
		math.findParameterByName("par2").setFloatValue(0);
		// The type is still 3, the division, so a zero divisor must publish 0.
		await(() -> p.getFloatValue() == 0, "div by 0 sends 0");
	}

	@Test
	void scriptValidatesThenRunsOnItsChannel() throws Exception {
		GbScriptNode script = add("ScriptNode", "t4script");
		Parent ui = editor(script);
		Label status = (Label) ui.lookup("#validationStatus");

		// A script with a syntax error must leave the node unvalidated and show a status
		// containing "incorrect".
		type(ui, "scriptArea", "var x = ;");
		click(ui, "btnValidation");
		assertTrue(status.getText().contains("incorrect"), status.getText());
		assertFalse(script.isValidated());

		// Per the asserted results, the sample script adds its two inputs: 2 + 3.5 = 5.5. Changing
		// input2 to 1 must then give 3, which shows the script is evaluated again.
		click(ui, "btnSample");
		script.findParameterByName("input1").setFloatValue(2);
		script.findParameterByName("input2").setFloatValue(3.5f);
		click(ui, "btnValidation");
		assertEquals("Script syntax is correct", status.getText());
		assertTrue(script.isValidated());
		GbParameter p = probe("t4script_script", 4);
		await(() -> p.getFloatValue() == 5.5f, "the script's sum");
		script.findParameterByName("input2").setFloatValue(1);
		await(() -> p.getFloatValue() == 3f, "the script running every tick");
	}

	@Test
	void randomizerRoundRobinRandomAndCount() throws Exception {
		GbRandomizer rnd = add("RandomizerN", "t4rnd");
		Parent ui = editor(rnd);
		GbParameter[] outs = { probe("t4rnd_out0", 1), probe("t4rnd_out1", 1), probe("t4rnd_out2", 1) };

		// In automatic mode the manual randomize button is disabled.
		TestSupport.onFx(() -> ((RadioButton) ui.lookup("#automaticRBtn")).fire());
		assertTrue(ui.lookup("#randomizeBtn").isDisabled());
		set(rnd, "rrobin", 1);
		// For each beat, the node resets "beat" to 0 once it has consumed it, and only then is the
		// output checked. The sequence 0, 1, 2, 0 shows round robin wrapping after the third
		// output.
		for (int want : new int[] { 0, 1, 2, 0 }) {
			set(rnd, "beat", 1);
			await(() -> rnd.findParameterByName("beat").getValue() == 0, "the beat consumed");
			await(() -> onlyOn(outs) == want, "round robin at " + want);
		}
		set(rnd, "rrobin", 0);
		for (int i = 0; i < 3; i++) {
			set(rnd, "beat", 1);
			await(() -> rnd.findParameterByName("beat").getValue() == 0, "the beat consumed");
			// In random mode exactly one output is on, and it is the one getCurrentOutput reports.
			await(() -> onlyOn(outs) == rnd.getCurrentOutput(), "one random output on");
		}

		TestSupport.onFx(() -> ((RadioButton) ui.lookup("#manualRBtn")).fire());
		click(ui, "randomizeBtn");
		List<RadioButton> shown = outputButtons(ui);
		assertTrue(shown.get(rnd.getCurrentOutput()).isSelected());
		assertEquals(1, shown.stream().filter(RadioButton::isSelected).count());

		// Lowering the count to 2 must remove channel out2 and keep out1.
		type(ui, "outputsNumberField", "2");
		click(ui, "setBtn");
		assertEquals(2, outputButtons(ui).size());
		MessagingManager m = MessagingManager.getManager();
		assertTrue(m.hasChannel("t4rnd_out1") && !m.hasChannel("t4rnd_out2"));
		for (String count : new String[] { "0", "-1" }) { // not acted on: the two outputs stay
			type(ui, "outputsNumberField", count);
			click(ui, "setBtn");
			assertEquals(2, outputButtons(ui).size());
		}
		assertTrue(m.hasChannel("t4rnd_out1"));
	}

	/** The index of the one output whose value is 1, or -1 unless exactly one is. */
	private static int onlyOn(GbParameter[] outs) {
		// For example, values {0, 1, 0} give 1, while {1, 1, 0} give -1 at the second 1.
		int on = -1;
		for (int i = 0; i < outs.length; i++) {
			if (outs[i].getValue() == 1) {
				if (on >= 0) return -1;
				on = i;
			}
		}
		return on;
	}

	@Test
	void selectorKeepsOneOutputOn() throws Exception {
		GbNode sel = add("SelectorN", "t4sel");
		Parent ui = editor(sel);
		GbParameter[] outs = { probe("t4sel_out0", 1), probe("t4sel_out1", 1), probe("t4sel_out2", 1) };
		List<RadioButton> buttons = outputButtons(ui);
		TestSupport.onFx(() -> buttons.get(1).fire());
		// Firing the second button must leave out1 as the only output on; firing the third then
		// moves that to out2.
		await(() -> onlyOn(outs) == 1, "out1 alone on");
		TestSupport.onFx(() -> buttons.get(2).fire());
		await(() -> onlyOn(outs) == 2, "out2 alone on");

		type(ui, "outputsNumberField", "4");
		click(ui, "setBtn");
		assertEquals(4, outputButtons(ui).size());
		assertTrue(MessagingManager.getManager().hasChannel("t4sel_out3"));
	}

	@Test
	void twelveOutputsPublishEachOnItsOwnChannel() throws Exception {
		GbNode sel = add("SelectorN", "t10sel");
		Parent ui = editor(sel);
		type(ui, "outputsNumberField", "12");
		click(ui, "setBtn");
		List<RadioButton> buttons = outputButtons(ui);
		// Output 1 is selected before the probes attach, and each probe still waits for a message,
		// so all twelve channels must publish.
		TestSupport.onFx(() -> buttons.get(1).fire());
		GbParameter[] outs = new GbParameter[12];
		for (int i = 0; i < 12; i++) {
			outs[i] = probe("t10sel_out" + i, 1);
		}
		await(() -> onlyOn(outs) == 1, "out1 alone on");
	}

	@Test
	void selectorKeepsProducingWhenItsCountChangesWhileItRuns() throws Exception {
		GbSelector sel = add("SelectorN", "t10count");
		// 200 count changes alternating between 60 and 3, 1 ms apart, hit the node while it runs;
		// i = 199 is odd, so the count ends at 3 and out2 exists.
		for (int i = 0; i < 200; i++) {
			sel.setOutputsCount(i % 2 == 0 ? 60 : 3);
			Thread.sleep(1);
		}
		sel.select(2);
		GbParameter out2 = probe("t10count_out2", 1);
		await(() -> out2.getValue() == 1, "out2 on");
	}

	@Test
	void multiSelectorTogglesEachOutput() throws Exception {
		GbNode multi = add("MultiSelector", "t4multi");
		Parent ui = editor(multi);
		GbParameter[] outs = { probe("t4multi_out0", 1), probe("t4multi_out1", 1), probe("t4multi_out2", 1) };
		List<RadioButton> buttons = outputButtons(ui);
		// Both buttons fire in one JavaFX job; each toggles its own output, and firing the first
		// one again turns only out0 off.
		TestSupport.onFx(() -> {
			buttons.get(0).fire();
			buttons.get(2).fire();
		});
		await(() -> outs[0].getValue() == 1 && outs[1].getValue() == 0 && outs[2].getValue() == 1, "out0 and out2 on");
		TestSupport.onFx(() -> buttons.get(0).fire());
		await(() -> outs[0].getValue() == 0 && outs[2].getValue() == 1, "out0 off again");
	}

	@Test
	void randomgenCountsOnBeatsAndPicksUpToMax() throws Exception {
		GbRandomgen gen = add("RandomNumberGen", "t4gen");
		Parent ui = editor(gen);
		GbParameter p = probe("t4gen_rnd", 3);
		set(gen, "max", 3);
		set(gen, "rrobin", 1);
		TestSupport.onFx(() -> ((RadioButton) ui.lookup("#automaticRBtn")).fire());
		// The expected sequence with max 3 shows the count wrapping from 3 back to 1, while the
		// random picks below also include 0.
		for (int want : new int[] { 2, 3, 1, 2 }) {
			set(gen, "beat", 1);
			await(() -> gen.findParameterByName("beat").getValue() == 0, "the beat consumed");
			await(() -> p.getValue() == want, "count at " + want);
		}
		TestSupport.onFx(() -> ((RadioButton) ui.lookup("#manualRBtn")).fire());
		set(gen, "rrobin", 0);
		Set<Integer> seen = new HashSet<>();
		// With four values, the chance that 100 uniform picks miss one is about 4·0.75^100 ≈
		// 1.3e-12.
		for (int i = 0; i < 100; i++) {
			click(ui, "randomizeBtn");
			seen.add(gen.getCurrentOutput());
		}
		assertEquals(Set.of(0, 1, 2, 3), seen);
	}

	@Test
	void randomsetPicksFromItsSet() throws Exception {
		GbRandomset set = add("RandomSet", "t4set");
		Parent ui = editor(set);
		type(ui, "setField", "4,8,15");
		click(ui, "setBtn");
		TestSupport.onFx(() -> ((RadioButton) ui.lookup("#automaticRBtn")).fire());
		// The node name plus "_rndset" forms the channel, and the probe reads it as type 0.
		GbParameter p = probe("t4set_rndset", 0);
		set(set, "beat", 1);
		await(() -> set.findParameterByName("beat").getValue() == 0, "the beat consumed");
		await(() -> Set.of(4, 8, 15).contains(p.getValue()), "a pick from the set");

		TestSupport.onFx(() -> ((RadioButton) ui.lookup("#manualRBtn")).fire());
		Set<Integer> seen = new HashSet<>();
		for (int i = 0; i < 100; i++) {
			click(ui, "randomizeBtn");
			seen.add(set.getCurrentOutput());
		}
		assertEquals(Set.of(4, 8, 15), seen);
	}

	@Test
	void randomsetRunsWithNoSetAndReadsSpacedValues() throws Exception {
		GbRandomset set = add("RandomSet", "t16set");
		Parent ui = editor(set);
		// With nothing typed, setBtn leaves the node with no set, yet a beat must still be
		// consumed.
		click(ui, "setBtn"); // nothing typed
		TestSupport.onFx(() -> ((RadioButton) ui.lookup("#automaticRBtn")).fire());
		set(set, "beat", 1);
		await(() -> set.findParameterByName("beat").getValue() == 0, "the beat consumed with no set");
		type(ui, "setField", "4, 8, 15");
		click(ui, "setBtn");
		// "4 8" fails to parse, and the string set from the spaced field is kept.
		assertThrows(NumberFormatException.class, () -> set.setRandomString("4 8"));
		assertEquals("4, 8, 15", set.getRandomString()); // only a set that parsed is kept
		GbParameter p = probe("t16set_rndset", 0);
		set(set, "beat", 1);
		await(() -> Set.of(4, 8, 15).contains(p.getValue()), "a pick from the spaced set");
	}

	@Test
	void fieldUpdaterBindsOnceAndChangesTheFieldOnTheFxThread() throws Exception {
		GbParameter p = new GbParameter("upd");
		TextField field = TestSupport.onFx(() -> new TextField());
		List<Boolean> onFx = new CopyOnWriteArrayList<>();
		field.disableProperty().addListener((o, was, is) -> onFx.add(Platform.isFxApplicationThread()));
		// The updater runs on its own thread; the 500 ms pause gives it time to start before the
		// channel flag changes.
		new Thread(new GbParameterFieldUpdater(field, p)).start();
		Thread.sleep(500);
		p.setChannel(true);
		await(field::isDisabled, "the field disabled while a channel feeds the parameter");
		TestSupport.onFx(() -> p.setValue(7));
		TestSupport.onFx(() -> field.setVisible(false));
		// After the channel flag is set, the field is disabled and no longer follows the
		// parameter, so the value 7 never reaches it. The disable listener must have fired exactly
		// once, on the JavaFX thread.
		assertEquals("0", field.getText()); // unbound
		assertEquals(List.of(true), onFx);
	}

	@Test
	void polygenInterpolatesAndLoops() throws Exception {
		GbPolygen poly = add("Polygen", "t4poly");
		Parent ui = editor(poly);
		GbParameter p = probe("t4poly_poly", 0);
		assertEquals(0, p.getValue());

		// The points are time,value pairs 0→10, 1000→30, 2000→-10. Linear interpolation gives
		// 10+20·250/1000=15 at 250 and 30−40·500/1000=10 at 1500; the last point holds at 2000,
		// and the value is 0 after it.
		type(ui, "polyField", "0,10;1000,30;2000,-10");
		click(ui, "resetBtn");
		assertEquals(15, poly.getValueForTime(250));
		assertEquals(10, poly.getValueForTime(1500));
		assertEquals(-10, poly.getValueForTime(2000));
		assertEquals(0, poly.getValueForTime(2001));
		Canvas preview = (Canvas) ui.lookup("#preview");
		assertTrue(TestSupport.onFx(() -> {
			PixelReader pixels = preview.snapshot(null, null).getPixelReader();
			int drawn = 0;
			for (int x = 0; x < 400; x++) {
				for (int y = 0; y < 200; y++) {
					// The bottom-right pixel of the 400×200 canvas is taken as the background, and
					// any differing pixel counts as drawn.
					if (!pixels.getColor(x, y).equals(pixels.getColor(399, 199))) drawn++;
				}
			}
			return drawn > 1000;
		}), "the preview draws the curve");

		type(ui, "polyField", "0,0;200,100");
		set(poly, "looptype", 1);
		click(ui, "resetBtn");
		Thread.sleep(300);
		await(() -> p.getValue() == 100, "the last value repeated");
		set(poly, "looptype", 2);
		click(ui, "resetBtn");
		Thread.sleep(300);
		await(() -> p.getValue() == 0, "zero past the end");
		set(poly, "looptype", 0);
		click(ui, "resetBtn");
		Thread.sleep(250);
		Set<Integer> seen = new HashSet<>();
		long end = System.currentTimeMillis() + 500;
		while (System.currentTimeMillis() < end) {
			seen.add(p.getValue());
			Thread.sleep(10);
		}
		assertTrue(seen.size() > 5 && seen.stream().allMatch(v -> v >= 0 && v <= 100), seen.toString());
	}
}
