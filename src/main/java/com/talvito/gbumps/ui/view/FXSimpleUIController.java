package com.talvito.gbumps.ui.view;

import com.talvito.gbumps.fx.GbFX;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple fx UI - displays some info and depth test checkbox for FX
 *
 */
public class FXSimpleUIController {

	private Logger logger;
	
	@FXML
	private Label fxNameLabel;
	
	@FXML
	private Label fxTypeLabel;

	@FXML
	private CheckBox dtState;
	
	private GbFX fx; 

	/**
	 * connect interface to logic
	 * @param nfx
	 */
	public void attachFx(GbFX nfx){
		// The logger is created on attach, so setDepthTestState needs attachFx to have run first.
		logger = LoggerFactory.getLogger(FXSimpleUIController.class);
		fx=nfx;
		fxNameLabel.setText(fx.getFxInstanceName());
		fxTypeLabel.setText(fx.getFxName());
		dtState.setSelected(fx.isDtState());
	}
	
	/**
	 * set depth test of fx as enabled/disabled
	 */
	@FXML
	public void setDepthTestState(){
		// A checked box means depth test on. The box is set from the FX on attach.
		if(dtState.isSelected())
			fx.setDtState(true);
		else
			fx.setDtState(false);
		logger.info("FX depth test:"+fx.getFxInstanceName()+" set to:"+fx.isDtState());
	}
	@FXML
	private void initialize() {
		
	}
	


}
