/*
 * Defines a 27-byte program at address 0 whose listing has one slot per byte. Per the listing, it
 * builds a pointer at $0000/$0001 from reads of $00FE. The high byte is masked to 0–3 and then
 * raised by 2, so it falls in pages $02–$05. A third read is stored through that pointer with Y at
 * 0, and the program jumps back to $0000.
 */
package com.talvito.gbumps.fx.visualcpu.core;

public class Random6502Program extends Program {

	public Random6502Program() {
		programName = new String("Random pattern");
		
		testprogramAddress = 0;
		testprogram = new int[27];				
		testprogram[0] = 0xAD;
		testprogram[1] = 0xFE;
		testprogram[2] = 0x00;
		testprogram[3] = 0x8D;
		testprogram[4] = 0x00;
		testprogram[5] = 0x00;
		testprogram[6] = 0xAD;
		testprogram[7] = 0xFE;
		testprogram[8] = 0x00;
		testprogram[9] = 0x29;
		testprogram[10] = 0x03;
		// CLC clears the carry before ADC #$02, so a masked value of 3 gives exactly 5, the
		// highest page reached.
		testprogram[11] = 0x18;
		testprogram[12] = 0x69;
		testprogram[13] = 0x02;
		testprogram[14] = 0x8D;
		testprogram[15] = 0x01;
		testprogram[16] = 0x00;
		testprogram[17] = 0xAD;
		testprogram[18] = 0xFE;
		testprogram[19] = 0x00;
		testprogram[20] = 0xA0;
		testprogram[21] = 0x00;
		testprogram[22] = 0x91;
		testprogram[23] = 0x00;
		testprogram[24] = 0x4C;
		testprogram[25] = 0x00;
		testprogram[26] = 0x00;
		
		
		testProgramASM = new String[]{"LOOP:LDA $00FE", "", "", "STA $0000", "", "", "LDA $00FE", "", "", "AND #$03", "", "CLC",
				"ADC #$02", "", "STA $0001", "", "", "LDA $00FE", "", "", "LDY #$00", "", "STA ($00),Y",     "", "JMP $0000","", ""};
		
	}
}
