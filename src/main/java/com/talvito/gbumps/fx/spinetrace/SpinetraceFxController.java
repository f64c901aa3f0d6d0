/*
 * Binds the FXML panel to one SpinetraceFx. attachFx fills the colour combo with the effect's set
 * names and selects its current index. The regenerate action writes the chosen index back and then
 * restarts the trackers.
 */
package com.talvito.gbumps.fx.spinetrace;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpinetraceFxController {
	/**
	 * Assigned in initialize, which FXMLLoader runs after field injection and before attachFx can
	 * be called.
	 */
	Logger logger;
	private SpinetraceFx  fx;
	
	@FXML
	Button regenerateBtn;
	@FXML
	ComboBox<String> colorCombo;	

	public void attachFx(SpinetraceFx fx) {
		this.fx = fx;
		ObservableList<String> colorSetsList = FXCollections.observableArrayList(fx.getColorSetList());
		if(colorSetsList.size()>0) {
			colorCombo.setItems(colorSetsList);
			colorCombo.getSelectionModel().select(fx.getCurrentColorSet());
		}else {
			logger.info("No type names in FX registry!!");
		}
		
	}
	
	@FXML
	public void regenerate() {
		// Combo positions match colorSets indices because the items come from getColorSetList in
		// order.
		fx.setCurrentColorSet(colorCombo.getSelectionModel().getSelectedIndex());
		fx.regenerate();
	}
	
	@FXML
	private void initialize() {
		logger = LoggerFactory.getLogger(SpinetraceFxController.class.getName());
	}

}
