/*
 * Runs a Processing sketch that analyses the line input or a looping audio file with a Minim FFT,
 * using one logarithmic average per octave from 86 Hz. Each draw frame transforms the current
 * buffer and publishes each of the eight band averages as an integer channel and a beat flag as a
 * boolean channel. It then plots them, either as small bars or, in the extended view, as a
 * 600-frame history overwritten in a wrapping sweep. setup must run before draw publishes, since
 * it builds the channel list. When scripted, draw also advances a millisecond clock that drives a
 * TimelineManager.
 */
package com.talvito.gbumps.node.inputfft;

import com.talvito.gbumps.messaging.MessagingManager;
import com.talvito.gbumps.messaging.OutputChannel;
import com.talvito.gbumps.scripting.TimelineManager;

import ddf.minim.AudioInput;
import ddf.minim.AudioPlayer;
import ddf.minim.Minim;
import ddf.minim.analysis.FFT;

import java.util.ArrayList;

import org.slf4j.Logger;

import processing.core.PApplet;

public class InputFFT extends PApplet {

    public static final String TOPIC_PREFIX = "InputFFT_fft_";
    public static final int FFT_MAX_FREQUENCY = 22050;

    private boolean lineInput;
    private boolean fileInput;

    Logger logger;

    String path;

    private boolean scripted;
    private boolean scriptStarted;
    private boolean extendedView;
    private long scriptTime;
    private long lastTime;
    private TimelineManager timelineManager;

    protected ArrayList<OutputChannel> channels;

    Minim minim;
    AudioPlayer song;
    AudioInput in;
    FFT fft;

    int bands = 8;
    int bandLength = 600;
    float[] spectrum = new float[bands];
    float[] bandSensitivity = {4f, 4f, 4f, 4f, 4f, 4f, 4f, 4f};

    boolean[] bandBeat = new boolean[bands];
    boolean[] bandVisibility = new boolean[bands];

    private int[] bandColors = new int[bands];
    private int[][] bandData = new int[bands][bandLength];
    private boolean[][] beatData = new boolean[bands][bandLength];
    private int currentDataIndex = 0;

    /**
     * Each band keeps its last 16 averages, and hasBeat compares new values against their mean.
     */
    private static final int beatBufferSize = 16;
    float[][] beatBuffer = new float[bands][beatBufferSize];
    int beatBufferIndex = 0;

    int sampleRate = 44100;
    int bufferSize = 1024;

    int fft_base_freq = 86;
    int fft_band_per_oct = 1;
    int numZones = 0;


    public InputFFT(boolean isExtended) {
        if (isExtended) {
            setExtendedView(true);
        } else {
            setExtendedView(false);
        }
    }

    @Override
    public void settings() {
        if (!isExtendedView()) {
            size(80, 60);
        } else {
            size(650, 80);
        }
    }

    public void setBandSensitivity(int band,float bandSensitivity) {
    	if(band >= bands){
    		return;
    	}
        this.bandSensitivity[band] = bandSensitivity;
    }

    @Override
    public void setup() {
        channels = new ArrayList<>();
        registerChannels();
        background(255);
        // Opening the line input also builds the FFT, and draw returns early until that exists.
        setLineInput();
    }

    public void initializeWithFile(String filename) {
        if (song != null) {
            song.close();
        }
        if (in != null) {
            in.close();
        }
        // The old player or input is closed first, and each switch creates a new Minim.
        minim = new Minim(this);
        song = minim.loadFile(filename, bufferSize);
        song.loop();
        fft = new FFT(bufferSize, sampleRate);
        // Bins are grouped into one average per octave starting at 86 Hz, and draw reads averages
        // 0 to 7.
        fft.logAverages(fft_base_freq, fft_band_per_oct);
        fft.window(FFT.HAMMING);
        numZones = fft.avgSize();
        if (logger != null) {
            logger.info("Started input FFT with file:" + filename);
        }
    }

    public void initializeWithLine() {
        if (song != null) {
            song.close();
        }
        if (in != null) {
            in.close();
        }
        //Line input
        minim = new Minim(this);
        in = minim.getLineIn(2);
        // The line FFT is sized from the stereo input's own buffer size, not bufferSize.
        fft = new FFT(in.bufferSize(), sampleRate);
        fft.logAverages(fft_base_freq, fft_band_per_oct);
        fft.window(FFT.HAMMING);
        numZones = fft.avgSize();
        if (logger != null) {
            logger.info("Started input FFT with line input");
        }
    }


