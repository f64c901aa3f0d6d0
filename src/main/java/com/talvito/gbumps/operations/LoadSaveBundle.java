/*
 * Pairs the node registry and the effects registry in one object so both can be saved and loaded
 * together.
 */
package com.talvito.gbumps.operations;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.talvito.gbumps.fx.FxRegistry;
import com.talvito.gbumps.node.NodeRegistry;

/**
 * With NON_NULL, a registry left null is dropped from the written JSON instead of being written as
 * null.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LoadSaveBundle {
	private NodeRegistry nodeRegistry = null;
	private FxRegistry fxRegistry = null;
	
	
	public LoadSaveBundle(NodeRegistry nodeRegistry, FxRegistry fxRegistry) {
		this.setNodeRegistry(nodeRegistry);
		this.setFxRegistry(fxRegistry);
	}
	
	public NodeRegistry getNodeRegistry() {
		return nodeRegistry;
	}

	public void setNodeRegistry(NodeRegistry nodeRegistry) {
		this.nodeRegistry = nodeRegistry;
	}

	public FxRegistry getFxRegistry() {
		return fxRegistry;
	}

	public void setFxRegistry(FxRegistry fxRegistry) {
		this.fxRegistry = fxRegistry;
	}

}
