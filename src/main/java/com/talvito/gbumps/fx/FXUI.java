package com.talvito.gbumps.fx;

import javafx.scene.Node;

/**
 * Supplies an effect's parameter controls as JavaFX nodes, in a short and a full form.
 */
public interface FXUI {

	// returns pane with simple node parameters
	public Node getFXUISimple();
	
	// returns pane with full node parameters
	public Node getFXUIFull();
	
	
	
}
