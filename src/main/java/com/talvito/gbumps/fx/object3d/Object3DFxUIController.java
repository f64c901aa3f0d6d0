/*
 * JavaFX controller for the Object3DFx custom panel: it shows the current model path and lets the
 * user pick a new file, which is written back to the effect. attachNode has to be called after the
 * FXML loader injects the fields and before the dialog is used, since selectFileDialog writes
 * through node.
 */
package com.talvito.gbumps.fx.object3d;

import java.io.File;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Object3DFxUIController {

	private Logger logger;
	private Object3DFx node;
	
	@FXML
	TextField filenameField;
	@FXML
	Button loadBtn;
	@FXML
	RadioButton lineRBtn;
	@FXML
	RadioButton fileRBtn;
	@FXML
	ToggleGroup inputmode;
	
	
	
	public void attachNode(Object3DFx node)
	{
		logger=LoggerFactory.getLogger(Object3DFxUIController.class.getName());
		this.node=node;
		filenameField.setText(node.getShapeFilename());
	}
	
	@FXML
	public void selectFileDialog()
	{
		// The dialog is owned by the window holding the text field; a cancelled dialog returns
		// null and leaves the path unchanged.
		Stage stage = (Stage)filenameField.getParent().getScene().getWindow();
		FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle("Open Input Audio File");
		
		 File file = fileChooser.showOpenDialog(stage);
		 if (file!=null)
		 {
			 node.setShapeFilename(file.getAbsolutePath());
			 filenameField.setText(file.getAbsolutePath());
		 }
	}
	
	
	
}
