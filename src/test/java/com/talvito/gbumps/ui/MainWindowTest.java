/*
 * Exercises the main window as a user would: add dialogs, effect and node list rows, parameter
 * editors, channel attach, detach and tracing, the graph view, output windows, reset, save and
 * load, and closing. One MainUI started in start serves every test, and effects and nodes added by
 * one test stay in the global registries and graph until a Reset, so several tests use unique
 * names. Controls are found by walking the scene graph with collect, find and row, and menu items
 * by their text. Redis subscriber counts read through Jedis show when channel receivers start and
 * stop, and the closing tests run the program in a child JVM.
 */
package com.talvito.gbumps.ui;

import static com.talvito.gbumps.TestSupport.onFx;
import static com.talvito.gbumps.TestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.jogamp.newt.opengl.GLWindow;
import com.talvito.gbumps.CompositeRenderer;
import com.talvito.gbumps.GbumpsConsts;
import com.talvito.gbumps.PreviewRenderer;
import com.talvito.gbumps.TestSupport;
import com.talvito.gbumps.fx.FxRegistry;
import com.talvito.gbumps.fx.GbFX;
import com.talvito.gbumps.fx.dummyeffects.CircleFx;
import com.talvito.gbumps.fx.imageset.ImageItem;
import com.talvito.gbumps.fx.imageset.ImagesetFx;
import com.talvito.gbumps.fx.object3d.Object3DFx;
import com.talvito.gbumps.node.GbNode;
import com.talvito.gbumps.node.NodeRegistry;
import com.talvito.gbumps.node.polygen.GbPolygen;
import com.talvito.gbumps.node.randomset.GbRandomset;
import com.talvito.gbumps.node.sin.GbSinNode;
import com.talvito.gbumps.operations.LoadSaveBundle;
import com.talvito.gbumps.parameters.GbParameter;
import com.talvito.gbumps.parameters.GbParameterGroup;
import com.talvito.gbumps.ui.visualize.VisLink;
import com.talvito.gbumps.ui.visualize.VisManager;
import com.talvito.gbumps.ui.visualize.VisNode;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.WritableImage;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import redis.clients.jedis.Jedis;

/** The main window's jobs, done the way a user does them: buttons, menu items, dialogs, graph. */
class MainWindowTest {

	static MainUI app;

	@BeforeAll
	static void start() throws Exception {
		app = TestSupport.startMainUI();
	}

	/** Leaves the start setup (testImage, InputFFT) for the other test classes. */
	@AfterAll
	static void restore() throws Exception {
		// Nothing to restore when startup failed.
		if (app == null) {
			return;
		}
		onFx(() -> {
			// Reset clears every effect and every node but InputFFT; the start effect stack and
			// its list are then built again.
			menu("Reset").fire();
			MainUI.initializeFxStackImagesetFx();
			app.rebuildFxList();
			// The window list is copied because closing a stage removes it from
			// Window.getWindows(), which would otherwise change under the loop.
			for (Window w : new ArrayList<>(Window.getWindows())) {
				if (w != TestSupport.mainWindow() && w instanceof Stage) {
					((Stage) w).close();
				}
			}
		});
	}

	// ---- helpers

	static Parent mainRoot() {
		return TestSupport.mainWindow().getScene().getRoot();
	}

	/**
	 * Only showing stages with the exact title match; null means the dialog did not open, and the
	 * caller fails on it.
	 */
	static Stage window(String title) {
		for (Window w : Window.getWindows()) {
			if (w instanceof Stage && w.isShowing() && title.equals(((Stage) w).getTitle())) {
				return (Stage) w;
			}
		}
		return null;
	}

	/**
	 * Searches depth first, the root before its children, and returns the first node of the type
	 * whose Label or button text equals text. Other nodes have no text here, so a TextField,
	 * Slider or ComboBox is only found with a null text, which takes the first one of that type.
	 */
	static <T extends Node> T find(Node root, Class<T> type, String text) {
		List<Node> all = new ArrayList<>();
		collect(root, all);
		for (Node n : all) {
			if (type.isInstance(n)) {
				String t = n instanceof Label ? ((Label) n).getText()
						: n instanceof javafx.scene.control.ButtonBase ? ((javafx.scene.control.ButtonBase) n).getText() : null;
				if (text == null || text.equals(t)) {
					return type.cast(n);
				}
			}
		}
		return null;
	}

	/**
	 * Uses getChildrenUnmodifiable, so the children that control skins add are walked too.
	 */
	static void collect(Node n, List<Node> out) {
		out.add(n);
		if (n instanceof Parent) {
			for (Node c : ((Parent) n).getChildrenUnmodifiable()) {
				collect(c, out);
			}
		}
	}

	/** The list row (or parameter row) whose labels include the text. */
	static Parent row(VBox list, String text) {
		// Takes the first direct child of the list that has a matching label anywhere inside it,
		// or null when none does.
		for (Node r : list.getChildren()) {
			if (find(r, Label.class, text) != null) {
				return (Parent) r;
			}
		}
		return null;
	}

	/**
	 * The id is passed with its leading "#".
	 */
	static VBox list(String id) {
		return (VBox) mainRoot().lookup(id);
	}

