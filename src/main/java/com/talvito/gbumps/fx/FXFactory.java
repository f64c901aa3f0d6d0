/*
 * Builds effects by instance name; the registry finds a factory by its type name.
 */
package com.talvito.gbumps.fx;

public interface FXFactory {

	public GbFX createFx(String instanceName);

	public String getFxTypeName();
}
