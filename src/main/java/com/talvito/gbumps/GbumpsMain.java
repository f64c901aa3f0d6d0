package com.talvito.gbumps;

import com.talvito.gbumps.messaging.MessagingManager;

import processing.core.PApplet;

public class GbumpsMain{

	private static MessagingManager mManager;
	
	
	public static void main(String[] args) {
		System.out.println("Initializing Gbumps "+GbumpsConsts.gbumpsVersion);
		
		// Each call starts a sketch by class name. The sleep keeps main alive one more second, and
		// an interrupt is ignored.
		PApplet.main("InputFFT");
		PApplet.main("CompositeRenderer");
		
		try
		{
		    Thread.sleep(1000);
		}
		catch(Exception e)
		{
		}
		
	}

}