	/**
	 * Looks only at the direct items of each top-level menu, menus in bar order, and returns the
	 * first item whose text matches.
	 */
	static MenuItem menu(String text) {
		MenuBar bar = (MenuBar) mainRoot().lookup(".menu-bar");
		for (Menu m : bar.getMenus()) {
			for (MenuItem i : m.getItems()) {
				if (text.equals(i.getText())) {
					return i;
				}
			}
		}
		return null;
	}

	/** What the menu skin does on a click: toggle the radio item, then fire it. */
	static void toggle(String text) throws Exception {
		onFx(() -> {
			RadioMenuItem item = (RadioMenuItem) menu(text);
			item.setSelected(!item.isSelected());
			item.fire();
		});
	}

	static boolean subscribed(String channel) {
		return subscribers(channel) > 0;
	}

	/**
	 * PUBSUB NUMSUB gives the number of clients subscribed to the channel; the connection is
	 * closed when the count has been read.
	 */
	static long subscribers(String channel) {
		try (Jedis jedis = new Jedis(GbumpsConsts.redisHostname, GbumpsConsts.redisPort)) {
			return jedis.pubsubNumSub(channel).get(channel);
		}
	}

	/**
	 * Reads a private static field of MainUI; get(null) works only because the field is static.
	 */
	static Object field(String name) throws Exception {
		Field f = MainUI.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	/**
	 * The effect is switched off before it is registered so it draws nothing, and the list is
	 * rebuilt so its row exists for the test.
	 */
	static GbFX offFx(GbFX fx) throws Exception {
		fx.setFxState(false);
		onFx(() -> {
			FxRegistry.getRegistry().addFx(fx);
			app.rebuildFxList();
		});
		return fx;
	}

	static GbNode node(GbNode node) throws Exception {
		onFx(() -> {
			NodeRegistry.getRegistry().addNode(node);
			app.rebuildNodeList();
		});
		return node;
	}

	/**
	 * Link names take the form owner-parameter<->channel, as in "rowB-radius<->InputFFT_fft_0".
	 */
	static boolean hasLink(String name) {
		return VisManager.getManager().getMainLinkGroup().getChildren().stream()
				.anyMatch(l -> ((VisLink) l).getLinkName().equals(name));
	}

	static void closeWindow(Stage stage) {
		// stage.close() alone sends no close request, so the event is fired first to run the
		// window's close handler.
		stage.fireEvent(new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST));
		stage.close();
	}

	static boolean previewOpen() {
		PreviewRenderer p = PreviewRenderer.getRenderer();
		// The preview counts as open once its renderer has drawn more than one frame and its
		// native window is visible.
		return p != null && p.frameCount > 1 && ((GLWindow) p.getSurface().getNative()).isVisible();
	}

	// ---- add dialogs

	@Test
	void addFxNeedsNameAndAddsASwitchedOffEffectToListAndGraph() throws Exception {
		onFx(() -> find(mainRoot(), Button.class, "Add FX").fire());
		Stage dialog = onFx(() -> window("Add FX:"));
		TextField name = (TextField) dialog.getScene().lookup(".text-field");
		// Pressing Add with no name writes "name needed" into the name field and leaves the dialog
		// open.
		onFx(() -> find(dialog.getScene().getRoot(), Button.class, "Add").fire());
		assertEquals("name needed", name.getText());
		assertTrue(dialog.isShowing());
		onFx(() -> {
			@SuppressWarnings("unchecked")
			ComboBox<String> type = (ComboBox<String>) dialog.getScene().lookup(".combo-box");
			assertTrue(type.getItems().containsAll(List.of("CircleFx", "Pixels3D", "SimpleFX2")));
			type.setValue("CircleFx");
			name.setText("addedFx");
			find(dialog.getScene().getRoot(), Button.class, "Add").fire();
		});
		assertFalse(dialog.isShowing());
		GbFX fx = FxRegistry.getRegistry().findNodeByName("addedFx");
		assertTrue(fx instanceof CircleFx);
		// An effect added through the dialog starts switched off.
		assertFalse(fx.isFxState());
		assertNotNull(onFx(() -> row(list("#fxVbox"), "addedFx")));
		assertTrue(VisManager.getManager().getMainGroup().getChildren().contains(fx.getVisNode()));
	}

	@Test
	void addNodeNeedsAUniqueName() throws Exception {
		onFx(() -> find(mainRoot(), Button.class, "Add node").fire());
		Stage dialog = onFx(() -> window("Add node:"));
		TextField name = (TextField) dialog.getScene().lookup(".text-field");
		onFx(() -> {
			@SuppressWarnings("unchecked")
			ComboBox<String> type = (ComboBox<String>) dialog.getScene().lookup(".combo-box");
			// InputFFT is not offered as a node type, and a taken name is refused with "name not
			// unique!" in the field.
			assertFalse(type.getItems().contains("InputFFT"));
			type.setValue("SinNode");
			Button add = find(dialog.getScene().getRoot(), Button.class, "Add");
			add.fire();
			assertEquals("name needed", name.getText());
			name.setText("InputFFT");
			add.fire();
			assertEquals("name not unique!", name.getText());
			name.setText("addedSin");
			add.fire();
		});
		assertFalse(dialog.isShowing());
		assertTrue(NodeRegistry.getRegistry().findNodeByName("addedSin") instanceof GbSinNode);
		assertNotNull(onFx(() -> row(list("#nodeVbox"), "addedSin")));
	}

