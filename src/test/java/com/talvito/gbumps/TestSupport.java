package com.talvito.gbumps;

import static org.junit.jupiter.api.Assertions.fail;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.talvito.gbumps.ui.MainUI;

import javafx.application.Platform;
import javafx.stage.Stage;
import javafx.stage.Window;

import processing.core.PApplet;

/**
 * Starts the program once per test JVM the way the JavaFX launcher starts MainUI, and runs code on
 * the JavaFX thread or against a running sketch.
 */
public final class TestSupport {

	private static MainUI app;

	private TestSupport() {
	}

	/** JOGL 2.3.2 ships no natives for other processors, so P3D sketches cannot open there. */
	public static void assumeP3D() {
		String arch = System.getProperty("os.arch");
		assumeTrue(arch.equals("amd64") || arch.equals("x86_64"), "no JOGL natives for " + arch);
	}

	public static synchronized MainUI startMainUI() throws Exception {
		assumeP3D();
		if (app == null) {
			Platform.startup(() -> { });
			Platform.setImplicitExit(false);
			MainUI main = new MainUI();
			main.init();
			onFx(() -> main.start(new Stage()));
			app = main;
		}
		return app;
	}

	public static Stage mainWindow() {
		for (Window window : Window.getWindows()) {
			if (window instanceof Stage && ((Stage) window).getTitle().startsWith("Gbumps")) {
				return (Stage) window;
			}
		}
		return null;
	}

	public static <T> T onFx(Callable<T> job) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(job.call());
			} catch (Throwable e) {
				result.completeExceptionally(e);
			}
		});
		return result.get(30, TimeUnit.SECONDS);
	}

	public static void onFx(Runnable job) throws Exception {
		onFx(() -> {
			job.run();
			return null;
		});
	}

	public static void waitFor(String what, BooleanSupplier condition) throws Exception {
		waitFor(what, condition, 20000);
	}

	public static void waitFor(String what, BooleanSupplier condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}

	/** How many pixels are brighter than near-black. */
	public static int lit(int[] pixels) {
		return (int) java.util.Arrays.stream(pixels).filter(p -> (p >> 16 & 0xff) + (p >> 8 & 0xff) + (p & 0xff) > 60).count();
	}

	/** The pixels of the next frame that sketch draws, read on its own animation thread. */
	public static int[] grabFrame(PApplet sketch) throws Exception {
		FrameGrab grab = new FrameGrab(sketch);
		sketch.registerMethod("post", grab);
		try {
			return grab.pixels.get(30, TimeUnit.SECONDS);
		} finally {
			sketch.unregisterMethod("post", grab);
		}
	}

	public static class FrameGrab {
		private final PApplet sketch;
		final CompletableFuture<int[]> pixels = new CompletableFuture<>();

		FrameGrab(PApplet sketch) {
			this.sketch = sketch;
		}

		public void post() {
			if (!pixels.isDone()) {
				sketch.loadPixels();
				pixels.complete(sketch.pixels.clone());
			}
		}
	}
}
