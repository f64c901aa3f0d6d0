/*
 * Controls one collapsible row for a parameter group. It shows the group name and prefix, and
 * applies or clears the prefix through the group. On expand it builds one parameter row per
 * parameter from GbParameterUI.fxml. attachGroup must run before the buttons are used, and
 * initialize must have set the logger.
 */
package com.talvito.gbumps.parameters;

import java.io.IOException;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GbParameterGroupUIController {

	private Logger logger;
	private GbParameterGroup group;
	private Stage stage;
	
	@FXML
	VBox groupParamMainBox;
	
	@FXML
	Label groupNameLabel;
	
	@FXML	
	TextField groupPrefixField;
	
	@FXML
	Button applyBtn;	
	
	@FXML
	ToggleButton expandBtn;
	
	@FXML
	Button clearBtn;
	
	@FXML
	VBox paramsBox;
	
	public void attachGroup(GbParameterGroup group) {
		this.group = group;
		this.groupNameLabel.setText(group.getGroupParamsName());
		this.groupPrefixField.setText(group.getGroupPrefix());
	}
	
	/**
	 * The field text is passed as typed; an unknown prefix leaves the group as it was.
	 */
	public void applyPrefix() {
		logger.info("Apply new channel:" + this.groupPrefixField.getText());
		this.group.assignChannelGroup(this.groupPrefixField.getText());
	}	
	
	public void clearPrefix() {
		// The field is cleared even when the group was not attached.
		this.groupPrefixField.setText("");
		logger.info("Clear channel assignment");
		if (this.group.isAttached()) {
			this.group.resetChannelGroup();
		}
	}
	
    @FXML
    public void initialize() {
    	logger = LoggerFactory.getLogger(GbParameterGroupUIController.class.getName());
  	
    }
    
    @FXML
    public void expandCollapse() {
    	if (expandBtn.isSelected()) { 
    		logger.info("Expand group params!");
    		// All rows go into one wrapper VBox so that collapsing can remove them by taking the
    		// first child of paramsBox. This relies on paramsBox holding nothing else.
    		VBox paramsList = new VBox();
    		for (GbParameter parameter : this.group.getAllParams()) {
	            FXMLLoader loader;
	            try {
	                loader = new FXMLLoader();
	                loader.setLocation(GbParameter.class.getResource("GbParameterUI.fxml"));
	                HBox paramBox = loader.load();
	                GbParameterUIController controller = loader.getController();
	                controller.attachParameter(parameter);
	                paramsList.getChildren().add(paramBox);
	            } catch (IOException e) {
	                // A row that fails to load is skipped, and the rest are still built.
	                e.printStackTrace();
	            }
    		}
    		this.paramsBox.getChildren().add(paramsList);
    	} else {
    		logger.info("Collapse group params!");
    		paramsBox.getChildren().remove(0);
    	}
    	if (this.stage != null) {
    		logger.info("Update stage to collaps/expand");
    		this.stage.sizeToScene();
    	}
		// Walks three parents up from the root box to reach the window, so the layout it is
		// embedded in must keep that depth.
		Stage stage= 
		(Stage) groupParamMainBox.getParent().getParent().getParent().getScene().getWindow();
		logger.info("Resize window/scene");
        if (stage != null) {
            stage.sizeToScene();
        }
    }

	public Stage getStage() {
		return stage;
	}

	public void setStage(Stage stage) {
		this.stage = stage;
	}	
}