	// ---- list rows

	@Test
	void effectRowMovesEditsSetsDepthPreviewsAndDeletes() throws Exception {
		GbFX a = offFx(new CircleFx("rowA"));
		GbFX b = offFx(new CircleFx("rowB"));
		List<GbFX> order = FxRegistry.getRegistry().getFxList();
		// After Up, rowA's index in the registry list is past rowB's; Down swaps them back.
		onFx(() -> find(row(list("#fxVbox"), "rowA"), Button.class, "Up").fire());
		assertTrue(order.indexOf(a) > order.indexOf(b));
		onFx(() -> find(row(list("#fxVbox"), "rowA"), Button.class, "Down").fire());
		assertTrue(order.indexOf(a) < order.indexOf(b));

		// The row's first check box sets the effect's depth state.
		onFx(() -> find(row(list("#fxVbox"), "rowA"), CheckBox.class, null).fire());
		assertTrue(a.isDtState());

		onFx(() -> find(row(list("#fxVbox"), "rowA"), Button.class, "Edit").fire());
		Stage edit = onFx(() -> window("Edit FX:"));
		assertNotNull(onFx(() -> find(edit.getScene().getRoot(), Label.class, "radius")));
		onFx(() -> find(edit.getScene().getRoot(), Button.class, "Apply").fire());
		assertFalse(edit.isShowing());

		onFx(() -> find(row(list("#fxVbox"), "rowA"), Button.class, "P").fire());
		waitFor("preview", MainWindowTest::previewOpen);
		PreviewRenderer preview = PreviewRenderer.getRenderer();
		assertTrue(a.isFxPreviewState());
		// Pressing P again clears the preview state and destroys the preview's native window.
		onFx(() -> find(row(list("#fxVbox"), "rowA"), Button.class, "P").fire());
		assertFalse(a.isFxPreviewState());
		assertFalse(((GLWindow) preview.getSurface().getNative()).isNativeValid());

		// Attaching a channel adds a graph link, so Del can be checked to remove the link along
		// with the registry entry, the row and the graph box.
		onFx(() -> b.findParameterByName("radius").attachChannel("InputFFT_fft_0"));
		assertTrue(hasLink("rowB-radius<->InputFFT_fft_0"));
		onFx(() -> find(row(list("#fxVbox"), "rowB"), Button.class, "Del").fire());
		assertNull(FxRegistry.getRegistry().findNodeByName("rowB"));
		assertNull(onFx(() -> row(list("#fxVbox"), "rowB")));
		assertNull(VisManager.getManager().findVisNode(b));
		assertFalse(hasLink("rowB-radius<->InputFFT_fft_0"));
	}

	@Test
	void rebuiltOrDeletedRowClosesItsOpenPreview() throws Exception {
		GbFX fx = offFx(new CircleFx("prevRow"));
		// Moving the row rebuilds the list and deleting removes the row; either must close an open
		// preview.
		for (String button : List.of("Up", "Del")) {
			onFx(() -> find(row(list("#fxVbox"), "prevRow"), Button.class, "P").fire());
			waitFor("preview", MainWindowTest::previewOpen);
			PreviewRenderer preview = PreviewRenderer.getRenderer();
			onFx(() -> find(row(list("#fxVbox"), "prevRow"), Button.class, button).fire());
			assertFalse(fx.isFxPreviewState());
			assertFalse(((GLWindow) preview.getSurface().getNative()).isNativeValid());
		}
	}

	@Test
	void nodeRowPausesEditsAndDeletesButNotInputFFT() throws Exception {
		GbNode sin = node(new GbSinNode("rowSin"));
		// On a node row the check box pauses the node.
		onFx(() -> find(row(list("#nodeVbox"), "rowSin"), CheckBox.class, null).fire());
		assertTrue(sin.isPause());
		onFx(() -> find(row(list("#nodeVbox"), "rowSin"), Button.class, "Edit").fire());
		Stage edit = onFx(() -> window("Edit node:"));
		assertNotNull(onFx(() -> find(edit.getScene().getRoot(), Label.class, "amplitude")));
		onFx(() -> edit.close());
		onFx(() -> find(row(list("#nodeVbox"), "rowSin"), Button.class, "Del").fire());
		assertNull(NodeRegistry.getRegistry().findNodeByName("rowSin"));
		assertNull(onFx(() -> row(list("#nodeVbox"), "rowSin")));
		// The InputFFT row's Del button is disabled.
		assertTrue(onFx(() -> find(row(list("#nodeVbox"), "InputFFT"), Button.class, "Del").isDisabled()));
	}

	// ---- parameter editor