    public void registerChannels() {
        // Registers InputFFT_fft_0 to _7 for levels and InputFFT_fft_beat_0 to _7 for beats. draw
        // looks up these exact names.
        for (int i = 0; i < bands; i++) {
            channels.add(new OutputChannel(TOPIC_PREFIX + i, OutputChannel.ChannelType.TYPE_INTEGER));
            MessagingManager.getManager().registerChannel(TOPIC_PREFIX + i, OutputChannel.ChannelType.TYPE_INTEGER);
        }
        for (int i = 0; i < bands; i++) {
            channels.add(new OutputChannel(TOPIC_PREFIX + "beat_" + i, OutputChannel.ChannelType.TYPE_BOOLEAN));
            MessagingManager.getManager().registerChannel(TOPIC_PREFIX + "beat_" + i, OutputChannel.ChannelType.TYPE_BOOLEAN);
        }
    }

    public void setBandVisibility(int bandId, boolean bandState) {
        bandVisibility[bandId] = bandState;
    }

    @Override
    public void draw() {

        if (fft == null) {
            return;
        }

        background(160);

        if (isFileInput() && song != null) {
            fft.forward(song.mix);
        }
        if (isLineInput() && in != null) {
            fft.forward(in.mix);
        }
        for (int i = 0; i < bands; i++) {
            float average = fft.getAvg(i);
            // The average is truncated before sending, so 12.7 goes out as 12. Beat flags go out
            // as the strings "true" and "false".
            findChannelByName(TOPIC_PREFIX + Integer.toString(i)).send(new Integer((int) average));
            if (hasBeat(i, average)) {
                bandBeat[i] = true;
                findChannelByName(TOPIC_PREFIX + "beat_" + i).send("true");
            } else {
                bandBeat[i] = false;
                findChannelByName(TOPIC_PREFIX + "beat_" + i).send("false");
            }
        }

        if (!isExtendedView()) {
            for (int i = 0; i < bands; i++) {
                fill(200);
                stroke(0);
                // Bars are 10 pixels wide and rise from y = 60 with height equal to the average. A
                // beat adds a red square near the bottom.
                rect(i * 10, 60 - fft.getAvg(i), 10, fft.getAvg(i));
                if (bandBeat[i]) {
                    fill(255, 0, 0);
                    rect(i * 10 + 2, 52, 6, 6);
                }
            }
        } else {

            // advance the circular history buffer
            currentDataIndex++;
            if (currentDataIndex >= bandLength) {
                currentDataIndex = 0;
            }

            // The new column overwrites the sample written 600 frames earlier.
            for (int i = 0; i < bands; i++) {
                bandData[i][currentDataIndex] = (int) fft.getAvg(i);
                beatData[i][currentDataIndex] = bandBeat[i];
            }

            for (int i = 0; i < bands; i++) {
                if (bandVisibility[i]) {
                    // Greys 240 down to 16: none is the background's 160, which hid band 3.
                    stroke((bands - i) * 32 - 16);
                    for (int j = 0; j < bandLength; j++) {
                        // A value v becomes a 1-pixel point at x = 10 + j, y = 81 - v. So 0 sits
                        // just below the 80-pixel window and 80 reaches the top.
                        rect(10 + j, 80 - bandData[i][j] + 1, 1, 1);
                    }
                }
            }
            for (int i = 0; i < bands; i++) {
                if (bandVisibility[i]) {
                    // Beat points are drawn over the grey trace in red, from 256 for band 0 down
                    // to 32 for band 7.
                    stroke((bands - i) * 32, 0, 0);
                    for (int j = 0; j < bandLength; j++) {
                        if (beatData[i][j]) {
                            rect(10 + j, 80 - bandData[i][j] + 1, 1, 1);
                        }
                    }
                }
            }
        }
        if (isScripted()) {
            if (scriptStarted) {
                // Wall-clock milliseconds since the previous frame are added, so the clock stands
                // still while paused. Frames 16 ms apart add 16 each.
                scriptTime += System.currentTimeMillis() - lastTime;
                lastTime = System.currentTimeMillis();
                timelineManager.runActionsSince(scriptTime);
            }
            textSize(8);
            if (scriptStarted) {
                fill(0);
                stroke(0);
            } else {
                fill(100);
                stroke(100);
            }
            text("ST:" + (scriptTime / 1000), 2, 10);
        }
    }

