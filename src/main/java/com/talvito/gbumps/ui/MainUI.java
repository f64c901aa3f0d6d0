/*
 * Main JavaFX window, whose state is kept mostly in static fields. The launcher calls init()
 * first: it creates the managers, starts a Processing CompositeRenderer sketch, registers the node
 * and effect factories, then either starts the scripted timeline or loads a test setup. start()
 * then loads MainUI.fxml and fills the effect list, the node list and the visualisation panes.
 * Menu handlers open and close the thumbnail and full-screen renderers, tracking them in
 * thumbEnabled and fullEnabled and passing the increase-frame flag between them. Save and load
 * write and read both registries as one JSON document with nodeRegistry and fxRegistry sections.
 */
package com.talvito.gbumps.ui;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.jogamp.newt.opengl.GLWindow;
import com.talvito.gbumps.CompositeRenderer;
import com.talvito.gbumps.GbumpsConsts;
import com.talvito.gbumps.fx.FxRegistry;
import com.talvito.gbumps.fx.GbFX;
import com.talvito.gbumps.fx.demo.EndSceneFx;
import com.talvito.gbumps.fx.demo.PlanesFx;
import com.talvito.gbumps.fx.filter.FilterFx;
import com.talvito.gbumps.fx.imageset.ImageItem;
import com.talvito.gbumps.fx.imageset.ImagesetFx;
import com.talvito.gbumps.fx.object3d.Object3DFx;
import com.talvito.gbumps.fx.pixels3d.Pixels3D;
import com.talvito.gbumps.fx.rasters.RastersFx;
import com.talvito.gbumps.fx.supernova.SupernovaFx;
import com.talvito.gbumps.messaging.MessagingManager;
import com.talvito.gbumps.node.GbNode;
import com.talvito.gbumps.node.NodeRegistry;
import com.talvito.gbumps.node.inputfft.GbInputFFT;
import com.talvito.gbumps.node.math.GbMath;
import com.talvito.gbumps.node.nselector.GbMultiSelector;
import com.talvito.gbumps.node.polygen.GbPolygen;
import com.talvito.gbumps.node.randomgen.GbRandomgen;
import com.talvito.gbumps.node.randomizer.GbRandomizer;
import com.talvito.gbumps.node.randomset.GbRandomset;
import com.talvito.gbumps.node.script.GbScriptNode;
import com.talvito.gbumps.node.selector.GbSelector;
import com.talvito.gbumps.node.sin.GbSinNode;
import com.talvito.gbumps.operations.LoadSaveBundle;
import com.talvito.gbumps.scripting.Script;
import com.talvito.gbumps.scripting.TimelineManager;
import com.talvito.gbumps.scripting.TimelineManagerUIController;
import com.talvito.gbumps.ui.view.FXAddUIController;
import com.talvito.gbumps.ui.view.FXListItemController;
import com.talvito.gbumps.ui.view.NodeAddUIController;
import com.talvito.gbumps.ui.view.NodeListItemController;
import com.talvito.gbumps.ui.visualize.VisManager;
import com.talvito.gbumps.ui.visualize.VisNode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

import javafx.application.Application;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import processing.core.PApplet;

public class MainUI extends Application {

	private static MainUI app;
	private static Logger logger;
	private static FxRegistry fxRegistry;
	private static NodeRegistry nodeRegistry;
	private static VisManager visManager;
	private static HBox rootLayout;
	private static int fxCount = 0;
	private static MessagingManager mManager;
	private static Stage primaryStage;
	private static PApplet fft;
	private static PApplet renderer;
	private static CompositeRenderer compositeRendererThumb;
	/**
	 * Instance fields, so they are set when the launcher constructs the application, from whatever
	 * demoEnabled holds at that moment. stop() and the show/hide handlers read them to tell which
	 * renderer is running, and flip them as windows are opened and closed.
	 */
	private boolean thumbEnabled = !demoEnabled;