	@Test
	void parameterRowsChangeValuesOfEveryType() throws Exception {
		ImageItem item = new ImageItem();
		GbFX fx = new CircleFx("params");
		fx.findParameterByName("radius").setValue(1500);
		onFx(() -> {
			VBox rows = (VBox) item.getParametersUI();
			VBox fxRows = (VBox) fx.getParametersUI();
			TextField radius = find(row(fxRows, "radius"), TextField.class, null);
			assertEquals("1500", radius.getText());
			// radius is committed with commitValue as Enter would; the other fields get text only,
			// and the assertions below show their values follow it.
			radius.setText("2500");
			radius.commitValue(); // Enter
			find(row(rows, "sizeX"), TextField.class, null).setText("42");
			find(row(rows, "posX"), TextField.class, null).setText("-1.5");
			// The align combo box's fifth entry, index 4, becomes the parameter value 4.
			find(row(rows, "align"), ComboBox.class, null).getSelectionModel().select(4);
			find(row(fxRows, "visible"), CheckBox.class, null).setSelected(false);
			find(row(fxRows, "transparency"), Slider.class, null).setValue(30);
		});
		assertEquals(42, item.findParameterByName("sizeX").getValue());
		assertEquals(-1.5f, item.findParameterByName("posX").getFloatValue());
		assertEquals(4, item.findParameterByName("align").getValue());
		assertEquals(0, fx.findParameterByName("visible").getValue());
		assertEquals(30, fx.getFxTransparency());
		assertEquals(2500, fx.findParameterByName("radius").getValue());
	}

	@Test
	void attachFollowsChannelWithLinkDetachGivesControlBackTracePlots() throws Exception {
		node(new GbSinNode("chanSin"));
		GbFX fx = offFx(new CircleFx("chanFx"));
		GbParameter radius = fx.findParameterByName("radius");
		VBox rows = onFx(() -> (VBox) fx.getParametersUI());
		Parent radiusRow = onFx(() -> row(rows, "radius"));
		TextField value = onFx(() -> find(radiusRow, TextField.class, null));
		onFx(() -> value.setText("500"));

		onFx(() -> find(radiusRow, Button.class, "attach").fire());
		Stage selector = onFx(() -> window("Select channel:"));
		onFx(() -> {
			@SuppressWarnings("unchecked")
			ComboBox<String> channels = (ComboBox<String>) selector.getScene().lookup(".combo-box");
			assertTrue(channels.getItems().contains("InputFFT_fft_0"));
			// For radius the selector offers the fft channel but not the beat channel.
			assertFalse(channels.getItems().contains("InputFFT_fft_beat_0"));
			channels.setValue("chanSin_sin");
			find(selector.getScene().getRoot(), Button.class, "attach").fire();
		});
		assertFalse(selector.isShowing());
		assertTrue(radius.isChannel());
		// While a channel drives the parameter its text field is disabled.
		assertTrue(value.isDisabled());
		assertTrue(hasLink("chanFx-radius<->chanSin_sin"));
		// Waiting for a value of 20 or less shows the sine channel replaced the typed 500.
		waitFor("sine values", () -> radius.getValue() <= 20);

		// The Redis subscription must exist before detaching, so the detach acts on a running
		// receiver.
		waitFor("subscription", () -> subscribed("chanSin_sin"));
		onFx(() -> find(radiusRow, Button.class, "detach").fire());
		assertFalse(radius.isChannel());
		assertFalse(hasLink("chanFx-radius<->chanSin_sin"));
		onFx(() -> value.setText("60"));
		// After detaching, typed text again sets the value at once.
		assertEquals(60, radius.getValue());

		onFx(() -> find(radiusRow, Button.class, "trace").fire());
		Stage tracer = onFx(() -> window("Tracing channel:radius"));
		// "Canvas" is a type selector and finds the tracer's canvas node.
		Canvas canvas = (Canvas) tracer.getScene().lookup("Canvas");
		// value 60 is plotted 60 pixels above the zero line at y = 100
		waitFor("plot", () -> {
			// The snapshot must be taken on the FX thread; any exception counts as not yet
			// plotted, so polling goes on.
			try {
				return onFx(() -> {
					WritableImage shot = canvas.snapshot(null, null);
					return shot.getPixelReader().getColor(20, 40).equals(Color.BLACK);
				});
			} catch (Exception e) {
				return false;
			}
		});
		onFx(() -> closeWindow(tracer));
	}

	@Test
	void selectorWithNoMatchingChannelLeavesTheParameterAlone() throws Exception {
		onFx(() -> menu("Reset").fire()); // no node left that offers an enum channel
		ImageItem item = new ImageItem();
		VBox rows = onFx(() -> (VBox) item.getParametersUI());
		onFx(() -> find(row(rows, "align"), Button.class, "attach").fire());
		Stage selector = onFx(() -> window("Select channel:"));
		// Pressing attach with no channel chosen must leave the parameter unattached and its combo
		// box usable.
		onFx(() -> find(selector.getScene().getRoot(), Button.class, "attach").fire());
		assertFalse(item.findParameterByName("align").isChannel());
		assertFalse(onFx(() -> find(row(rows, "align"), ComboBox.class, null).isDisabled()));
		onFx(() -> selector.close());
	}

