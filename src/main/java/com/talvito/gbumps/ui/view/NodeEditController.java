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

	/**
	 * The parameter UI is always added, but the custom UI only when the node returns one.
	 */
	public void attachNode(GbNode node2){
		this.node=node2;
		nodeNameLabel.setText(node2.getInstanceName());
		paramBox.getChildren().add(node2.getParametersUI());
		Node n = node2.getCustomUI();
		if(n!=null) customUI.getChildren().add(node2.getCustomUI());
	}
	
	@FXML
	private void initialize() {

	}
	
	@FXML
	private void apply(){
		// Apply only closes the window.
		Stage stage = (Stage) btnApply.getScene().getWindow();
		stage.close();
	}

}