	private static CompositeRenderer compositeRendererFull;
	/**
	 * Starts true only in demo mode, matching the full-screen renderer that init() opens then.
	 */
	private boolean fullEnabled = demoEnabled;

	/**
	 * Read in init() and by the two renderer flags above. True starts a presentation renderer and
	 * the script; false starts the 160x120 thumbnail renderer and the test setup.
	 */
	static boolean demoEnabled = false;

	/**
	 * Scene built in initRootLayout around the loaded root; the box and pane lookups search it by
	 * id.
	 */
	Scene scene;

	@FXML
	VBox fxVbox;
	@FXML
	VBox nodeVbox;
	@FXML
	HBox mainBox;

	@FXML
	ScrollPane nodeScrollPane;

	@FXML
	RadioMenuItem preview;
	@FXML
	RadioMenuItem fullscreen;
	@FXML
	RadioMenuItem scriptToggle;
	@FXML
	MenuItem saveItem;
	@FXML
	MenuItem loadItem;

	@FXML
	javafx.scene.layout.Pane visuPane;
	@FXML
	javafx.scene.layout.Pane visuPaneLinks;

	public MainUI() {

	}

	/**
	 * Called by the launcher before start(), so nothing here may use the stage, the scene or the
	 * logger, all of which start() sets up.
	 */
	public void init() {
		visManager = new VisManager();
		mManager = new MessagingManager();
		nodeRegistry = NodeRegistry.getRegistry();
		fxRegistry = FxRegistry.getRegistry();

		// init PApplet
		if (demoEnabled == false) {
			renderer = new PApplet();
			// 160x120 is also the size resizeRendererLow sets, so the thumbnail starts at the low
			// preset.
			compositeRendererThumb = new CompositeRenderer(160, 120);
			PApplet.runSketch(new String[] { "" }, compositeRendererThumb);
			// As for the reopened thumbnail: closing it (menu or window) must not end the program.
			GbUIUtils.removeExitEvent(compositeRendererThumb.getSurface());
			// At start only the renderer opened here gets the increase-frame flag; the show/hide
			// handlers move it later.
			compositeRendererThumb.setIncreaseFrame(true);
		} else {
			renderer = new PApplet();
			compositeRendererFull = new CompositeRenderer(0, 0);
			// --present with --display=1 asks Processing to show the sketch full-screen on that
			// display.
			PApplet.runSketch(new String[] { "--present", "--display=1", "test" }, compositeRendererFull);
			compositeRendererFull.setIncreaseFrame(true);
		}

		// register node types
		nodeRegistry.registerFxType(new GbSinNode().getNodeFactory());
		nodeRegistry.registerFxType(new GbScriptNode().getNodeFactory());
		nodeRegistry.registerFxType(new GbRandomizer().getNodeFactory());
		nodeRegistry.registerFxType(new GbInputFFT().getNodeFactory());
		nodeRegistry.registerFxType(new GbSelector().getNodeFactory());
		nodeRegistry.registerFxType(new GbMultiSelector().getNodeFactory());
		nodeRegistry.registerFxType(new GbRandomgen().getNodeFactory());
		nodeRegistry.registerFxType(new GbPolygen().getNodeFactory());
		nodeRegistry.registerFxType(new GbMath().getNodeFactory());
		nodeRegistry.registerFxType(new GbRandomset().getNodeFactory());

		// register FX types
		fxRegistry.registerFxType(new com.talvito.gbumps.fx.dummyeffects.SimpleBackgroundFX().getFXFactory());
		fxRegistry.registerFxType(new com.talvito.gbumps.fx.dummyeffects.SimpleFx().getFXFactory());
		fxRegistry.registerFxType(new com.talvito.gbumps.fx.dummyeffects.SimpleFx2().getFXFactory());
		fxRegistry.registerFxType(new com.talvito.gbumps.fx.dummyeffects.CircleFx().getFXFactory());
		fxRegistry.registerFxType(new com.talvito.gbumps.fx.rasters.RastersFx().getFXFactory());
		fxRegistry.registerFxType(new com.talvito.gbumps.fx.supernova.SupernovaFx().getFXFactory());
		fxRegistry.registerFxType(new com.talvito.gbumps.fx.spinetrace.SpinetraceFx().getFXFactory());
		fxRegistry.registerFxType(new com.talvito.gbumps.fx.imageset.ImagesetFx().getFXFactory());
		fxRegistry.registerFxType(new com.talvito.gbumps.fx.frame.FrameFx().getFXFactory());
		fxRegistry.registerFxType(new com.talvito.gbumps.fx.reactivesphere.ReactiveSphereFx().getFXFactory());
		fxRegistry.registerFxType(new FilterFx().getFXFactory());
		fxRegistry.registerFxType(new com.talvito.gbumps.fx.visualcpu.VisCpuFx().getFXFactory());
		fxRegistry.registerFxType(new Object3DFx().getFXFactory());
		fxRegistry.registerFxType(new EndSceneFx().getFXFactory());
		fxRegistry.registerFxType(new PlanesFx().getFXFactory());
		fxRegistry.registerFxType(new Pixels3D().getFXFactory());

		// demo mode starts the script, otherwise a test setup is loaded
		if (demoEnabled == true) {
			enableScriptingOnStart();
			reloadScriptOnStart();
		} else {
			initializeNodeStack();
			initializeFxStack();
		}

	}

