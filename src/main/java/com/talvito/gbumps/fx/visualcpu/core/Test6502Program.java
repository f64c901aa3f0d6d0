/*
 * Defines a 24-byte program at address 0 that calls a short routine at $0010 in a loop, and
 * replaces the base table with 24 hard-coded rows. Per the byte comments, the routine changes X,
 * Y, the byte at $000F and A, then returns to the JMP, which re-enters the JSR.
 */
package com.talvito.gbumps.fx.visualcpu.core;

public class Test6502Program extends Program {
	
	public Test6502Program() {
		
		programName = new String("Visual6502 original");
		
		testprogramAddress = 0;
		// Indices 8–14 are never assigned and stay 0, which table rows 8–14 show as 0x00.
		testprogram = new int[24];				
		testprogram[0] = 0xA9;	//init - LDA #$00
		testprogram[1] = 0x00;
		testprogram[2] = 0x20;	// JSR $10 - JSR $0010
		testprogram[3] = 0x10;
		testprogram[4] = 0x00;
		testprogram[5] = 0x4C;	// JMP $02 JMP $0002
		testprogram[6] = 0x02;
		testprogram[7] = 0x00;
		testprogram[15] = 0x40;
		testprogram[16] = 0xE8;	// INX
		testprogram[17] = 0x88;  // DEY
		// The operand $0F is index 15, so with the program at address 0, each call increments the
		// byte loaded from testprogram[15].
		testprogram[18] = 0xE6;	// INC
		testprogram[19] = 0x0F;
		testprogram[20] = 0x38;	// SEC
		testprogram[21] = 0x69;	// ADC #$02
		testprogram[22] = 0x02;
		testprogram[23] = 0x60;	// RTS
	}
	
	/**
	 * This class never sets testProgramASM, which the base method reads for every row; here each
	 * row is spelled out, so any change to testprogram must be mirrored by hand.
	 */
	@Override
	public Object[][] returnProgramObjects(){
		
		Object[][] programOb= new Object [24][];
		for (int i = 0; i < 24; i++) programOb[i] = new String[3];
		
		// Addresses here are "0x" plus four lower-case hex digits, unlike the base method's
		// unpadded upper-case form, such as "A" for row 10.
		programOb[0][0] = "0x0000";
		programOb[0][1] = "0xa9";
		programOb[0][2] = "LDA";
		programOb[1][0] = "0x0001";
		programOb[1][1] = "0x00";
		programOb[1][2] = "#$00";
		programOb[2][0] = "0x0002";
		programOb[2][1] = "0x20";
		programOb[2][2] = "JSR";
		programOb[3][0] = "0x0003";
		programOb[3][1] = "0x10";
		programOb[3][2] = "$0010";
		programOb[4][0] = "0x0004";
		programOb[4][1] = "0x00";
		programOb[4][2] = "";
		programOb[5][0] = "0x0005";
		programOb[5][1] = "0x4c";
		programOb[5][2] = "JMP";
		programOb[6][0] = "0x0006";
		programOb[6][1] = "0x02";
		programOb[6][2] = "$0002";
		programOb[7][0] = "0x0007";
		programOb[7][1] = "0x00";
		programOb[7][2] = "";
		programOb[8][0] = "0x0008";
		programOb[8][1] = "0x00";
		programOb[8][2] = "";
		programOb[9][0] = "0x0009";
		programOb[9][1] = "0x00";
		programOb[9][2] = "";
		programOb[10][0] = "0x000a";
		programOb[10][1] = "0x00";
		programOb[10][2] = "";
		programOb[11][0] = "0x000b";
		programOb[11][1] = "0x00";
		programOb[11][2] = "";
		programOb[12][0] = "0x000c";
		programOb[12][1] = "0x00";
		programOb[12][2] = "";
		programOb[13][0] = "0x000d";
		programOb[13][1] = "0x00";
		programOb[13][2] = "";
		programOb[14][0] = "0x000e";
		programOb[14][1] = "0x00";
		programOb[14][2] = "";
		programOb[15][0] = "0x000f";
		programOb[15][1] = "0x40";
		programOb[15][2] = "";
		programOb[16][0] = "0x0010";
		programOb[16][1] = "0xe8";
		programOb[16][2] = "INX";
		programOb[17][0] = "0x0011";
		programOb[17][1] = "0x88";
		programOb[17][2] = "DEY";
		programOb[18][0] = "0x0012";
		programOb[18][1] = "0xe6";
		programOb[18][2] = "INC";
		programOb[19][0] = "0x0013";
		programOb[19][1] = "0x0F";
		programOb[19][2] = "$0F";
		programOb[20][0] = "0x0014";
		programOb[20][1] = "0x38";
		programOb[20][2] = "SEC";
		programOb[21][0] = "0x0015";
		programOb[21][1] = "0x69";
		programOb[21][2] = "ADC";
		programOb[22][0] = "0x0016";
		programOb[22][1] = "0x02";
		programOb[22][2] = "#$02";
		programOb[23][0] = "0x0017";
		programOb[23][1] = "0x60";
		programOb[23][2] = "RTS";
		
		return programOb;
	}
}
