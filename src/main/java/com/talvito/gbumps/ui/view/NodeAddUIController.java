/*
 * Backs a dialog that creates a new node. initialize fills the type combo from the registry's
 * addable types and selects the first one. An add click checks the name, creates a node through
 * the chosen type's factory, registers it, rebuilds the main UI's node list and closes the window.
 * attachApp must run before a valid click, because the click uses app.
 */
package com.talvito.gbumps.ui.view;

import com.talvito.gbumps.node.GbNode;
import com.talvito.gbumps.node.NodeRegistry;
import com.talvito.gbumps.ui.MainUI;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * New node UI
 *
 */
public class NodeAddUIController {

    private Logger logger;
	
	MainUI app;
	
	@FXML
	Button btnAdd;
	
	@FXML
	TextField nodeName;
	
	@FXML
	ComboBox<String> nodeTypeCombo;
	
	public void attachApp(MainUI app){
		this.app = app;
	}

	@FXML
	public void btnAdd_click(){
		// The name is checked in order: first that it is not empty, then that findNodeByName
		// returns nothing for it. A failed check writes its message into the name field and keeps
		// the dialog open.
		if(nodeName.getText().length()==0){
			nodeName.setText("name needed");
		}else if(NodeRegistry.getRegistry().findNodeByName(nodeName.getText())!=null){
			nodeName.setText("name not unique!");
		}else{
			GbNode node = NodeRegistry.getRegistry().getFactory(nodeTypeCombo.getValue()).createNode(nodeName.getText());
			NodeRegistry.getRegistry().addNode(node);
			app.rebuildNodeList();
			logger.info("Node Added:"+node.getInstanceName());
			Stage stage = (Stage) btnAdd.getScene().getWindow();
			stage.close();
		}
	}
	
	@FXML
	private void initialize() {
		// FXMLLoader calls initialize after it injects the @FXML fields, so the combo already
		// exists here.
		logger = LoggerFactory.getLogger(NodeAddUIController.class.getName());
		
		ObservableList<String> options = 
			    FXCollections.observableArrayList(NodeRegistry.getRegistry().getAllAddableTypeList());
		
		if(options.size()>0){
			nodeTypeCombo.setItems(options);
			nodeTypeCombo.getSelectionModel().select(0);
		}else{
			logger.info("No type names in Node registry!!");
		}
	}
	
}
