/*
 * Checks the registry's InputFFT node with line-in and file sources. Probes attached to its level
 * and beat channels are polled with NodeChannelsTest's helpers, and the sketch's public fields and
 * grabbed frames are read directly. A generated WAV file of 2 kHz bursts, loaded as
 * selectFileDialog would load it, drives the file path. The editor's controls switch source, seek,
 * and choose which band histories are drawn. Probes are detached after the test.
 */
package com.talvito.gbumps.node.inputfft;

import static com.talvito.gbumps.node.NodeChannelsTest.attach;
import static com.talvito.gbumps.node.NodeChannelsTest.await;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.talvito.gbumps.TestSupport;
import com.talvito.gbumps.node.NodeRegistry;
import com.talvito.gbumps.parameters.GbParameter;

import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;

/**
 * The registry's InputFFT node: its line-in levels and beats on the channels, its editor's file
 * and line switch, "go to" and band visibility, and its sensitivity parameters.
 */
class InputFFTNodeTest {

	/**
	 * Probes attached in the test; detach clears them all afterwards.
	 */
	private final List<GbParameter> probes = new ArrayList<>();

	@AfterEach
	void detach() {
		for (GbParameter probe : probes) {
			probe.detachChannel();
		}
	}

	/** Four seconds of silence with a 2 kHz burst of 100 ms every half second. */
	private static File pulses(Path dir) throws Exception {
		float rate = 44100;
		// Four seconds of mono 16-bit samples: 44100·4 samples at 2 bytes each, 352800 bytes.
		byte[] pcm = new byte[(int) rate * 4 * 2];
		for (int i = 0; i < pcm.length / 2; i++) {
			// A burst covers sample indices below 4410 (100 ms) within each 22050-sample
			// (half-second) period.
			boolean burst = i % (int) (rate / 2) < rate / 10;
			short s = burst ? (short) (30000 * Math.sin(2 * Math.PI * 2000 * i / rate)) : 0;
			// The low byte comes first, matching the little-endian AudioFormat below.
			pcm[2 * i] = (byte) s;
			pcm[2 * i + 1] = (byte) (s >> 8);
		}
		AudioFormat format = new AudioFormat(rate, 16, 1, true, false);
		File wav = dir.resolve("pulses.wav").toFile();
		// The stream length is given in frames, one per 16-bit mono sample.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, pcm.length / 2),
				AudioFileFormat.Type.WAVE, wav);
		return wav;
	}

	/** Pixels of the sketch's next frame that differ from its grey background. */
	private static int drawnPixels(InputFFT sketch) throws Exception {
		int drawn = 0;
		for (int p : TestSupport.grabFrame(sketch)) {
			// The alpha byte is masked off, so only the RGB value is compared with the grey
			// background.
			if ((p & 0xffffff) != 0xa0a0a0) drawn++;
		}
		return drawn;
	}

	@Test
	void lineLevelsFileBeatsSeekAndBandView(@TempDir Path dir) throws Exception {
		TestSupport.startMainUI();
		GbInputFFT node = (GbInputFFT) NodeRegistry.getRegistry().findNodeByName("InputFFT");
		InputFFT sketch = node.getInputFFT();
		GbParameter band3 = attach(probes, "InputFFT_fft_3", 0);
		GbParameter beat3 = attach(probes, "InputFFT_fft_beat_3", 1);
		await(() -> band3.getValue() > 0, "the 440 Hz line-in in band 3");
		await(() -> beat3.getValue() == 0, "no beat on the steady sine");
		// All 16 entries of band 3's beat history must be filled before beats can be judged.
		await(() -> IntStream.range(0, 16).allMatch(i -> sketch.beatBuffer[3][i] > 0), "band 3's whole beat baseline");

		node.findParameterByName("beat5sens").setValue(3);
		await(() -> sketch.bandSensitivity[5] == 3f, "the sensitivity parameter in the sketch");

		Parent ui = (Parent) TestSupport.onFx(node::getCustomUI);
		// The baseline is counted before band 3 is made visible; showing it must add more than 100
		// drawn pixels.
		int hidden = drawnPixels(sketch);
		TestSupport.onFx(() -> ((TextField) ui.lookup("#bandsVisibility")).setText("3"));
		TestSupport.onFx(() -> ((Button) ui.lookup("#bandVisibilityBtn")).fire());
		assertTrue(sketch.bandVisibility[3] && !sketch.bandVisibility[0]);
		int shown = drawnPixels(sketch);
		assertTrue(shown > hidden + 100, "band 3's history drawn: " + hidden + " -> " + shown);

		File wav = pulses(dir);
		GbParameter band5 = attach(probes, "InputFFT_fft_5", 0);
		GbParameter beat5 = attach(probes, "InputFFT_fft_beat_5", 1);
		TestSupport.onFx(() -> ((RadioButton) ui.lookup("#fileRBtn")).fire());
		assertFalse(ui.lookup("#loadBtn").isDisabled());
		// what selectFileDialog does with the chosen file
		TestSupport.onFx(() -> node.setFileInput(wav.getAbsolutePath()));
		assertTrue(sketch.isFileInput() && node.isFile());
		await(() -> band5.getValue() > 10, "the file's 2 kHz bursts in band 5");
		await(() -> beat5.getValue() == 1, "a beat on the bursts");
		// Band 3 dropping to 0 shows that the line-in is not analysed while the file plays.
		await(() -> band3.getValue() == 0, "no line-in while the file plays");

		TestSupport.onFx(() -> ((TextField) ui.lookup("#goToText")).setText("2500"));
		TestSupport.onFx(() -> ((Button) ui.lookup("#goToBtn")).fire());
		int pos = sketch.song.position();
		// Going to 2500 must land the song position in [2400, 3200).
		assertTrue(pos >= 2400 && pos < 3200, "position after go to: " + pos);

		TestSupport.onFx(() -> ((RadioButton) ui.lookup("#lineRBtn")).fire());
		assertTrue(sketch.isLineInput() && node.isLine() && ui.lookup("#loadBtn").isDisabled());
		await(() -> band3.getValue() > 0, "the line-in back in band 3");

		// The last two steps hide band 3's history again and set band 5's sensitivity to 20;
		// nothing is asserted after them.
		TestSupport.onFx(() -> sketch.setBandVisibility(3, false));
		node.findParameterByName("beat5sens").setValue(20);
	}
}
