/*
 * Drives the Script Manager window that the main window's Script menu opens, pressing its buttons
 * and GoTo rows and checking the InputFFT timeline clock and the show the script builds.
 * openScriptView starts the main UI, turns scripting on through the menu's first radio item, opens
 * "Script view" and keeps that window's root in view, which press and goTo search. All tests share
 * the started app, the InputFFT node and that window. Two tests build their own TimelineManager,
 * and one of them installs it on InputFFT so the window's buttons drive it.
 */
package com.talvito.gbumps.scripting;

import static com.talvito.gbumps.TestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.talvito.gbumps.TestSupport;
import com.talvito.gbumps.fx.FxRegistry;
import com.talvito.gbumps.fx.imageset.ImagesetFx;
import com.talvito.gbumps.node.NodeRegistry;
import com.talvito.gbumps.node.inputfft.GbInputFFT;
import com.talvito.gbumps.node.inputfft.InputFFT;
import com.talvito.gbumps.ui.MainUI;

import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Labeled;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * The script manager as the main window's Script menu opens it: Reload, Start, Pause, Restart and
 * GoTo against the InputFFT sketch's timeline and clock.
 */
class TimelineManagerUITest {

	static MainUI app;
	static InputFFT inputFFT;
	static Parent view;
	static RadioMenuItem scriptToggle;

	/**
	 * Node instance names in the order the registry must hold them once the script has built its
	 * show; assertShowBuilt compares whole lists, so order and count both matter.
	 */
	static final String[] SHOW_NODES = { "InputFFT", "pixelizeFFT", "pixelizeTotal", "strokeFFT", "strokeTotal",
			"skyPoly", "power1SkyPoly", "novaLFOX", "schemaLFO", "filterRand", "rainbowLfo", "objRotate", "gameLFOY",
			"gameLFOX", "objRand", "gameRand", "logoRand", "mosRotate", "mosRotateX", "frontPoly", "asmPoly",
			"creditsRand" };
	/**
	 * Effect instance names expected after the show is built, checked entry by entry in registry
	 * order, repeats included.
	 */
	static final String[] SHOW_FX = { "rasters", "nova", "visCpu", "backImage", "filter", "rainbow", "3d_mos",
			"3d_atari", "3d_mos", "3d_c64", "3d_xe", "3d_vcs", "3d_joy", "3d_fred", "3d_crown", "3d_monte", "3d_robbo",
			"pixels", "frames", "frontImage", "frontBlack", "frontStrobe", "creditsTitle", "creditsGroups" };

	@BeforeAll
	static void openScriptView() throws Exception {
		app = TestSupport.startMainUI();
		inputFFT = ((GbInputFFT) NodeRegistry.getRegistry().findNodeByName("InputFFT")).getInputFFT();
		view = TestSupport.onFx(() -> {
			// The menu bar is found by its style class and the Script menu by its text; get(0)
			// throws if either is missing, which fails the whole class at setup.
			Menu script = ((MenuBar) TestSupport.mainWindow().getScene().getRoot().lookup(".menu-bar")).getMenus()
					.filtered(m -> m.getText().equals("Script")).get(0);
			scriptToggle = (RadioMenuItem) script.getItems().filtered(i -> i instanceof RadioMenuItem).get(0);
			// Selecting and then firing is what a click on a radio menu item does; the assertion
			// after this block checks that InputFFT became scripted.
			scriptToggle.setSelected(true);
			scriptToggle.fire();
			script.getItems().filtered(i -> "Script view".equals(i.getText())).get(0).fire();
			Parent root = scriptWindow().getScene().getRoot();
			root.applyCss();
			return root;
		});
		assertTrue(inputFFT.isScripted());
	}

	@AfterAll
	static void restoreTestSetup() throws Exception {
		if (app == null)
			return;
		TestSupport.onFx(() -> {
			// Pausing first holds the clock before the window closes and scripting is switched
			// off.
			press("pauseBtn");
			scriptWindow().close();
			scriptToggle.setSelected(false);
			scriptToggle.fire();
			// Reload switches InputFFT to file input, so line input is put back and the effect
			// stack and lists are rebuilt for the test classes that follow.
			inputFFT.setLineInput();
			app.btn_reset();
			MainUI.initializeFxStack();
			app.rebuildLists();
		});
	}

	static Stage scriptWindow() {
		// Matches the exact title and returns null when the window is not open, so callers then
		// fail with a NullPointerException.
		for (Window window : Window.getWindows())
			if (window instanceof Stage && "Script Manager:".equals(((Stage) window).getTitle()))
				return (Stage) window;
		return null;
	}

	static void press(String id) {
		((Button) view.lookup("#" + id)).fire();
	}

	/**
	 * Presses the GoTo button of a timeline row by its exact text, such as "GoTo:146200"; get()
	 * throws when no row has that time.
	 */
	static void goTo(String text) {
		((Button) view.lookup("#actionsBox").lookupAll(".button").stream()
				.filter(b -> ((Button) b).getText().equals(text)).findFirst().get()).fire();
	}

	static long clock() {
		// Reload leaves this at -1; the tests poll it to see the clock move or hold.
		return inputFFT.getTimelineManager().getLastActionsRun();
	}

	static void assertShowBuilt() {
		assertEquals(Arrays.asList(SHOW_NODES), Arrays.stream(NodeRegistry.getRegistry().getAllFx())
				.map(n -> n.getInstanceName()).toList());
		assertEquals(Arrays.asList(SHOW_FX), Arrays.stream(FxRegistry.getRegistry().getAllFx())
				.map(f -> f.getFxInstanceName()).toList());
	}