	@Override
	public void start(Stage primaryStage) {
		logger = LoggerFactory.getLogger(MainUI.class);
		logger.info("Initializing Gbumps " + GbumpsConsts.gbumpsVersion);
		// Kept in the static field so the save and load dialogs can use it as their owner window.
		this.primaryStage = primaryStage;
		initRootLayout();
	}

	// some after close behavior
	public void stop() {
		// The renderer's exit ends the program from its next frame, which a hidden window never
		// draws, so the window is not hidden here.
		if (thumbEnabled) {
			compositeRendererThumb.exit();
		}

		if (fullEnabled) {
			compositeRendererFull.exit();
		}

		// The FFT input node is found in the registry by name; its input is stopped and its window
		// disposed and hidden, so that window does not stay open once the JavaFX side has shut
		// down.
		GbInputFFT inputFFT = (GbInputFFT) NodeRegistry.getRegistry().findNodeByName(GbumpsConsts.fftNodeName);
		inputFFT.getInputFFT().stop();
		inputFFT.getInputFFT().frame.dispose();
		inputFFT.getInputFFT().frame.setVisible(false);
		logger.info("Closing Gbumps...Bye!");
	}

	/**
	 * Any exception here is only logged and printed; the steps after the failing one, such as
	 * show() or attaching the panes, are skipped.
	 */
	public void initRootLayout() {

		try {
			FXMLLoader loader = new FXMLLoader();
			// MainUI.fxml is resolved next to this class on the classpath.
			loader.setLocation(MainUI.class.getResource("MainUI.fxml"));
			rootLayout = (HBox) loader.load();
			scene = new Scene(rootLayout);
			rootLayout.applyCss();

			// The boxes are looked up by id in the built scene and stored on this instance,
			// because rebuildFxList and rebuildNodeList fill them through these fields.
			fxVbox = (VBox) scene.lookup("#fxVbox");
			if (fxVbox == null) {
				logger.info("nodeVbox not found!");
			}

			nodeVbox = (VBox) scene.lookup("#nodeVbox");
			if (nodeVbox == null) {
				logger.info("nodeVbox not found!");
			}

			// The lists are filled before show(), so the window first appears with every
			// registered effect and node listed.
			rebuildFxList();
			rebuildNodeList();

			primaryStage.setScene(scene);
			primaryStage.setTitle("Gbumps " + GbumpsConsts.gbumpsVersion);
			primaryStage.show();

			// The panes receive VisManager's node group and link group; btn_reset and btn_load
			// detach and reattach these same groups.
			visuPane = (javafx.scene.layout.Pane) scene.lookup("#visuPane");
			visuPane.getChildren().add(VisManager.getManager().getMainGroup());

			visuPaneLinks = (javafx.scene.layout.Pane) scene.lookup("#visuPaneLinks");
			visuPaneLinks.getChildren().add(VisManager.getManager().getMainLinkGroup());

		} catch (Exception e) {
			logger.error("Cannot initialize FXMLLoader");
			e.printStackTrace();
		}
	}