	/** As Jackson reads a saved parameter: no-argument constructor, then its setters. */
	@Test
	void parameterReadThroughItsSettersKeepsItsFloatAndDetaches() throws Exception {
		// FAIL_ON_UNKNOWN_PROPERTIES is off, so JSON properties GbParameter has no setter for are
		// skipped instead of failing the read.
		ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		GbParameter speed = new GbParameter("speed", GbParameter.GbParameterType.FLOAT);
		speed.setFloatValue(2.5f);
		assertEquals(2.5f, mapper.readValue(mapper.writeValueAsString(speed), GbParameter.class).getFloatValue());
		// The JSON marks the parameter as attached and names a channel, but no receiver was
		// started; detachChannel must still clear the flag.
		GbParameter radius = mapper.readValue("{\"type\":0,\"name\":\"radius\",\"channel\":true,\"channelName\":\"n_sin\"}", GbParameter.class);
		radius.detachChannel();
		assertFalse(radius.isChannel());
	}

	@Test
	void parameterGroupAppliesClearsExpandsAndCollapses() throws Exception {
		GbFX fx = new CircleFx("groupFx");
		GbParameterGroup group = new GbParameterGroup("bands");
		group.addParameter(new GbParameter("band_0"));
		group.addParameter(new GbParameter("band_1"));
		fx.addParameterGroup(group);
		offFx(fx);
		// The group is added before the effect is registered, so the editor opened from its graph
		// box shows the group fields.
		onFx(() -> find(fx.getVisNode(), Button.class, "E").fire());
		Stage edit = onFx(() -> window("Edit FX:"));
		Parent root = edit.getScene().getRoot();
		onFx(() -> {
			// Applying the prefix attaches each band to the prefix plus its index: band_1 gets
			// InputFFT_fft_1.
			TextField prefix = (TextField) root.lookup("#groupPrefixField");
			prefix.setText("InputFFT_fft");
			find(root, Button.class, "apply").fire();
		});
		assertTrue(group.isAttached());
		assertEquals("InputFFT_fft_1", group.findParameterByName("band_1").getChannelName());

		VBox params = (VBox) root.lookup("#paramsBox");
		// The first press of expand lists the group's parameters; the second collapses the box to
		// no children.
		onFx(() -> find(root, ToggleButton.class, "expand").fire());
		assertNotNull(onFx(() -> find(params, Label.class, "band_1")));
		onFx(() -> find(root, ToggleButton.class, "expand").fire());
		assertEquals(0, params.getChildren().size());

		// Both subscriptions must exist before clear, so clearing stops running receivers.
		waitFor("subscription", () -> subscribed("InputFFT_fft_0") && subscribed("InputFFT_fft_1"));
		onFx(() -> find(root, Button.class, "clear").fire());
		assertFalse(group.isAttached());
		assertFalse(group.findParameterByName("band_0").isChannel());
		onFx(() -> edit.close());
	}

	@Test
	void groupAssignedAgainStopsTheReceiversItReplaces() throws Exception {
		GbParameterGroup group = new GbParameterGroup("again");
		group.addParameter(new GbParameter("again_0", GbParameter.GbParameterType.FLAG));
		// With the counts taken first, assigning the fft prefix adds one subscriber to fft_0;
		// reassigning to the beat prefix must bring fft_0 back to its count and raise beat_0 by
		// one, as 2, 3, then 2 again.
		long fft = subscribers("InputFFT_fft_0"), beat = subscribers("InputFFT_fft_beat_0");
		onFx(() -> group.assignChannelGroup("InputFFT_fft"));
		waitFor("subscription", () -> subscribers("InputFFT_fft_0") == fft + 1);
		onFx(() -> group.assignChannelGroup("InputFFT_fft_beat"));
		waitFor("one receiver, on the new prefix", () -> subscribers("InputFFT_fft_0") == fft
				&& subscribers("InputFFT_fft_beat_0") == beat + 1);
		// Resetting the group leaves no receiver of its own subscribed after the test.
		onFx(() -> group.resetChannelGroup());
	}

	// ---- graph