	@Test
	void runActionsSinceRunsTheActionsDueInOrderOnce() throws Exception {
		List<String> ran = new ArrayList<>();
		TimelineManager mgr = new TimelineManager();
		// Actions are added out of time order, two of them at 5, to show they run sorted by time
		// with the two at 5 in the order added.
		for (String step : new String[] { "20:d", "0:a", "5:b", "5:c", "30:e" }) {
			String[] at = step.split(":");
			mgr.addAction(new TimelineAction(Long.parseLong(at[0]), at[1], () -> ran.add(at[1])));
		}
		// Running up to 20 twice runs a, b, c and d once each: an action at exactly the given time
		// counts as due, and the second call finds nothing new.
		mgr.runActionsSince(20);
		mgr.runActionsSince(20);
		// An empty task on the FX thread returns only after tasks posted there earlier have run,
		// so the list is complete when read.
		TestSupport.onFx(() -> { });
		assertEquals(List.of("a", "b", "c", "d"), ran);
		mgr.runActionsSince(29);
		mgr.runActionsSince(30);
		TestSupport.onFx(() -> { });
		assertEquals(List.of("a", "b", "c", "d", "e"), ran);
	}

	@Test
	void startPauseAndRestartMoveOrHoldTheScriptClock() throws Exception {
		List<String> ran = new ArrayList<>();
		TimelineManager mgr = new TimelineManager();
		mgr.addAction(new TimelineAction(0, "first", () -> ran.add("first")));
		mgr.addAction(new TimelineAction(100, "later", () -> ran.add("later")));
		inputFFT.setTimelineManager(mgr);

		TestSupport.onFx(() -> press("startBtn"));
		// At 100 both actions are due; the list is copied on the FX thread, where the actions add
		// to it.
		waitFor("the clock to run after Start", () -> clock() >= 100);
		assertEquals(List.of("first", "later"), TestSupport.onFx(() -> new ArrayList<>(ran)));

		TestSupport.onFx(() -> press("pauseBtn"));
		// The first sleep lets a tick already under way finish; the clock must then stay put for
		// 300 ms more.
		Thread.sleep(100);
		long paused = clock();
		Thread.sleep(300);
		assertEquals(paused, clock(), "Pause holds the clock");

		TestSupport.onFx(() -> press("restartBtn"));
		waitFor("the clock to run after Restart", () -> clock() > paused);
		// Restart resumes where the clock stood: the action at 0 is not run again
		assertEquals(List.of("first", "later"), TestSupport.onFx(() -> new ArrayList<>(ran)));
		TestSupport.onFx(() -> press("pauseBtn"));
	}

	@Test
	void reloadBuildsTheShowAndListsItsTimedActions() throws Exception {
		TestSupport.onFx(() -> press("reloadBtn"));
		TestSupport.onFx(() -> { }); // the init action was posted before this
		assertShowBuilt();
		assertTrue(((ImagesetFx) FxRegistry.getRegistry().findNodeByName("frontImage")).isFxState());
		assertEquals(7, Script.frontImage.findParameterByName("currentImage").getValueProperty().get());

		assertTrue(inputFFT.isFileInput());
		assertEquals(27, inputFFT.getTimelineManager().actionsMap.size());
		List<String> rows = TestSupport.onFx(() -> ((VBox) view.lookup("#actionsBox")).getChildren().stream()
				.map(n -> ((Labeled) n).getText()).toList());
		// 27 actions give 54 rows: each action shows a GoTo button with its time, then a label
		// with time and name, as in "GoTo:10" then "10startAll".
		assertEquals(54, rows.size());
		assertEquals(List.of("GoTo:10", "10startAll", "GoTo:12900", "12900mos rotate top"), rows.subList(0, 4));
		assertEquals("179500end screen", rows.get(rows.size() - 1));
		assertEquals(-1, clock(), "Reload leaves the show stopped at its start");
	}

	@Test
	void goToBuildsTheShowAgainAndPlaysOnFromThatTime() throws Exception {
		TestSupport.onFx(() -> press("reloadBtn"));
		// Kept to show that GoTo builds the show anew instead of reusing the effects Reload built.
		ImagesetFx before = TestSupport.onFx(() -> Script.frontImage);
		TestSupport.onFx(() -> goTo("GoTo:146200"));
		waitFor("the clock to run on from the GoTo time", () -> clock() > 146200);
		TestSupport.onFx(() -> press("pauseBtn"));
		// Pausing promptly and finding the clock under 151200 shows it jumped to 146200 rather
		// than playing up from the start.
		assertTrue(clock() < 146200 + 5000, "clock " + clock());
		assertShowBuilt();
		assertNotSame(before, Script.frontImage);
		assertNotNull(FxRegistry.getRegistry().findNodeByName("visCpu"));
	}

	@Test
	void goToOnATimelineWithNoInitActionStillJumps() throws Exception {
		TestSupport.onFx(() -> press("reloadBtn"));
		// An empty manager has no init action, yet the GoTo rows listed by Reload must still move
		// the clock past their time.
		inputFFT.setTimelineManager(new TimelineManager());
		TestSupport.onFx(() -> goTo("GoTo:12900"));
		waitFor("the clock to run on from the GoTo time", () -> clock() > 12900);
		TestSupport.onFx(() -> press("pauseBtn"));
	}
}
