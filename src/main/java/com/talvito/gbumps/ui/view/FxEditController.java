package com.talvito.gbumps.ui.view;

import com.talvito.gbumps.fx.GbFX;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * Editing window for fx, showing components
 * for editing its parameters and application itself
 *
 */
public class FxEditController {
	
	private Stage stage;

	@FXML
	private Label fxNameLabel;
	
	@FXML
	private VBox paramBox;
	
	/**
	 * here you have Custom UI if its not null
	 */
	@FXML
	private VBox customUI;
	
	@FXML
	private Button btnApply;
	
	private GbFX fx;

    /**
     * add "GUI for parameters" to dialog - in case of FX itll be a Pane with components matching FX editable parameters
     * @param fx
     */
    public void attachNode(GbFX fx){
    	// The parameter UI is always added, but the custom UI only when the FX returns one.
    	this.fx=fx;
    	fxNameLabel.setText(fx.getFxInstanceName());
    	paramBox.getChildren().add(fx.getParametersUI());
    	Node n = fx.getCustomUI();  
    	if(n!=null) customUI.getChildren().add(fx.getCustomUI());
    }
	
	@FXML
	private void initialize() {

	}
	
	@FXML
	private void apply(){
		// Apply only closes the window that holds this dialog.
		Stage stage = (Stage) btnApply.getScene().getWindow();
		stage.close();
	}

		public Stage getStage() {
			return stage;
		}

		/**
		 * This is set by the caller after the window is opened; apply looks up the window through
		 * the button instead.
		 */
		public void setStage(Stage stage) {
			this.stage = stage;
		}

}
