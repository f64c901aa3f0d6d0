package com.talvito.gbumps.fx;

import static com.talvito.gbumps.TestSupport.lit;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import com.talvito.gbumps.CompositeRenderer;
import com.talvito.gbumps.GbumpsConsts;
import com.talvito.gbumps.TestSupport;
import com.talvito.gbumps.fx.demo.EndSceneFx;
import com.talvito.gbumps.fx.imageset.ImageItem;
import com.talvito.gbumps.fx.imageset.ImagesetFx;
import com.talvito.gbumps.fx.object3d.Object3DFx;
import com.talvito.gbumps.parameters.GbParameter;

import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;

import redis.clients.jedis.Jedis;

/**
 * Effects added through their factories and drawn by the program's 160x120 CompositeRenderer,
 * alone: every effect that was on before a test is switched off for it and back on after.
 */
class EffectsRenderTest {

	private static final int W = 160, H = 120;
	private final List<GbFX> switchedOff = new ArrayList<>();
	private final List<GbFX> added = new ArrayList<>();

	@BeforeEach
	void alone() throws Exception {
		TestSupport.startMainUI();
		for (GbFX fx : FxRegistry.getRegistry().getAllFx()) {
			if (fx.isFxState()) {
				fx.setFxState(false);
				switchedOff.add(fx);
			}
		}
	}

	@AfterEach
	void restore() throws Exception {
		for (GbFX fx : added) {
			TestSupport.onFx(() -> FxRegistry.getRegistry().deleteFx(fx));
		}
		for (GbFX fx : switchedOff) {
			fx.setFxState(true);
		}
	}

	/** As FXAddUIController adds an effect (switched off), then switched on. */
	private GbFX add(String type) throws Exception {
		GbFX fx = TestSupport.onFx(() -> {
			GbFX created = FxRegistry.getRegistry().getFactory(type).createFx("t" + type);
			created.setFxState(false);
			FxRegistry.getRegistry().addFx(created);
			return created;
		});
		added.add(fx);
		fx.setFxState(true);
		return fx;
	}

	/** Sets every parameter whose name starts with name, detached from its channel first. */
	private static void set(GbFX fx, String name, float value) {
		for (GbParameter p : fx.getParameters()) {
			if (p.getName().startsWith(name)) {
				p.detachChannel();
				if (p.getType() == GbParameter.GbParameterType.FLOAT) {
					p.setFloatValue(value);
				} else {
					p.setValue((int) value);
				}
			}
		}
	}

	private static void set(GbFX fx, String settings) {
		if (settings == null) {
			return;
		}
		for (String setting : settings.split(";")) {
			String[] kv = setting.split("=");
			set(fx, kv[0], Float.parseFloat(kv[1]));
		}
	}

	/** A frame drawn after the last change, once a frame has gone by. */
	private static int[] frame() throws Exception {
		TestSupport.grabFrame(CompositeRenderer.getRenderer());
		return TestSupport.grabFrame(CompositeRenderer.getRenderer());
	}

	private static int r(int c) { return (c >> 16) & 0xff; }
	private static int g(int c) { return (c >> 8) & 0xff; }
	private static int b(int c) { return c & 0xff; }

	private static int differing(int[] a, int[] b) {
		int n = 0;
		for (int i = 0; i < a.length; i++) {
			// the outline of a full-canvas rect, in whatever stroke an earlier effect left, is not counted
			if (a.length == W * H && (i % W == 0 || i % W == W - 1 || i / W == 0 || i / W == H - 1)) continue;
			if (Math.abs(r(a[i]) - r(b[i])) + Math.abs(g(a[i]) - g(b[i])) + Math.abs(b(a[i]) - b(b[i])) > 30) n++;
		}
		return n;
	}

	private static ImageItem item(String file) {
		ImageItem item = new ImageItem();
		item.setFilename(file);
		item.findParameterByName("sizeX").setValue(50);
		item.findParameterByName("sizeY").setValue(50);
		return item;
	}