	@Test
	void graphBoxesEditToggleDepthTransparencyDragAndRelayout() throws Exception {
		// Five filler effects make sure the graph holds at least six boxes, so the relayout check
		// below reaches index 5.
		for (int i = 0; i < 5; i++) {
			offFx(new CircleFx("graphRow" + i));
		}
		GbFX fx = offFx(new CircleFx("graphFx"));
		VisNode box = fx.getVisNode();
		// O switches the effect on and off, tD sets its depth state, cD its clean depth, and the
		// slider its transparency.
		onFx(() -> find(box, Button.class, "O").fire());
		assertTrue(fx.isFxState());
		onFx(() -> find(box, Button.class, "O").fire());
		assertFalse(fx.isFxState());
		onFx(() -> find(box, Button.class, "tD").fire());
		assertTrue(fx.isDtState());
		onFx(() -> find(box, Button.class, "cD").fire());
		assertTrue(fx.isDtClean());
		onFx(() -> find(box, Slider.class, null).setValue(40));
		assertEquals(40, fx.getFxTransparency());

		onFx(() -> find(box, Button.class, "E").fire());
		Stage edit = onFx(() -> window("Edit FX:"));
		assertNotNull(edit);
		onFx(() -> edit.close());

		onFx(() -> find(box, Button.class, "P").fire());
		waitFor("preview", MainWindowTest::previewOpen);
		onFx(() -> find(box, Button.class, "P").fire());
		assertFalse(fx.isFxPreviewState());

		// Attaching x gives a link whose end must follow the box when it is dragged.
		onFx(() -> fx.findParameterByName("x").attachChannel("InputFFT_fft_2"));
		onFx(() -> app.relayoutVisNodes());
		double x = fx.getXPos();
		onFx(() -> {
			// Pressing at x 200 and dragging to 230 moves the box and the effect by 30; the link's
			// second child line ends at the new x.
			Event.fireEvent(box.getBox(), mouse(MouseEvent.MOUSE_PRESSED, 200, 100));
			Event.fireEvent(box.getBox(), mouse(MouseEvent.MOUSE_DRAGGED, 230, 90));
		});
		assertEquals(x + 30, fx.getXPos());
		assertEquals(x + 30, box.getBox().getTranslateX());
		VisLink link = (VisLink) VisManager.getManager().getMainLinkGroup().getChildren().stream()
				.filter(l -> ((VisLink) l).getLinkName().equals("graphFx-x<->InputFFT_fft_2")).findFirst().get();
		assertEquals(x + 30, ((Line) link.getChildren().get(1)).getEndX());

		// After relayout the first box stands at x 10 and the second at 130, and the sixth starts
		// a new row at x 10, y 60.
		onFx(() -> menu("Relayout / rebuild").fire());
		List<VisNode> boxes = VisManager.getManager().getVisNodes();
		assertEquals(10, boxes.get(0).getBox().getTranslateX());
		assertEquals(130, boxes.get(1).getBox().getTranslateX());
		assertEquals(10, boxes.get(5).getVisable().getXPos());
		assertEquals(60, boxes.get(5).getVisable().getYPos());
	}

	static MouseEvent mouse(javafx.event.EventType<MouseEvent> type, double x, double y) {
		// A primary button event with a click count of 1, primary button down, and no pick result.
		return new MouseEvent(type, x, y, x, y, MouseButton.PRIMARY, 1, false, false, false, false, true, false,
				false, false, false, false, null);
	}

	// ---- output windows

	@Test
	void outputPreviewFullScreenResizeAndScreenshot() throws Exception {
		CompositeRenderer thumb = (CompositeRenderer) field("compositeRendererThumb");
		toggle("Preview");
		// Switching the preview off destroys the thumbnail's native window; switching it on
		// creates a new renderer.
		assertFalse(((GLWindow) thumb.getSurface().getNative()).isNativeValid());
		toggle("Preview");
		CompositeRenderer newThumb = (CompositeRenderer) field("compositeRendererThumb");
		assertNotSame(thumb, newThumb);
		// the other test classes grab frames from CompositeRenderer.getRenderer()
		Field first = CompositeRenderer.class.getDeclaredField("renderer");
		first.setAccessible(true);
		first.set(null, newThumb);
		int frame = CompositeRenderer.getLastFrame();
		// More than two new frames shows the new thumbnail is drawing and counted.
		waitFor("frames of the new thumbnail", () -> CompositeRenderer.getLastFrame() > frame + 2);

		toggle("Full screen");
		CompositeRenderer full = (CompositeRenderer) field("compositeRendererFull");
		waitFor("full screen frames", () -> full.frameCount > 2);
		// In full screen the renderer's width equals the display width.
		assertEquals(full.displayWidth, full.width);
		toggle("Full screen");
		// Leaving full screen destroys its window, and the thumbnail must count frames again.
		assertFalse(((GLWindow) full.getSurface().getNative()).isNativeValid());
		int frame2 = CompositeRenderer.getLastFrame();
		waitFor("thumbnail counts frames again", () -> CompositeRenderer.getLastFrame() > frame2 + 2);

		onFx(() -> menu("Resize 320x240").fire());
		// The resize is polled because the renderer's size changes later, not when the item fires.
		waitFor("resize", () -> newThumb.width == 320 && newThumb.height == 240);
		onFx(() -> menu("Resize 160x120").fire());
		waitFor("resize back", () -> newThumb.width == 160 && newThumb.height == 120);

		File dir = new File(".");
		onFx(() -> menu("Screenshot").fire());
		// The screenshot is written to the working directory as gbumps- plus six digits and .png;
		// the files are deleted afterwards.
		waitFor("screenshot", () -> dir.list((d, n) -> n.matches("gbumps-\\d{6}\\.png")).length > 0);
		for (File shot : dir.listFiles((d, n) -> n.matches("gbumps-\\d{6}\\.png"))) {
			shot.delete();
		}
	}

	// ---- reset, save and load

