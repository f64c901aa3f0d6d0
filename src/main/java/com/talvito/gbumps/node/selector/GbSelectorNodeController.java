/*
 * Builds the selector panel for one GbSelector: a text field for the output count and one radio
 * button per output in a single toggle group. Choosing a button calls select on the node with that
 * button's index. attachNode must run first. setCount rebuilds the buttons from the node's count
 * after each change, so the buttons match the node's outputs.
 */
package com.talvito.gbumps.node.selector;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GbSelectorNodeController {

	private Logger logger;
	private GbSelector node;
	private RadioButton[] outputButtons;
	private ToggleGroup toggleGroup;
	
	@FXML TextField outputsNumberField;
	@FXML Button setBtn;
	@FXML RadioButton manualRBtn;
	@FXML RadioButton automaticRBtn;
	@FXML VBox outputsBox; 
	@FXML Button randomizeBtn;
	
	public void attachNode(GbSelector node) {
	  logger=LoggerFactory.getLogger(GbSelectorNodeController.class.getName());
	  this.node=node;
	  rebuildOutputsTable();
	  outputsNumberField.setText(Integer.toString(node.getOutputsCount()));
	}
	
	@FXML
	public void setCount(){
 	  // Text that is not a number counts as 1, so typing "abc" on a three-output node shrinks it
 	  // to one output.
 	  int newCount=1;
 	  try {
 	    newCount = Integer.parseInt(outputsNumberField.getText());
 	  } catch (NumberFormatException e) {
	    newCount=1;
 	  }
	  // Zero or negative numbers are not acted on, so the old outputs stay.
	  if (newCount>0 && newCount!=node.getOutputsCount()){
		node.setOutputsCount(newCount);
		rebuildOutputsTable();
	  }	
	}
	
	private void rebuildOutputsTable(){
	  // A fresh group on each rebuild, so the old buttons and their listener no longer reach the
	  // node.
	  toggleGroup = new ToggleGroup();
	  toggleGroup.selectedToggleProperty().addListener(
		new ChangeListener<Toggle>() {
          public void changed(ObservableValue<? extends Toggle> ov, Toggle old_toggle, Toggle new_toggle) {
            // getSelectedToggle is null when nothing is selected, and that case is skipped.
            if (toggleGroup.getSelectedToggle() != null) {
              int selectedIndex=getSelectedRadioIndex((RadioButton)new_toggle);
              GbSelectorNodeController.this.node.select(selectedIndex);
              logger.info("selected output:"+selectedIndex);
            }
          }
        }
      );
	  outputButtons=new RadioButton[node.getOutputsCount()];
	  HBox outputsList = new HBox();
	  for (int i=0;i<node.getOutputsCount();i++){
	    outputButtons[i]=new RadioButton("out_"+i);  
	    outputButtons[i].setToggleGroup(toggleGroup);
	    outputButtons[i].setSelected(false);   
	    outputsList.getChildren().add(outputButtons[i]);
	  }
	  // The previous row, if there is one, is taken to be the first child and is removed before
	  // the new row is added.
	  if (outputsBox.getChildren().size()>0){
	    outputsBox.getChildren().remove(0);
	  }
	  outputsBox.getChildren().add(outputsList);
	}
	
	private int getSelectedRadioIndex(RadioButton button){
	  int selectedIndex=-1;
	  // Matches by identity and returns -1 if the button is not in the current array.
	  for (int i=0;i<outputButtons.length;i++){
		if (outputButtons[i]==button){
	      selectedIndex=i;
		}
	  }
	  return selectedIndex;
	}
	
	@FXML 
	public void clickManual(){
	  // Only the randomize button's state changes here; the node is not told about the mode.
	  randomizeBtn.setDisable(false);
	}
	
	@FXML 
	public void clickAutomatic(){
	  randomizeBtn.setDisable(true);
	}
	
	
}
