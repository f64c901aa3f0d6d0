/*
 * Connects the random-set panel to one GbRandomset, and attachNode must run before any handler,
 * since each handler uses the stored node. The radio buttons switch the node between manual and
 * automatic mode, and the set button passes the text field to the node's parser.
 */
package com.talvito.gbumps.node.randomset;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;

public class GbRandomsetNodeController {

	private GbRandomset node;
	
	@FXML TextField setField;
	@FXML Button setBtn;
	@FXML RadioButton manualRBtn;
	@FXML RadioButton automaticRBtn;
	@FXML Button randomizeBtn; 
	
	public void attachNode(GbRandomset node) {
	  this.node=node;
	  if (node.isManual()){
	    manualRBtn.setSelected(true);
	    automaticRBtn.setSelected(false);
	  } else {
		manualRBtn.setSelected(false);
		automaticRBtn.setSelected(true);  
	  }
	}
	
	@FXML 
	public void randomize(){
	  node.randomize();
	}
	
	@FXML 
	public void clickManual(){
	  // In manual mode produce never picks, so this button is how the value changes.
	  randomizeBtn.setDisable(false);
	  node.setManual(true);
	}
	
	@FXML 
	public void clickAutomatic(){
	  randomizeBtn.setDisable(true);
	  node.setManual(false);
	}
	
	@FXML 
	public void setSet(){
	  // Text that fails to parse throws out of setRandomString, and the node keeps its old set.
	  node.setRandomString(setField.getText());
	}
	
}
