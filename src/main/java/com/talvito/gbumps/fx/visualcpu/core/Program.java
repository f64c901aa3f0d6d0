/*
 * Base for the built-in programs: subclasses fill in the bytes, load address, listing and name.
 * returnProgramObjects turns these into rows that match the three headers from
 * returnProgramColumns.
 */
package com.talvito.gbumps.fx.visualcpu.core;

public abstract class Program {
	
	public int testprogramAddress;	
	public int[] testprogram;
	public String[] testProgramASM;
	protected String programName;
	
	public Object[][] returnProgramObjects() {
		
		Object[][] programOb;
				programOb = new Object[testprogram.length][];
				for (int i = 0; i < testprogram.length; i++) programOb[i] = new String[3];
				for (int i=0; i<testprogram.length; i++) {
					// Shows offset i in unpadded upper-case hex, so 26 gives "1A"; testProgramASM
					// needs at least testprogram.length entries.
					programOb[i][0] = Integer.toHexString(i).toUpperCase();
					programOb[i][1] = Integer.toHexString(testprogram[i]).toUpperCase();
					programOb[i][2] = testProgramASM[i];
				}
				
				return programOb;	
	}
	
	public String[] returnProgramColumns() { 
		
		String[] retArray = {"Address", "Binary", "Disassembly"};
		return retArray;
	}
	
	public String getProgramName() {		
		return this.programName;
	}
}