	@Test
	void resetKeepsOnlyInputFFT() throws Exception {
		offFx(new CircleFx("resetFx"));
		node(new GbSinNode("resetSin"));
		// After Reset only InputFFT is left: no effects, one node, one node row, one graph box,
		// and the graph group is still in the visuPane.
		onFx(() -> menu("Reset").fire());
		assertEquals(0, FxRegistry.getRegistry().getAllFx().length);
		assertEquals(1, NodeRegistry.getRegistry().getAllFx().length);
		assertEquals(0, list("#fxVbox").getChildren().size());
		assertEquals(1, list("#nodeVbox").getChildren().size());
		assertEquals(1, VisManager.getManager().getVisNodes().size());
		assertTrue(mainRoot().lookup("#visuPane").getParent() != null
				&& ((javafx.scene.layout.Pane) mainRoot().lookup("#visuPane")).getChildren()
						.contains(VisManager.getManager().getMainGroup()));
	}

	@Test
	void saveAndLoadRestoreEveryTypeWithParametersChannelsAndPositions() throws Exception {
		onFx(() -> menu("Reset").fire());
		FxRegistry fxs = FxRegistry.getRegistry();
		NodeRegistry nodes = NodeRegistry.getRegistry();
		CompositeRenderer.getRenderer().noLoop(); // loaded effects come back on; no frame until switched off
		try {
			// One switched-off effect of every registered type is built, except the two skipped
			// below when their runtime file is absent.
			for (String type : fxs.getAllFxTypeList()) {
				// these two read runtime files (netlist, image) while they are built
				if (type.equals("VisCpuFx") && !new File("segdefs.txt").exists()
						|| type.equals("Pixels3D") && !new File("crown.png").exists()) {
					continue;
				}
				GbFX fx = fxs.getFactory(type).createFx("fx_" + type);
				fx.setFxState(false);
				onFx(() -> fxs.addFx(fx));
			}
			for (String type : nodes.getAllAddableTypeList()) {
				onFx(() -> nodes.addNode(nodes.getFactory(type).createNode("n_" + type)));
			}
			ImagesetFx images = (ImagesetFx) fxs.findNodeByName("fx_ImagesetFx");
			ImageItem item = new ImageItem();
			item.setFilename("test.png");
			item.findParameterByName("posX").setFloatValue(-12.5f);
			images.addImage(item);
			images.addImage(new ImageItem()); // never given a file
			((Object3DFx) fxs.findNodeByName("fx_Object3DFx")).setShapeFilename("other.obj");
			fxs.findNodeByName("fx_SupernovaFx").findParameterByName("fxX").setFloatValue(-3.5f);
			GbPolygen poly = (GbPolygen) nodes.findNodeByName("n_Polygen");
			// The polyline runs from 10 at time 0 to 30 at time 1000, so after loading, time 250
			// gives 10 + 20 × 250 / 1000 = 15.
			poly.setPolyString("0,10;1000,30");
			poly.resetPoly();
			GbRandomset typedSet = (GbRandomset) nodes.getFactory("RandomSet").createNode("n_typedSet");
			typedSet.setRandomString("1, 2, 3");
			onFx(() -> nodes.addNode(typedSet));
			GbFX circle = fxs.findNodeByName("fx_CircleFx");
			onFx(() -> circle.findParameterByName("radius").attachChannel("n_SinNode_sin"));
			onFx(() -> fxs.findNodeByName("fx_SpinetraceFx").findParameterGroupByName("spectrum").assignChannelGroup("InputFFT_fft"));
			circle.findParameterByName("x").setValue(-7);
			// Relayout gives every box a position, so saved and loaded positions can be compared.
			onFx(() -> app.relayoutVisNodes());

			File file = File.createTempFile("gbumps-setup", ".json");
			file.deleteOnExit();
			// what btn_save writes to the chosen file
			ObjectMapper serializer = new ObjectMapper();
			serializer.configure(SerializationFeature.INDENT_OUTPUT, true);
			serializer.writeValue(file, new LoadSaveBundle(nodes, fxs));

			// The lists are copied because the Reset below empties the registries.
			List<GbFX> savedFx = new ArrayList<>(fxs.getFxList());
			List<GbNode> savedNodes = new ArrayList<>(nodes.getNodeList());
			onFx(() -> menu("Reset").fire());
			// what btn_load reads from the chosen file, after its reset
			JsonNode root = new ObjectMapper().readTree(new String(Files.readAllBytes(file.toPath())));
			onFx(() -> {
				NodeRegistry.deserialize(root.path("nodeRegistry"));
				FxRegistry.deserialize(root.path("fxRegistry"));
				// Loaded effects are switched off again before any drawing resumes.
				for (GbFX fx : fxs.getAllFx()) {
					fx.setFxState(false);
				}
				app.rebuildFxList();
				app.rebuildNodeList();
			});

			// Each saved effect is matched by name: same class, a factory for its stored type
			// name, same position and equal parameters in the same order.
			assertEquals(savedFx.size(), fxs.getAllFx().length);
			for (GbFX old : savedFx) {
				GbFX fx = fxs.findNodeByName(old.getFxInstanceName());
				assertNotNull(fx, old.getFxInstanceName());
				assertEquals(old.getClass(), fx.getClass());
				assertNotNull(fxs.getFactory(fx.getFxName()), "factory of stored type " + fx.getFxName());
				assertEquals(old.getXPos(), fx.getXPos());
				assertEquals(old.getYPos(), fx.getVisNode().getPosY());
				assertEquals(old.getParameters().size(), fx.getParameters().size());
				for (int i = 0; i < old.getParameters().size(); i++) {
					GbParameter p = old.getParameters().get(i);
					assertTrue(p.equals(fx.getParameters().get(i)), old.getFxInstanceName() + "." + p.getName());
				}
			}
			assertEquals(savedNodes.size(), nodes.getAllFx().length);
			for (GbNode old : savedNodes) {
				GbNode n = nodes.findNodeByName(old.getInstanceName());
				assertEquals(old.getClass(), n.getClass());
				assertEquals(old.getXPos(), n.getVisNode().getPosXProperty().get());
				// The loop runs over the saved node's parameters, so the loaded node must have at
				// least as many.
				for (int i = 0; i < old.getAllParameters().size(); i++) {
					assertTrue(old.getAllParameters().get(i).equals(n.getAllParameters().get(i)), old.getInstanceName());
				}
			}
			ImageItem loadedItem = ((ImagesetFx) fxs.findNodeByName("fx_ImagesetFx")).getImages().get(0);
			assertEquals(2, ((ImagesetFx) fxs.findNodeByName("fx_ImagesetFx")).getImages().size());
			assertEquals(-12.5f, loadedItem.findParameterByName("posX").getFloatValue());
			assertEquals(-3.5f, fxs.findNodeByName("fx_SupernovaFx").findParameterByName("fxX").getFloatValue());
			assertEquals("other.obj", ((Object3DFx) fxs.findNodeByName("fx_Object3DFx")).getShapeFilename());
			assertEquals(15, ((GbPolygen) nodes.findNodeByName("n_Polygen")).getValueForTime(250));
			assertEquals("1, 2, 3", ((GbRandomset) nodes.findNodeByName("n_typedSet")).getRandomString());
			GbParameter radius = fxs.findNodeByName("fx_CircleFx").findParameterByName("radius");
			assertEquals("n_SinNode_sin", radius.getChannelName());
			assertTrue(hasLink("fx_CircleFx-radius<->n_SinNode_sin"));
			// a group's parameters are attached once, by the group
			assertEquals(1, VisManager.getManager().getMainLinkGroup().getChildren().stream()
					.filter(l -> ((VisLink) l).getLinkName().equals("fx_SpinetraceFx-spectrum_3<->InputFFT_fft_3")).count());
			assertEquals(-7, fxs.findNodeByName("fx_CircleFx").findParameterByName("x").getValue());
		} finally {
			for (GbFX fx : fxs.getAllFx()) {
				fx.setFxState(false);
			}
			CompositeRenderer.getRenderer().loop();
		}
	}

