package com.talvito.gbumps;

import com.talvito.gbumps.messaging.MessagingManager;
import com.talvito.gbumps.node.inputfft.InputFFT;

import processing.core.PApplet;

public class GbumpsMain{

	private static MessagingManager mManager;
	
	
	public static void main(String[] args) {
		System.out.println("Initializing Gbumps "+GbumpsConsts.gbumpsVersion);
		
		// Each call starts a sketch instance: the small FFT band view and a 640x480 output. The
		// sleep keeps main alive one more second, and an interrupt is ignored.
		PApplet.runSketch(new String[]{"InputFFT"}, new InputFFT(false));
		PApplet.runSketch(new String[]{"CompositeRenderer"}, new CompositeRenderer(640, 480));
		
		try
		{
		    Thread.sleep(1000);
		}
		catch(Exception e)
		{
		}
		
	}

}
