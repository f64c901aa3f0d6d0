/*
 * Fills an edit dialog for one node. attachNode shows the node's instance name and adds its
 * parameter UI and any custom UI to the dialog's boxes. apply closes the dialog's window.
 */
package com.talvito.gbumps.ui.view;

import com.talvito.gbumps.node.GbNode;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class NodeEditController {
	
	@FXML
	private Label nodeNameLabel;
	
	@FXML
	private VBox paramBox;
	
	@FXML
	private VBox customUI;
	
	@FXML
	private Button btnApply;
	
	private GbNode node;

	public void attachNode(GbNode node){
		this.node=node;
		nodeNameLabel.setText(node.getInstanceName());
		paramBox.getChildren().add(node.getParametersUI());
		Node n = node.getCustomUI();
		// Custom UI is optional. A null from getCustomUI leaves the customUI box empty.
		if(n!=null) customUI.getChildren().add(node.getCustomUI());
	}
	
	@FXML
	private void initialize() {

	}
	
	@FXML
	private void apply(){
		Stage stage = (Stage) btnApply.getScene().getWindow();
		stage.close();
	}

}