	// ---- closing the main window ends the program

	@Test
	void closingTheMainWindowEndsTheProgram() throws Exception {
		assertClosingEnds();
	}

	@Test
	void closingTheMainWindowInDemoModeEndsTheProgram() throws Exception {
		assertClosingEnds("demo");
	}

	static void assertClosingEnds(String... args) throws Exception {
		// assumeP3D skips the test when a P3D window cannot be shown.
		TestSupport.assumeP3D();
		String java = System.getProperty("java.home") + "/bin/java";
		File log = File.createTempFile("gbumps-close", ".log");
		log.deleteOnExit();
		// The child JVM uses the test's Java and class path and runs Launch, with any given
		// arguments passed on.
		List<String> command = new ArrayList<>(List.of(java, "-cp", System.getProperty("java.class.path"), Launch.class.getName()));
		command.addAll(List.of(args));
		Process child = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
		// A child still running after 90 seconds is killed, and its log is printed with the failed
		// assertion.
		boolean ended = child.waitFor(90, TimeUnit.SECONDS);
		if (!ended) {
			child.destroyForcibly();
		}
		String out = new String(Files.readAllBytes(log.toPath()));
		assertTrue(ended, out);
		assertTrue(out.contains("Closing Gbumps"), out);
	}

	/**
	 * Starts MainUI as the JavaFX launcher does (in demo mode when given an argument) and closes
	 * its window once it shows.
	 */
	public static class Launch {
		public static void main(String[] args) {
			// Any argument turns on demo mode.
			MainUI.demoEnabled = args.length > 0;
			// Every 500 ms the thread posts a close of the main window once it shows;
			// Platform.runLater throws until the toolkit has started, and that is caught.
			Thread closer = new Thread(() -> {
				while (true) {
					try {
						Thread.sleep(500);
						Platform.runLater(() -> {
							Stage main = TestSupport.mainWindow();
							if (main != null && main.isShowing()) {
								main.close();
							}
						});
					} catch (Exception e) {
						// toolkit not started yet
					}
				}
			});
			// A daemon thread does not keep the JVM alive once the application has ended.
			closer.setDaemon(true);
			closer.start();
			// launch blocks until the application exits, which it must do after the window is
			// closed.
			Application.launch(MainUI.class, args);
		}
	}
}
