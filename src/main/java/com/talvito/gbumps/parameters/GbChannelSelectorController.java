/*
 * Backs a dialog that lets the user feed a parameter from a messaging channel. attachParameter
 * fills the combo box with the channels of the parameter's type. Pressing the button detaches any
 * current channel, locks the parameter's value field, attaches the chosen channel and closes the
 * dialog window.
 */
package com.talvito.gbumps.parameters;

import com.talvito.gbumps.messaging.MessagingManager;
import com.talvito.gbumps.ui.view.FXAddUIController;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.stage.Stage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GbChannelSelectorController {

	private Stage stage;
	private Logger logger;
	
	private GbParameter parameter;
	private GbParameterUIController parameterController;
	
	@FXML
	ComboBox<String> channelList;
	
	@FXML
	Button channelBtn;
	
    @FXML
    private void initialize() {
    	logger = LoggerFactory.getLogger(FXAddUIController.class.getName());
    }		
	
	public void attachStage(Stage stage) { 
		this.stage = stage;
	}
	
	public void attachParameter(
			GbParameter param, 
			GbParameterUIController parameterController) { 
		
		this.parameter = param;
		this.parameterController = parameterController;
		// Only channels matching the parameter's type are offered. The first one is preselected so
		// that attachChannel never reads a null selection; with none, the button is disabled.
		ObservableList<String> options = 
				FXCollections.observableArrayList(MessagingManager.getManager().getChannelsArrayList(param.getType()));
		if (options.size() > 0) {
			channelList.setItems(options);
			channelList.getSelectionModel().select(0);
			logger.info("Messaging manager:" + MessagingManager.getManager().toString());
			// This count covers channels of every type, not only the ones offered in the list.
			logger.info("Channels count in registry:" + MessagingManager.getManager().getChannelsArrayList().size());
		} else {
			logger.info("No channels in messaging registry!!");
			channelBtn.setDisable(true);
		}
	}
	
	@FXML
	private void attachChannel() { 
		// An existing channel is detached first, so its receiver thread is stopped and joined
		// before a new receiver starts.
		if (parameter.isChannel())
			parameter.detachChannel();
		
		// The value field is disabled and unbound because from now on the receiver, not the user,
		// sets the value.
		parameterController.disableValueField();
		parameterController.unbindValueField();
		parameter.attachChannel(this.channelList.getValue());
		Stage stage = (Stage) channelBtn.getScene().getWindow();
		stage.close();
	}
}
