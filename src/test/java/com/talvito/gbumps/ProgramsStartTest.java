/*
 * Checks that two programs start. The first test opens MainNodeUI in a new Stage on the JavaFX
 * thread and reads its title and label texts. The second test runs this class's main in a child
 * JVM. That main starts GbumpsMain and polls for up to 30 s until the output renderer has drawn
 * more than 5 frames at width 640 and the FFT beat channel exists. It then prints a marker and
 * exits with 0, or exits with 1 on timeout. The parent checks the exit code and the marker in the
 * child's log.
 */
package com.talvito.gbumps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.talvito.gbumps.messaging.MessagingManager;
import com.talvito.gbumps.node.MainNodeUI;

import javafx.scene.control.Label;
import javafx.stage.Stage;

/** The node sandbox and the window-less GbumpsMain start. */
class ProgramsStartTest {

	@Test
	void mainNodeUIShowsTheSineNodeParameters() throws Exception {
		TestSupport.startMainUI();
		Stage stage = TestSupport.onFx(() -> {
			Stage s = new Stage();
			new MainNodeUI().start(s);
			return s;
		});
		try {
			assertTrue(stage.isShowing());
			assertEquals("Node Sandbox v0.11 (build 13102017)", stage.getTitle());
			// Label texts are joined with "|" in scene lookup order, so the contains check needs
			// the three names to appear next to each other in that order.
			String labels = TestSupport.onFx(() -> stage.getScene().getRoot().lookupAll(".label").stream()
					.map(l -> ((Label) l).getText()).collect(Collectors.joining("|")));
			assertTrue(labels.contains("period|amplitude|offset"), labels);
		} finally {
			// The window is closed in finally so that a failing assertion does not leave it open
			// for later tests in this shared JVM.
			TestSupport.onFx(stage::close);
		}
	}

	/** Runs GbumpsMain in this JVM, then reports whether both sketches are running. */
	public static void main(String[] args) throws Exception {
		GbumpsMain.main(args);
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			CompositeRenderer output = CompositeRenderer.getRenderer();
			if (output != null && output.frameCount > 5 && output.width == 640
					&& MessagingManager.getManager().hasChannel("InputFFT_fft_beat_7")) {
				System.out.println("BOTH SKETCHES RUNNING");
				System.exit(0);
			}
			Thread.sleep(100);
		}
		System.exit(1);
	}

	@Test
	void gbumpsMainStartsFftAndOutputSketches() throws Exception {
		// the child uses this JVM's Redis: its own cannot take the port
		TestSupport.startMainUI();
		File log = File.createTempFile("gbumpsmain", ".log");
		// The Surefire class path is preferred so the child also sees the test classes under
		// Maven. Otherwise this JVM's own class path is used.
		String classpath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		Process child = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", classpath, ProgramsStartTest.class.getName()).redirectErrorStream(true).redirectOutput(log).start();
		try {
			assertTrue(child.waitFor(60, TimeUnit.SECONDS), "GbumpsMain did not report in time");
			String out = Files.readString(log.toPath());
			assertEquals(0, child.exitValue(), out);
			assertTrue(out.contains("BOTH SKETCHES RUNNING"), out);
		} finally {
			// The child is killed even when waitFor timed out, so no stray JVM keeps running.
			child.destroyForcibly();
			log.delete();
		}
	}
}
