/*
 * Drives the script editor panel for one GbScriptNode. attachNode binds the text area both ways to
 * the node's script property, so typing changes the script the node runs. validateScript evaluates
 * the text once and sets the node's flag and the status label from the outcome. Any text change
 * resets the label.
 */
package com.talvito.gbumps.node.script;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

public class GbScriptNodeController {

	private GbScriptNode node;
	
	@FXML Label validationStatus;
	@FXML Button btnValidation;
	@FXML Button btnSample;
	@FXML TextArea scriptArea;
	
	@FXML 
	public void validateScript(){
	  ScriptEngine engine = new ScriptEngineManager().getEngineByName("nashorn");
	  try {
		// This runs the script for real, in a new engine but with the node's own bindings, so a
		// script that calls scriptnode.send sends once during validation.
		engine.eval(scriptArea.getText(),node.getBindings());
	  } catch (ScriptException e) {
		node.setValidated(false);
		validationStatus.setText("Script syntax is incorrect! "+e.getCause().getMessage());
		return;
	  }
	  node.setValidated(true);
	  validationStatus.setText("Script syntax is correct");
	}
	
	@FXML 
	public void loadSample(){
	  scriptArea.setText(GbScriptNode.sampleScript); 
	}
	
	public void attachNode(GbScriptNode node) {
	  this.node=node;
	  scriptArea.textProperty().bindBidirectional(node.getScriptProperty());
	}
	
	@FXML  
	public void initialize(){
	  scriptArea.textProperty().addListener(
		  new ChangeListener<String>() {	
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
			  GbScriptNodeController.this.validationStatus.setText("(not validated)");	
			}
		  }
      );
	}
	
}
