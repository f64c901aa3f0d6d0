/*
 * Defines a 32-byte program loaded at address 0, with a listing that has one entry per byte. Per
 * the listing, it increments X, copies it through A into pages $0200–$0500 at offset Y, then
 * compares Y, via TYA, with the byte at $0010. When they differ it branches to DO, which adds four
 * more INY steps; otherwise it adds one INY, and both paths jump back to START.
 */
package com.talvito.gbumps.fx.visualcpu.core;

public class DiscoProgram extends Program {

	public DiscoProgram() {
		programName = new String("Disco program");
		
		testprogramAddress = 0;
		testprogram = new int[32];
		testprogram[0] = 0xE8;
		testprogram[1] = 0x8A;
		testprogram[2] = 0x99;
		testprogram[3] = 0x00;
		testprogram[4] = 0x02;
		testprogram[5] = 0x99;
		testprogram[6] = 0x00;
		testprogram[7] = 0x03;
		testprogram[8] = 0x99;
		testprogram[9] = 0x00;
		testprogram[10] = 0x04;
		testprogram[11] = 0x99;
		testprogram[12] = 0x00;
		testprogram[13] = 0x05;
		testprogram[14] = 0xC8;
		testprogram[15] = 0x98;
		testprogram[16] = 0xCD;
		testprogram[17] = 0x10;
		testprogram[18] = 0x00;
		testprogram[19] = 0xD0;
		testprogram[20] = 0x04;
		testprogram[21] = 0xC8;
		testprogram[22] = 0x4C;
		testprogram[23] = 0x00;
		testprogram[24] = 0x00;
		testprogram[25] = 0xC8;
		testprogram[26] = 0xC8;
		testprogram[27] = 0xC8;
		testprogram[28] = 0xC8;
		testprogram[29] = 0x4C;
		testprogram[30] = 0x00;
		testprogram[31] = 0x00;
		
		// Mnemonics sit on opcode slots and operand slots are empty, so "JMP START" at index 22
		// lines up with byte 0x4C, and its two empty slots hold the 0x0000 target, which is index
		// 0.
		testProgramASM = new String[]{
				"START: INX", "TXA", "STA $0200,Y", "", "", "STA $0300,Y", "", "", "STA $0400,Y", "", "","STA $0500,Y", "", "", "INY", "TYA", "CMP $0010", "", "", "BNE DO", "", "INY", "JMP START", "", "", "DO: INY", "INY", "INY", "INY", "JMP START", "", "" };

		
	}
}