	/**
	 * Handler wired from the FXML that rebuilds both lists and then puts the visual nodes back on
	 * the grid.
	 */
	@FXML
	public void rebuildLists() {
		rebuildFxList();
		rebuildNodeList();
		relayoutVisNodes();
	}

	/**
	 * Places the visual nodes on a grid with steps of 120 across and 50 down, starting at (10,10)
	 * and wrapping once x passes 550, so five fit per row: x runs 10, 130, 250, 370, 490, and the
	 * sixth node, finding x at 610, goes to (10,60).
	 */
	public void relayoutVisNodes() {
		logger.info("relayout nodes");
		ArrayList<VisNode> nodes = VisManager.getManager().getVisNodes();
		int posX = 10;
		int posY = 10;
		for (VisNode node : nodes) {
			if (posX > 550) {
				posX = 10;
				posY += 50;
			}
			// The position is written to the node's model, to the box's translation and to its
			// position properties, so all three agree after the relayout.
			node.getVisable().setXPos(posX);
			node.getVisable().setYPos(posY);

			node.getBox().setTranslateX(posX);
			node.getBox().setTranslateY(posY);

			node.getPosXProperty().set(posX);
			node.getPosYProperty().set(posY);

			logger.info("layouting:" + node.getVisable().getInstanceName() + " to:" + posX + "," + posY);
			posX += 120;
		}
	}

	/**
	 * Test setup loaded by init() outside demo mode, through the image-set variant below.
	 */
	public static void initializeFxStack() {
		// add few FXes to storage for test
		initializeFxStackImagesetFx();
	}

	/**
	 * Alternative test setup with one raster, one supernova and one filter effect, each under a
	 * test name.
	 */
	public static void initializeFxStackBasic() {
		RastersFx rasters = new RastersFx("testRasters");
		fxRegistry.addFx(rasters);

		SupernovaFx testSupNova = new SupernovaFx("testNova");
		fxRegistry.addFx(testSupNova);

		FilterFx testFilter = new FilterFx("testFilter");
		fxRegistry.addFx(testFilter);

	}

	/**
	 * Builds one image-set effect holding a single 50x50 item read from test.png, selects that
	 * item as image 0 and sets transparency to 100.
	 */
	public static void initializeFxStackImagesetFx() {
		ImagesetFx testImage = new ImagesetFx("testImage");
		ImageItem testItem = new ImageItem();
		testItem.setFilename("test.png");

		testItem.findParameterByName("sizeX").setValue(50);
		testItem.findParameterByName("sizeY").setValue(50);
		testImage.addImage(testItem);
		testImage.findParameterByName("currentImage").setValue(0);
		testImage.findParameterByName("transparency").setValue(100);
		fxRegistry.addFx(testImage);
	}

	public static void initializeNodeStack() {
		GbInputFFT gbInputFFT = (GbInputFFT) nodeRegistry.findNodeByName(GbumpsConsts.fftNodeName);
	}

	/**
	 * launch() constructs this class, then calls init() and start(Stage) on it; stop() follows
	 * when the application exits.
	 */
	public static void main(String[] args) {
		launch(args);
	}

	/**
	 * Copies the menu toggle's state onto the FFT input's scripted flag each time the item is
	 * clicked.
	 */
	@FXML
	public void enableDisableScripting() {
		if (scriptToggle.isSelected()) {
			GbInputFFT gbFFT = (GbInputFFT) nodeRegistry.findNodeByChannel(GbumpsConsts.fftNodeName);
			gbFFT.getInputFFT().setScripted(true);
		} else {
			GbInputFFT gbFFT = (GbInputFFT) nodeRegistry.findNodeByChannel(GbumpsConsts.fftNodeName);
			gbFFT.getInputFFT().setScripted(false);
		}
	}

