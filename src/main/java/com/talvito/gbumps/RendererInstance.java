/*
 * Lets each renderer window report a fixed name for its instance.
 */
package com.talvito.gbumps;

public interface RendererInstance{

	public String getInstanceName();
	
}