    /**
     * Reports a beat when the current value exceeds the sensitivity times the mean of the 16
     * buffered values. A second mean, of slots 1 to 15 plus the current value, must exceed half
     * that threshold, and the current value must be above 10. With sensitivity 4 and past mean 2,
     * the value must exceed 8 and 10, and the second mean must exceed 4. The value then fills this
     * frame's slot.
     */
    private boolean hasBeat(int band, float currentAverage) {
        boolean beat = false;
        float pastAverage = 0f;
        float currentAverageTrend = 0f;
        for (int i = 0; i < beatBufferSize; i++) {
            pastAverage += beatBuffer[band][i];
        }
        pastAverage = pastAverage / (float) beatBufferSize;

        for (int i = 1; i < beatBufferSize; i++) {
            currentAverageTrend += beatBuffer[band][i];
        }
        currentAverageTrend += currentAverage;
        currentAverageTrend = currentAverageTrend / (float) beatBufferSize;


        // bandSensitivity is float, so halving 5 gives 2.5, not 2.
        if (currentAverage > bandSensitivity[band] * pastAverage && currentAverageTrend > bandSensitivity[band] / 2 * pastAverage && currentAverage > 10) {
            beat = true;
        }

        beatBuffer[band][beatBufferIndex % beatBufferSize] = currentAverage;
        // The slot index is shared by the bands, so it moves on once per frame, after the last band.
        if (band == bands - 1) beatBufferIndex++;

        return beat;
    }


    /**
     * Returns the last channel whose name contains the given text, or null if none does.
     */
    public OutputChannel findChannelByName(String channelName) {

        OutputChannel channel = null;
        for (OutputChannel chan : channels) {
            if (chan.getChannelName().contains(channelName)) {
                channel = chan;
            }
        }
        return channel;
    }

    public void setFileInput(String filename) {
        setFileInput(true);
        setLineInput(false);
        initializeWithFile(filename);
    }

    public void setLineInput() {
        setFileInput(false);
        setLineInput(true);
        initializeWithLine();
    }

    public boolean isLineInput() {
        return lineInput;
    }

    public void setLineInput(boolean lineInput) {
        this.lineInput = lineInput;
    }

    public boolean isFileInput() {
        return fileInput;
    }

    public void setFileInput(boolean fileInput) {
        this.fileInput = fileInput;
    }

    public boolean isScripted() {
        return scripted;
    }

    /**
     * Only a real change resets the clock to 0, pauses and replaces the TimelineManager. Setting
     * the same value keeps the current timeline.
     */
    public void setScripted(boolean scripted) {
        if (this.scripted != scripted) {
            this.scripted = scripted;
            pauseTimeline();
            scriptTime = 0L;
            timelineManager = new TimelineManager();
        }
        System.out.println("Scripted set to:" + this.scripted);
    }

    /**
     * Starts script time and the file from 0. restartTimeline instead resumes from the current
     * time and file position.
     */
    public void startTimeline() {
        scriptStarted = true;
        lastTime = System.currentTimeMillis();
        scriptTime = 0;
        if (isFileInput()) {
            song.play(0);
        }
    }

    public void restartTimeline() {
        scriptStarted = true;
        lastTime = System.currentTimeMillis();
        if (isFileInput()) {
            song.play();
        }
    }

    public void pauseTimeline() {
        scriptStarted = false;
        if (isFileInput()) {
            song.pause();
        }
    }

    /**
     * Jumps script time to the given milliseconds. lastTime one millisecond back gives the next
     * frame at least 1 ms elapsed, and the timeline's last-run mark sits one millisecond before
     * the target. File playback seeks to the same position whether or not scripting is on.
     */
    public void runFromTime(long time) {
        if (isScripted()) {
            //Set time for timeline manager
            lastTime = System.currentTimeMillis() - 1;
            getTimelineManager().setLastActionsRun(time - 1);
            scriptTime = time;
            scriptStarted = true;
            if (isFileInput()) {
                song.play((int) time);
            }
        } else {
            if (isFileInput()) {
                song.play((int) time);
            }
        }
    }

    public TimelineManager getTimelineManager() {
        return timelineManager;
    }

    public void setTimelineManager(TimelineManager timelineManager) {
        this.timelineManager = timelineManager;
    }

    public boolean isExtendedView() {
        return extendedView;
    }

    public void setExtendedView(boolean extendedView) {
        this.extendedView = extendedView;
    }

}