	public void enableScriptingOnStart() {
		GbInputFFT gbFFT = (GbInputFFT) nodeRegistry.findNodeByChannel(GbumpsConsts.fftNodeName);
		gbFFT.getInputFFT().setScripted(true);
	}

	/**
	 * The timeline is paused, replaced by a fresh TimelineManager that Script.populateTimeline
	 * fills, and only then started, so playback runs over the complete script and none of the old
	 * manager's events.
	 */
	public void reloadScriptOnStart() {
		GbInputFFT gbFFT = (GbInputFFT) nodeRegistry.findNodeByChannel(GbumpsConsts.fftNodeName);
		gbFFT.getInputFFT().pauseTimeline();
		gbFFT.getInputFFT().setTimelineManager(new TimelineManager());
		Script.populateTimeline(gbFFT.getInputFFT().getTimelineManager());
		gbFFT.getInputFFT().startTimeline();
	}

	/**
	 * Opens the script manager window from TimelineManagerUI.fxml, resolved next to
	 * TimelineManager, and hands this window to its controller.
	 */
	@FXML
	public void openScriptView() {
		GbInputFFT gbFFT = (GbInputFFT) nodeRegistry.findNodeByChannel(GbumpsConsts.fftNodeName);
		GbRootControllerCtx ctx = GbUIUtils.ctxLoader(TimelineManager.class.getResource("TimelineManagerUI.fxml"));
		TimelineManagerUIController timelineController = (TimelineManagerUIController) ctx.getController();
		timelineController.attachMain(this);
		GbUIUtils.openUIWindow(ctx.getRoot(), "Script Manager:");
	}

	/**
	 * Each branch runs only when the menu state and fullEnabled disagree, so repeated calls with
	 * the same selection do nothing.
	 */
	@FXML
	public void showHideFullScreen() {
		// disable compositeRendererFull if set to false
		if (!fullscreen.isSelected() && fullEnabled) {
			
			// Teardown order: stop the sketch, dispose and hide its frame, then destroy the native
			// surface, which is cast to JOGL's GLWindow and so assumes an OpenGL renderer.
			compositeRendererFull.stop();
			compositeRendererFull.frame.dispose();
			compositeRendererFull.frame.setVisible(false);
			((GLWindow)compositeRendererFull.getSurface().getNative()).destroy();
			fullEnabled = false;
			// With the full-screen window gone, the thumbnail takes back the increase-frame flag.
			compositeRendererThumb.setIncreaseFrame(true);

		}
		// enable compositeRendererFull if set to true
		if (fullscreen.isSelected() && !fullEnabled) {
			renderer = new PApplet();
			// A new renderer is built on each enable; the one torn down above is not reused, and
			// its exit event is removed like the thumbnail's.
			compositeRendererFull = new CompositeRenderer(0, 0);
			PApplet.runSketch(new String[] { "--present", "--display=2", "test" }, compositeRendererFull);
			GbUIUtils.removeExitEvent(compositeRendererFull.getSurface());
			fullEnabled = true;
			compositeRendererFull.setIncreaseFrame(true);
			// The full-screen renderer now holds the increase-frame flag and the thumbnail gives
			// it up.
			compositeRendererThumb.setIncreaseFrame(false);
		}
	}

