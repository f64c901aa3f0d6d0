/*
 * Binds the randomizer FXML view to a GbRandomizer. attachNode stores the node, builds one radio
 * button per output, and fills in the count field and mode buttons, so it must run before any
 * handler. setCount resizes both the node's outputs and the button row. randomize picks a random
 * output and marks its button, and the mode handlers switch the node's mode and enable or disable
 * the randomize button.
 */
package com.talvito.gbumps.node.randomizer;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class GbRandomizerNodeController{

		private GbRandomizer node;
		private RadioButton[] outputButtons;
		
		@FXML TextField outputsNumberField;
		@FXML Button setBtn;
		@FXML RadioButton manualRBtn;
		@FXML RadioButton automaticRBtn;
		@FXML VBox outputsBox;
		@FXML Button randomizeBtn;

		

		public void attachNode(GbRandomizer node){
			this.node = node;
			
			rebuildOutputsTable();
			outputsNumberField.setText(Integer.toString(node.getOutputsCount()));
			if(node.isManual()){
				manualRBtn.setSelected(true);
				automaticRBtn.setSelected(false);
			}else{
				manualRBtn.setSelected(false);
				automaticRBtn.setSelected(true);
			}
		}
		
		@FXML
		public void setCount(){
			
			//parseInt throws on non-numeric text
			int newCount = 1;
			
			try{
				newCount = Integer.parseInt(outputsNumberField.getText());
			}catch(NumberFormatException e){
				// Non-numeric text falls back to a single output.
				newCount = 1;
			}
			
			// The node and the buttons are rebuilt only when the count actually changes. Zero or
			// negative numbers are not acted on, so the old outputs stay.
			if(newCount > 0 && newCount != node.getOutputsCount()){
				node.setOutputsCount(newCount);
				rebuildOutputsTable();
			}
		}
		
		private void rebuildOutputsTable(){
			// The buttons only show state: they are disabled so no output can be chosen by hand,
			// and they are rebuilt whenever the count changes.
			outputButtons = new RadioButton[node.getOutputsCount()];
			HBox outputsList = new HBox();
			for(int i=0 ; i < node.getOutputsCount() ; i++){
				outputButtons[i] = new RadioButton("out_"+i);
				outputButtons[i].setSelected(false);
				outputButtons[i].setDisable(true);
				outputsList.getChildren().add(outputButtons[i]);
			}
			
			//erase old
			
			if(outputsBox.getChildren().size() > 0) outputsBox.getChildren().remove(0);
			
			// The previous row, if any, was removed as child 0 just above, so outputsBox holds one
			// row at a time.
			outputsBox.getChildren().add(outputsList);
		}
		
		@FXML
		public void randomize(){
			node.randomize();
			
			for(int i=0 ; i<node.getOutputsCount() ; i++){
				// Only the button whose index matches the output the node just picked ends up
				// selected.
				if(i == node.getCurrentOutput()){
					outputButtons[i].setSelected(true);
				}else{
					outputButtons[i].setSelected(false);
				}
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
