/*
 * Links the randomgen FXML view to a GbRandomgen. attachNode must run first, since every handler
 * uses the stored node. It sets the mode radio buttons from the node, and the handlers then switch
 * the mode or pick a new value.
 */
package com.talvito.gbumps.node.randomgen;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;

public class GbRandomgenNodeController{

		private GbRandomgen node;
		private RadioButton[] outputButtons;
		
		@FXML TextField outputsNumberField;
		@FXML Button setBtn;
		@FXML RadioButton manualRBtn;
		@FXML RadioButton automaticRBtn;
		@FXML VBox outputsBox;
		@FXML Button randomizeBtn;

		public void attachNode(GbRandomgen node){
			this.node = node;
			
			if(node.isManual()){
				manualRBtn.setSelected(true);
				automaticRBtn.setSelected(false);
			}else{
				manualRBtn.setSelected(false);
				automaticRBtn.setSelected(true);
			}
		}
		
		@FXML
		public void randomize(){
			// Follows the node's rrobin flag, so a click steps the value the same way a beat does
			// in automatic mode.
			boolean robinActive = node.findParameterByName("rrobin").getValue() > 0;
			if(robinActive){
				node.randomizeRobin();
			}else{
				node.randomize();
			}
		}
		
		@FXML
		public void clickManual(){
			randomizeBtn.setDisable(false);
			node.setManual(true);
		}
		
		@FXML
		public void clickAutomatic(){
			randomizeBtn.setDisable(true);
			node.setManual(false);
		}
		
}
