/*
 * Binds a JavaFX view to one multiselector node. A text field sets how many outputs the node has,
 * and a row of radio buttons, one per output, mirrors and changes each selection. attachNode must
 * run before setCount, because both use the node and rebuildOutputsTable reads its count and
 * selections.
 */
package com.talvito.gbumps.node.nselector;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GbMultiSelectorNodeController {

	private Logger logger;
	
	private GbMultiSelector node;
	private RadioButton[] outputButtons;
	
	@FXML TextField outputsNumberField;
	@FXML Button setBtn;
	
	@FXML RadioButton manualRBtn;
	@FXML RadioButton automaticRBtn;
	
	@FXML VBox outputsBox;
	
	@FXML Button randomizeBtn;
	
	public void attachNode(GbMultiSelector node){
		this.logger=LoggerFactory.getLogger(GbMultiSelectorNodeController.class.getName());
		this.node=node;
		rebuildOutputsTable();
		// Starts the field with the node's current count.
		outputsNumberField.setText(Integer.toString(node.getOutputsCount()));
	}
	/**
	 * Text that is not a number falls back to one output, and zero or a negative number is not
	 * acted on. The rebuild runs only when the count really changes, because setOutputsCount clears
	 * every selection.
	 */
	@FXML
	public void setCount(){
		int newCount=1;
		try{
			newCount=Integer.parseInt(outputsNumberField.getText());
		} catch (NumberFormatException nfe){
			newCount=1;
		}
		if (newCount>0 && newCount!=node.getOutputsCount()){
			node.setOutputsCount(newCount);
			rebuildOutputsTable();
		}
	}

	private void rebuildOutputsTable(){
		
    	//Rebuild outputs list
		outputButtons= new RadioButton[node.getOutputsCount()];
		HBox outputsList=new HBox();			//new outputs list		
		for (int i=0;i<node.getOutputsCount();i++){
			outputButtons[i]=new RadioButton("out_"+i);
			
			// The listener captures this copy, because the loop variable i changes and cannot be
			// captured.
			int outputIndex=i;
			outputButtons[i].selectedProperty().addListener(new ChangeListener <Boolean>(){
				@Override
				public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
					if (newValue){
						node.select(outputIndex);
					} else {
						node.deselect(outputIndex);
					}
					
				}
			});
			// This is set after the listener is added, so an entry that is already selected calls
			// select again with its own index, which keeps it true.
			outputButtons[i].setSelected(node.isSelected(i));
			outputsList.getChildren().add(outputButtons[i]);
		}
		// The box holds only the one row of buttons, so removing its first child drops the old row
		// before the new one is added.
		if (outputsBox.getChildren().size()>0) outputsBox.getChildren().remove(0);
		outputsBox.getChildren().add(outputsList);
	}
	

}