	/**
	 * type, settings that make it draw, key change, and what the key change does: "dark" (almost
	 * all of it gone) or "changed" (a tenth of the picture differs); optionally the colour of a
	 * SimpleBackFx under it.
	 */
	@ParameterizedTest
	@CsvSource({
			"SimpleBackFx, R=255, transparency=0, dark,",
			"SimpleFx, spectrum_=20;x=80;y=60, y=-100, dark,",
			"SimpleFX2, spectrum_=1, transparency=0, dark, R=255;G=255;B=255",
			"CircleFx, radius=60;x=80;y=60, x=-100, dark,",
			"RastersFx, , transparency=0, dark,",
			"SupernovaFx, , transparency=0, dark,",
			"SpinetraceFx, , transparency=0, dark,",
			"ImagesetFx, , transparency=0, dark,",
			"FrameFx, colB=255;top=30;bottom=70, top=0;bottom=100, dark,",
			"ReactiveSphereFx, , radius=0, dark,",
			"PlanesFx, , angle=0, changed,",
			"Pixels3D, , visible=0, dark,",
			"EndSceneFx, , visible=0, dark,",
			"Object3DFx, , size=0, dark,",
	})
	void effectDrawsAndKeyParameterChangesIt(String type, String setup, String key, String effect, String under) throws Exception {
		if (under != null) {
			set(add("SimpleBackFx"), under);
		}
		int[] base = frame();
		GbFX fx = add(type);
		if (fx instanceof ImagesetFx) {
			((ImagesetFx) fx).addImage(item("test.png"));
		}
		set(fx, setup);
		int[] before = drawn(base, type);
		set(fx, key);
		int[] after = frame();
		if (effect.equals("dark")) {
			assertTrue(differing(base, after) < differing(base, before) / 4, type + " " + key + ": " + differing(base, before) + " -> " + differing(base, after));
		} else {
			assertTrue(differing(before, after) > W * H / 10, type + " " + key + " changed " + differing(before, after));
		}
	}

	/** The first frame (within 5 s) where a thirtieth of the picture differs from base. */
	private static int[] drawn(int[] base, String what) throws Exception {
		int[] px = frame();
		for (long end = System.currentTimeMillis() + 5000; differing(base, px) < W * H / 30 && System.currentTimeMillis() < end;) {
			px = frame();
		}
		assertTrue(differing(base, px) >= W * H / 30, what + " draws nothing: " + differing(base, px));
		return px;
	}

	/** FilterFx over a red background with a pink circle, drawn by the effects below it. */
	@Test
	void filterTypesChangeTheKnownPicture() throws Exception {
		set(add("SimpleBackFx"), "R=255");
		set(add("CircleFx"), "radius=60;x=50;y=40");
		int[] orig = frame();
		GbFX filter = add("FilterFx");
		int[] none = null;
		for (int type = 0; type <= 9; type++) {
			set(filter, "type=" + type);
			int[] px = frame();
			String name = filter.findParameterByName("type").getEnumLabels().get(type);
			int flat = px[5 * W + 150]; // a pixel in the plain red area
			switch (type) {
			case 0:
				none = px;
				assertEquals(0xff0000, flat & 0xffffff, name);
				assertTrue(differing(orig, px) < W * H / 20, name + " " + differing(orig, px));
				break;
			case 1:
				assertTrue(Math.abs(r(flat) - 128) < 8 && r(flat) == g(flat) && g(flat) == b(flat), name + " flat grey " + Integer.toHexString(flat));
				break;
			case 2:
				assertTrue(between(px) > between(none) + 50, name + " " + between(none) + " -> " + between(px));
				break;
			case 3:
				assertTrue((flat & 0xffffff) == 0 && lit(px) > 100 && lit(px) < W * H / 4, name + " " + lit(px));
				break;
			case 4:
				for (int c : px) {
					assertTrue(Math.abs(r(c) - g(c)) <= 1 && Math.abs(g(c) - b(c)) <= 1, name + " " + Integer.toHexString(c));
				}
				break;
			case 5:
				for (int i = 0; i < px.length; i++) {
					int x = i % W, y = i / W;
					// inside each block, away from its edge pixels (the sampler's level of detail jumps at block edges)
					if (x % 5 > 0 && y % 5 > 0 && x % 5 < 4 && y % 5 < 4) {
						int centre = px[(y - y % 5 + 2) * W + x - x % 5 + 2];
						assertEquals(0, differing(new int[] { centre }, new int[] { px[i] }), name + " block at " + x + "," + y);
					}
				}
				assertTrue(differing(orig, px) > 0, name);
				break;
			case 6:
				assertTrue(r(px[5 * W + 150]) < r(px[6 * W + 150]) / 2 || r(px[6 * W + 150]) < r(px[5 * W + 150]) / 2, name);
				break;
			case 7:
				assertTrue(differing(orig, px) > 100, name + " " + differing(orig, px));
				break;
			case 8:
				int asym = 0;
				for (int i = 0; i < px.length; i++) {
					if (differing(new int[] { px[i] }, new int[] { px[(H - 1 - i / W) * W + i % W] }) > 0) asym++;
				}
				assertTrue(asym < 200 && differing(orig, px) > 500, name + " " + asym + " " + differing(orig, px));
				break;
			case 9:
				int split = 0;
				for (int i = 0; i < px.length; i++) {
					if (g(px[i]) == g(orig[i]) && Math.abs(r(px[i]) - r(orig[i])) > 100) split++;
				}
				assertTrue(split > 20, name + " " + split);
				break;
			}
		}
	}

	/** A FilterFx built with no name, as MainUI builds the one it takes the factory from, draws too. */
	@Test
	void filterBuiltWithoutANameDraws() throws Exception {
		set(add("SimpleBackFx"), "R=255");
		GbFX filter = new com.talvito.gbumps.fx.filter.FilterFx();
		added.add(filter);
		TestSupport.onFx(() -> FxRegistry.getRegistry().addFx(filter));
		assertEquals(0xff0000, frame()[5 * W + 150] & 0xffffff);
	}

