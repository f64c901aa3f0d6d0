/*
 * Shows a node's instance and type names with a checkbox that is tied by hand to the node's pause
 * flag. attachNode loads the labels and the box, and setState copies the box back to the node and
 * logs the change.
 */
package com.talvito.gbumps.ui.view;

import com.talvito.gbumps.node.GbNode;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NodeSimpleUIController {
	
	private Logger logger;
	
	@FXML
	private Label nodeNameLabel;
	
	@FXML
	private Label nodeTypeLabel;

	@FXML
	private CheckBox nodeState;
	
	private GbNode node; 

	public void attachNode(GbNode node){
		logger = LoggerFactory.getLogger(NodeSimpleUIController.class);
		this.node=node;
		nodeNameLabel.setText(node.getInstanceName());
		nodeTypeLabel.setText(node.getTypeName());
		nodeState.setSelected(node.isPause());
	}
	
	@FXML
	public void setState(){
		// A checked box means paused. attachNode sets the box from isPause, so the box and the
		// flag start out matching.
		if(nodeState.isSelected())
			node.setPause(true);
		else
			node.setPause(false);
		logger.info("Node:"+node.getInstanceName()+" PAUSE set to:"+node.isPause());
	}
	@FXML
	private void initialize() {
		
	}
	


}
