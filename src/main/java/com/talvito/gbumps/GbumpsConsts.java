/*
 * Fixed settings shared by the program: the version text printed at startup, plus Redis host, port
 * and FFT node name.
 */
package com.talvito.gbumps;

public class GbumpsConsts {

	public static final String gbumpsVersion="v0.11 (build 13102017)";
	
	// address of the redis server
	public static final String redisHostname="localhost";
	public static final int redisPort=6379;
	public static final String fftNodeName="InputFFT";
	
}
