/*
 * Defines an 82-byte program at address 0; its listing gives one entry per byte, with the mnemonic
 * on the opcode and empty strings on operands. Per the listing, it first fills eight speeds at
 * $0000–$0007 and eight columns at $0020–$0027 from reads of $00FE. It then loops forever,
 * redrawing eight stars, one per 128-byte row starting at $0200.
 */
package com.talvito.gbumps.fx.visualcpu.core;

public class StarfieldProgram extends Program {
	
	public StarfieldProgram() {
		this.testprogramAddress = 0;
		programName = new String("2D Starfield");
		testprogram = new int[82];		
		// Listing indices 0–22 cover the setup: X counts down from 7 to 0, the speed is the read
		// masked to 0–3 then ADC #$01, and the column is the read masked to 0–31.
		testprogram[0] = 0xA2;
		testprogram[1] = 0x07;
		testprogram[2] = 0xAD;
		testprogram[3] = 0xFE;
		testprogram[4] = 0x00;
		testprogram[5] = 0x29;
		testprogram[6] = 0x03;
		testprogram[7] = 0x69;
		testprogram[8] = 0x01;
		testprogram[9] = 0x9d;
		testprogram[10] = 0x00;
		testprogram[11] = 0x00;
		testprogram[12] = 0xAD;
		testprogram[13] = 0xFE;
		testprogram[14] = 0x00;
		testprogram[15] = 0x29;
		testprogram[16] = 0x01f;
		testprogram[17] = 0x9d;
		testprogram[18] = 0x20;
		testprogram[19] = 0x00;
		testprogram[20] = 0xCA;
		testprogram[21] = 0x10;
		testprogram[22] = 0xEB;
		testprogram[23] = 0xA9;
		testprogram[24] = 0x0;
		testprogram[25] = 0x8D;
		testprogram[26] = 0x80;
		testprogram[27] = 0x00;
		testprogram[28] = 0xA9;
		testprogram[29] = 0x02;
		testprogram[30] = 0x8D;
		testprogram[31] = 0x81;
		testprogram[32] = 0x00;
		testprogram[33] = 0xA2;
		testprogram[34] = 0x07;
		testprogram[35] = 0xBD;
		testprogram[36] = 0x20;
		testprogram[37] = 0x00;
		// The old column is pushed so that PLA/TAY can restore it and clear its pixel with 0 after
		// the new pixel is set to 1.
		testprogram[38] = 0x48;
		testprogram[39] = 0x18;
		// With CLC before SBC, the column drops by speed plus one, and AND #$1F wraps it into
		// 0–31.
		testprogram[40] = 0xfd;
		testprogram[41] = 0x00;
		testprogram[42] = 0x00;
		testprogram[43] = 0x29;
		testprogram[44] = 0x1f;
		testprogram[45] = 0x9D;
		testprogram[46] = 0x20;
		testprogram[47] = 0x00;
		testprogram[48] = 0xBD;
		testprogram[49] = 0x20;
		testprogram[50] = 0x00;
		testprogram[51] = 0xA8;
		testprogram[52] = 0xA9;
		testprogram[53] = 0x01;
		testprogram[54] = 0x91;
		testprogram[55] = 0x80;
		testprogram[56] = 0x68;
		testprogram[57] = 0xa8;
		testprogram[58] = 0xA9;
		testprogram[59] = 0x00;
		testprogram[60] = 0x91;
		testprogram[61] = 0x80;
		// Adding $80 moves to the next row; when the low byte wraps to 0, BNE falls through to INC
		// the high byte, so $0280 is followed by $0300.
		testprogram[62] = 0xAD;
		testprogram[63] = 0x80;
		testprogram[64] = 0x00;
		testprogram[65] = 0x18;
		testprogram[66] = 0x69;
		testprogram[67] = 0x80;
		testprogram[68] = 0xd0;
		testprogram[69] = 0x03;
		testprogram[70] = 0xEE;
		testprogram[71] = 0x81;
		testprogram[72] = 0x00;
		testprogram[73] = 0x8d;
		testprogram[74] = 0x80;
		testprogram[75] = 0x00;
		testprogram[76] = 0xca;
		testprogram[77] = 0x10;
		testprogram[78] = 0xD4;
		// The operand 0x17 is index 23, where the listing's F entry sits.
		testprogram[79] = 0x4C;
		testprogram[80] = 0x17;
		testprogram[81] = 0x00;		
		
		testProgramASM = new String[]{"I: LDX #$07", "", "G: LDA $00FE", "", "", "AND #$03", "", "ADC #$01", "", "STA $0000,X", "", "", "LDA $00FE", "", "", "AND #$1F", "", "STA $0020,X", "", "", "DEX", "BPL G", "",
				"F: LDA #$00", "", "STA $0080", "", "", "LDA #$02", "", "STA $0081", "", "", "LDX #$07", "", "LDA $0020,X", "", "", "PHA", "CLC", "SBC $0000,X", "", "", "AND #$1F", "", "STA $0020,X", "",
				"", "LDA $0020,X", "", "", "TAY", "LDA #$01", "", "STA ($80),Y", "", "PLA", "TAY", "LDA #$00", "", "STA ($80),Y", "", "LDA $0080", "", "", "CLC", "ADC #$80", "", "BNE N", "",
				"INC $0081", "", "", "N: STA $0080", "", "", "DEX", "BPL L", "", "JMP F", "", "" };
		
	}

}
