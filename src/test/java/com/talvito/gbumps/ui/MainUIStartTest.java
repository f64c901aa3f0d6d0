package com.talvito.gbumps.ui;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.talvito.gbumps.CompositeRenderer;
import com.talvito.gbumps.TestSupport;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.stage.Stage;

class MainUIStartTest {

	@Test
	void startShowsTestSetupAndRendersOutput() throws Exception {
		TestSupport.startMainUI();
		Stage stage = TestSupport.mainWindow();
		assertNotNull(stage);
		String labels = TestSupport.onFx(() -> {
			StringBuilder text = new StringBuilder();
			for (Node label : stage.getScene().getRoot().lookupAll(".label")) {
				text.append(((Label) label).getText()).append('|');
			}
			return text.toString();
		});
		assertTrue(labels.contains("|testImage|ImagesetFx|"), labels);
		assertTrue(labels.contains("|InputFFT|InputFFT|"), labels);

		int frame = CompositeRenderer.getLastFrame();
		// the frame drawing when the count was read may be the one grabbed: grab the next one
		TestSupport.grabFrame(CompositeRenderer.getRenderer());
		int[] pixels = TestSupport.grabFrame(CompositeRenderer.getRenderer());
		assertTrue(CompositeRenderer.getLastFrame() > frame);
		// testImage draws the white test.png over the black background
		assertTrue(Arrays.stream(pixels).anyMatch(p -> (p & 0xffffff) != 0));
	}
}
