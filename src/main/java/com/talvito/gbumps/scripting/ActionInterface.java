/*
 * A single no-argument callback that a timeline action runs.
 */
package com.talvito.gbumps.scripting;

public interface ActionInterface {
	public void runAction();
}
