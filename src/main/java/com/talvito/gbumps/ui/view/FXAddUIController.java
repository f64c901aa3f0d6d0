/*
 * Backs a dialog that creates a new FX. initialize fills the type combo from the FX registry's
 * type list and selects the first entry. An add click then builds an FX of the chosen type through
 * that type's registry factory, registers it switched off, asks the main UI to rebuild its FX list
 * and closes the window. attachApp must run before any click, because the click uses app.
 */
package com.talvito.gbumps.ui.view;

import com.talvito.gbumps.fx.FxRegistry;
import com.talvito.gbumps.fx.GbFX;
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
 * ADD FX ui
 *
 */
public class FXAddUIController {

    private Logger logger;
	
	MainUI app;
	
	@FXML
	Button btnAdd;
	
	@FXML
	TextField fxName;
	
	@FXML
	ComboBox<String> fxTypeCombo;
	
	public void attachApp(MainUI app){
		this.app = app;
	}

	/**
	 * add FX to registry
	 */
	@FXML
	public void btnAdd_click(){
		// An empty name is refused by writing a prompt into the field itself and leaving the
		// dialog open. That prompt then counts as a name on the next click.
		if(fxName.getText().length()==0){
			fxName.setText("name needed");
		}else{
			GbFX fx = FxRegistry.getRegistry().getFactory(fxTypeCombo.getValue()).createFx(fxName.getText());
			// A newly added FX starts disabled.
			fx.setFxState(false);
			FxRegistry.getRegistry().addFx(fx);
			app.rebuildFxList();
			logger.info("FX Added:"+fx.getFxInstanceName());
			Stage stage = (Stage) btnAdd.getScene().getWindow();
			stage.close();
		}
	}
	
	@FXML
	private void initialize() {
		logger = LoggerFactory.getLogger(FXAddUIController.class.getName());
		
		ObservableList<String> options = 
			    FXCollections.observableArrayList(FxRegistry.getRegistry().getAllFxTypeList());
		
		if(options.size()>0){
			fxTypeCombo.setItems(options);
			fxTypeCombo.getSelectionModel().select(0);
		}else{
			logger.info("No type names in FX registry!!");
		}
	}
	
	
}