	/**
	 * Mirrors showHideFullScreen for the thumbnail, comparing the menu state with thumbEnabled.
	 */
	@FXML
	public void showHidePreview() {
		// disable compositeRendererThumb if set to false
		if (!preview.isSelected() && thumbEnabled) {
			
			// Same teardown as the full-screen renderer. The full-screen renderer, when open, takes
			// over the increase-frame flag.
			compositeRendererThumb.stop();
			compositeRendererThumb.frame.dispose();
			compositeRendererThumb.frame.setVisible(false);
			((GLWindow)compositeRendererThumb.getSurface().getNative()).destroy();
			thumbEnabled = false;
			if (fullEnabled) compositeRendererFull.setIncreaseFrame(true);

		}
		// enable compositeRendererThumb if set to true
		if (preview.isSelected() && !thumbEnabled) {
			// The reopened thumbnail always starts at 160x120, so a size chosen earlier from the
			// resize menu is not kept.
			compositeRendererThumb = new CompositeRenderer(160, 120);
			PApplet.runSketch(new String[] { "" }, compositeRendererThumb);
			GbUIUtils.removeExitEvent(compositeRendererThumb.getSurface());
			thumbEnabled = true;
			if (fullEnabled) compositeRendererFull.setIncreaseFrame(false);
			compositeRendererThumb.setIncreaseFrame(true);
		}
	}

	/**
	 * The four size presets all keep a 4:3 ratio and act only on the thumbnail renderer.
	 */
	@FXML
	public void resizeRendererLow() {
		logger.info("Set rendering to low");
		compositeRendererThumb.resize(160, 120);
	}

	@FXML
	public void resizeRendererMed() {
		logger.info("Set rendering to med");
		compositeRendererThumb.resize(320, 240);
	}

	@FXML
	public void resizeRendererHigh() {
		logger.info("Set rendering to high");
		compositeRendererThumb.resize(640, 480);
	}

	@FXML
	public void resizeRendererSHigh() {
		logger.info("Set rendering to shigh");
		compositeRendererThumb.resize(800, 600);
	}

	/**
	 * Only raises a flag on the thumbnail renderer; the capture is done by the renderer itself.
	 */
	@FXML
	public void takeScreenshot() {
		compositeRendererThumb.setTakeScreenshot(true);
	}
	
	// reset everything
	@FXML
	public void btn_reset() {
		fxRegistry.resetRegistry();
		nodeRegistry.resetRegistry();
		visuPane.getChildren().removeAll(VisManager.getManager().getMainGroup());
		visuPaneLinks.getChildren().removeAll(VisManager.getManager().getMainLinkGroup());
		VisManager.getManager().resetVisManager();
		rebuildFxList();
		rebuildNodeList();
		visuPane.getChildren().add(VisManager.getManager().getMainGroup());
		visuPaneLinks.getChildren().add(VisManager.getManager().getMainLinkGroup());
	}
	
	// save whole setup
	@FXML
	public void btn_save() {
		FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle("Save as:");
		File file = fileChooser.showSaveDialog(primaryStage);
		if(file != null) {
			LoadSaveBundle bundle = new LoadSaveBundle(NodeRegistry.getRegistry(), FxRegistry.getRegistry());
			ObjectMapper serializer = new ObjectMapper();
			serializer.configure(SerializationFeature.INDENT_OUTPUT, true);
			try {
				// A failure is shown to the user, so a failed save is not taken for a done one; the
				// file may be partly written.
				serializer.writeValue(file, bundle);
			} catch (JsonGenerationException e) {
				showFailure("Save", e);
			} catch (JsonMappingException e) {
				showFailure("Save", e);
			} catch (IOException e) {
				showFailure("Save", e);
			}
			
		}
	}

	// A failed save or load is shown in a dialog, so it is not taken for a done one.
	private static void showFailure(String what, IOException e) {
		e.printStackTrace();
		new Alert(Alert.AlertType.ERROR, what + " failed: " + e.getMessage()).showAndWait();
	}