	/** Pixels whose green lies strictly between the circle's and the background's. */
	private static int between(int[] px) {
		int n = 0;
		for (int c : px) {
			if (g(c) > 10 && g(c) < 110) n++;
		}
		return n;
	}

	/** Spectrum groups and channels are fed by the InputFFT node's level channels. */
	@Test
	void spectrumParametersFollowInputFFT() throws Exception {
		try (Jedis jedis = new Jedis(GbumpsConsts.redisHostname, GbumpsConsts.redisPort)) {
			for (String type : new String[] { "SimpleFx", "SimpleFX2", "RastersFx", "SupernovaFx", "SpinetraceFx" }) {
				GbFX fx = add(type);
				GbParameter p = fx.findParameterByName("spectrum_3");
				assertEquals("InputFFT_fft_3", p.getChannelName(), type);
				long end = System.currentTimeMillis() + 5000;
				while (p.getValue() != 777 && System.currentTimeMillis() < end) {
					jedis.publish("InputFFT_fft_3", "777");
					Thread.sleep(2);
				}
				assertEquals(777, p.getValue(), type);
			}
		}
	}

	private static <T> T find(Parent root, String selector) {
		@SuppressWarnings("unchecked")
		T node = (T) root.lookup(selector);
		assertNotNull(node, selector);
		return node;
	}

	@Test
	void customEditorsChangeTheirEffects() throws Exception {
		for (String type : new String[] { "RastersFx", "SupernovaFx", "SpinetraceFx" }) {
			GbFX fx = add(type);
			int set = TestSupport.onFx(() -> {
				Parent ui = (Parent) fx.getCustomUI();
				ComboBox<?> combo = find(ui, ".combo-box");
				combo.getSelectionModel().select(2);
				((Button) find(ui, ".button")).fire();
				return (Integer) fx.getClass().getMethod("getCurrentColorSet").invoke(fx);
			});
			assertEquals(2, set, type);
		}

		// EndScene: the animation, run on to its last screen, starts again from its first frame
		EndSceneFx end = (EndSceneFx) add("EndSceneFx");
		java.lang.reflect.Field count = EndSceneFx.class.getDeclaredField("frame");
		count.setAccessible(true);
		count.setInt(end, 700);
		frame();
		assertTrue(count.getInt(end) > 700);
		TestSupport.onFx(() -> ((ButtonBase) ((Parent) end.getCustomUI()).lookup(".button")).fire());
		assertTrue(count.getInt(end) < 400, "reset to " + count.getInt(end));

		// Object3D: a model of one's own (what the file chooser gives) replaces logo.obj
		Object3DFx obj = (Object3DFx) add("Object3DFx");
		String field = TestSupport.onFx(() -> ((TextField) ((Parent) obj.getCustomUI()).lookup(".text-field")).getText());
		assertEquals("logo.obj", field);
		File model = File.createTempFile("plane", ".obj");
		Files.writeString(model.toPath(), "v -3 -3 0\nv 3 -3 0\nv 3 3 0\nv -3 3 0\nf 1 2 3 4\n");
		int[] cube = frame();
		obj.setShapeFilename(model.getAbsolutePath());
		assertTrue(differing(cube, frame()) > W * H / 4, "own model drawn");
	}

	@Test
	void imagesetEditorAddsItemsAndShowsNewlyLoadedPicture() throws Exception {
		// the item rows hold GbParameterUI.fxml rows (written with the main-window views)
		assumeTrue(GbParameter.class.getResource("GbParameterUI.fxml") != null, "no GbParameterUI.fxml");
		ImagesetFx fx = (ImagesetFx) add("ImagesetFx");
		int items = TestSupport.onFx(() -> {
			Parent ui = (Parent) fx.getCustomUI();
			((Button) find(ui, ".button")).fire();
			return ((VBox) ((ScrollPane) find(ui, ".scroll-pane")).getContent()).getChildren().size();
		});
		assertEquals(1, items);
		assertEquals(1, fx.getImages().size());
		ImageItem item = fx.getImages().get(0);
		item.findParameterByName("sizeX").setValue(100);
		item.findParameterByName("sizeY").setValue(100);
		item.setFilename("test.png");
		assertEquals(0xffffff, frame()[W * H / 2] & 0xffffff);

		File red = File.createTempFile("red", ".png");
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
		img.setRGB(0, 0, 8, 8, java.util.Collections.nCopies(64, 0xff0000).stream().mapToInt(i -> i).toArray(), 0, 8);
		ImageIO.write(img, "png", red);
		item.setFilename(red.getAbsolutePath());
		assertEquals(0xff0000, frame()[W * H / 2] & 0xffffff);
	}
}
