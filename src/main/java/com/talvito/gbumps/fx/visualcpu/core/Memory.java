/*
 * Backs a simulated address space with an int array of 65536 entries by default; loadProgram
 * copies a Program's bytes in from its load address and keeps the program for getProgram.
 */
package com.talvito.gbumps.fx.visualcpu.core;

public class Memory {
	
	public int[] memory;	
	private Program program;
	
	public Memory(int memorySize) {
		memory = new int[memorySize];
	}
	
	public Memory () {
		memory = new int[65536];
	}

	public void loadProgram(Program newProgram) {
		
		if (newProgram.testprogram.length > 0) {
			for (int i=0; i<newProgram.testprogram.length; i++) {
				// Nothing is cleared first, so loading 27 bytes after 82 leaves indices 27–81 from
				// the earlier program.
				mWrite(newProgram.testprogramAddress + i, newProgram.testprogram[i]);
			}
		}
		
		this.program = newProgram;
	}
	
	public Program getProgram() {return this.program;}
	
	public void loadTestProgram() {
		loadProgram(new Test6502Program());
	}
	
	public int mRead(int index) {
		// Reads past the end of memory return 0
		if (  index >= memory.length ) { 
			return 0;			
		}
		
		return memory[index];
	}
	
	public void mWrite(int index, int value) {
		memory[index] = value;
	}

}