	// load saved setup
	@FXML
	public void btn_load() {
		FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle("Open scene file:");
		fileChooser.getExtensionFilters().addAll(
				new FileChooser.ExtensionFilter("JSON", "*.json"),
				new FileChooser.ExtensionFilter("All Files", "*.*"));
		File file = fileChooser.showOpenDialog(primaryStage);	
		if(file != null) {
			String deJson = null;
			try {
				deJson = new String(Files.readAllBytes(file.toPath()));
			} catch (IOException e) {
				showFailure("Load", e);
				return;
			}
			ObjectMapper deserializeMapper = new ObjectMapper();
			JsonNode rootNode = null;
			try {
				rootNode = deserializeMapper.readTree(deJson);
			} catch (JsonProcessingException e) {
				showFailure("Load", e);
				return;
			} catch (IOException e) {
				showFailure("Load", e);
				return;
			}
			// The current setup is cleared only once a file is chosen and read, so cancelling or an
			// unreadable file keeps it.
			fxRegistry.resetRegistry();
			nodeRegistry.resetRegistry();		
			visuPane.getChildren().removeAll(VisManager.getManager().getMainGroup());
			visuPaneLinks.getChildren().removeAll(VisManager.getManager().getMainLinkGroup());
			VisManager.getManager().resetVisManager();
			visuPane.getChildren().add(VisManager.getManager().getMainGroup());
			visuPaneLinks.getChildren().add(VisManager.getManager().getMainLinkGroup());
			// path() returns a missing node instead of null when a section is absent, so a file
			// lacking one still reaches deserialize. Nodes are restored before effects.
			NodeRegistry.deserialize(rootNode.path("nodeRegistry"));			
			FxRegistry.deserialize(rootNode.path("fxRegistry"));
			// The lists are rebuilt from the restored registries.
			rebuildFxList();
			rebuildNodeList();
		}
	}

	@FXML
	public void btn_click() {
		// Opens the add-effect dialog from view/FXAddUI.fxml and hands this window to its
		// controller.
		GbRootControllerCtx ctx = GbUIUtils.ctxLoader(MainUI.class.getResource("view/FXAddUI.fxml"));
		FXAddUIController addUIController = (FXAddUIController) ctx.getController();
		addUIController.attachApp(this);
		GbUIUtils.openUIWindow(ctx.getRoot(), "Add FX:");
	}

	@FXML
	public void btn_node_click() {
		// Same for the add-node dialog, loaded from view/NodeAddUI.fxml.
		GbRootControllerCtx ctx = GbUIUtils.ctxLoader(MainUI.class.getResource("view/NodeAddUI.fxml"));
		NodeAddUIController addUIController = (NodeAddUIController) ctx.getController();
		addUIController.attachApp(this);
		GbUIUtils.openUIWindow(ctx.getRoot(), "Add node:");
	}

	/**
	 * Appends one list entry instead of rebuilding: the UI of the bottom-up array's element at
	 * index getAllFx().length - 1, e.g. index 2 with three effects; with none the index is -1 and
	 * the access throws.
	 */
	public void refreshFxUIList() {
		GbFX[] fxList = fxRegistry.getAllFxBottomUp();
		fxVbox.getChildren().add(fxList[fxRegistry.getAllFx().length - 1].getFXUISimple());
	}

	/**
	 * Discards every entry and builds one per effect, in bottom-up order, each from its own load
	 * of view/FXListItemUI.fxml with a controller bound to this window and that effect.
	 */
	public void rebuildFxList() {
		fxVbox.getChildren().clear();

		for (GbFX fx : fxRegistry.getAllFxBottomUp()) {
			GbRootControllerCtx ctx = GbUIUtils.ctxLoader(MainUI.class.getResource("view/FXListItemUI.fxml"));
			FXListItemController fxListItem = (FXListItemController) ctx.getController();
			fxListItem.attachAppFx(this, fx);
			fxVbox.getChildren().add(fxListItem.getUIPane());
		}
	}

	/**
	 * Same rebuild for the node list, one view/NodeListItemUI.fxml entry per registered node.
	 */
	public void rebuildNodeList() {
		nodeVbox.getChildren().clear();

		for (GbNode node : nodeRegistry.getAllFx()) {
			GbRootControllerCtx ctx = GbUIUtils.ctxLoader(MainUI.class.getResource("view/NodeListItemUI.fxml"));
			NodeListItemController controller = (NodeListItemController) ctx.getController();
			controller.attachAppFx(this, node);
			nodeVbox.getChildren().add(controller.getUIPane());
		}
	}

}
