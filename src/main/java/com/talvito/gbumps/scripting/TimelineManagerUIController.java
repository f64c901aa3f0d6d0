package com.talvito.gbumps.scripting;

import com.talvito.gbumps.node.NodeRegistry;
import com.talvito.gbumps.node.inputfft.GbInputFFT;
import com.talvito.gbumps.node.inputfft.InputFFT;
import com.talvito.gbumps.ui.MainUI;

import java.util.ArrayList;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

public class TimelineManagerUIController {
	MainUI mainUI; 
	InputFFT inputFFT; 
		
	@FXML Button reloadBtn;
	@FXML Button startBtn;
	@FXML Button pauseBtn;
	@FXML Button restartBtn;
	
	@FXML VBox actionsBox;
	
	@FXML
	public void reloadScript() {
		// Order matters: pause, reset, then replace the manager so old actions are dropped before
		// the script repopulates it.
		inputFFT.pauseTimeline();
		mainUI.btn_reset();
		
		inputFFT.setTimelineManager(new TimelineManager()); // create new timeline manager
		Script.populateTimeline(inputFFT.getTimelineManager());
		inputFFT.getTimelineManager().runInitAction();
		reloadActionsBox();
		
		// After a reload only Start is enabled.
		startBtn.setDisable(false);
		pauseBtn.setDisable(true);
		restartBtn.setDisable(true);
	}

	@FXML
	public void startScript() {
		inputFFT.startTimeline();
		
		startBtn.setDisable(true);
		pauseBtn.setDisable(false);
	}
	
	@FXML
	public void pauseScript() {
		inputFFT.pauseTimeline();
		
		pauseBtn.setDisable(true);
		restartBtn.setDisable(false);
	}
	
	@FXML
	public void restartPauseScript() {
		inputFFT.restartTimeline();
		
		restartBtn.setDisable(true);
		pauseBtn.setDisable(false);
	}
	/**** ***** end of button functions ***** ****/
	
	
	public void attachMain(MainUI mainUI) {
		this.mainUI = mainUI;
		
		// attachMain must run before any button handler. It needs a node named "InputFFT" that is
		// a GbInputFFT.
		inputFFT = ((GbInputFFT)NodeRegistry.getRegistry().findNodeByName("InputFFT")).getInputFFT(); // assuming that our inputFFt node has the name "InputFFT"
	}
	
	
	
	
	/**** ***** actions box section ***** ****/
	public void reloadActionsBox() {
		
		actionsBox.getChildren().clear(); // clean box content
		
		// One GoTo button per time key. Every action in a list shares that time, so the first
		// action's time stands for all of them.
		for(ArrayList<TimelineAction> actions: inputFFT.getTimelineManager().actionsMap.values()) {
			if(actions.size()>0)  {
				Button goToButton = new Button("GoTo:"+actions.get(0).getActionTime());
				goToButton.setOnAction(new EventHandler<ActionEvent>() {
					@Override public void handle(ActionEvent arg0) {
						startBtn.setDisable(true);
						pauseBtn.setDisable(false);
						long goTime = actions.get(0).getActionTime();
						goToTime(goTime);
					}
				});
				actionsBox.getChildren().add(goToButton); 
			}
			
			for(TimelineAction action :actions) {
				// Time and name are joined with no separator, e.g. "10init".
				actionsBox.getChildren().add(new Label(""+action.getActionTime()+action.getActionName()));
			}
		}
	}
	
	public void goToTime(long ms) {
		// The UI is reset and the show built again by the init action, if there is one (on this
		// thread, so its pause comes before the jump), before the timeline jumps to ms.
		mainUI.btn_reset();
		if(inputFFT.getTimelineManager().initAction != null)
			inputFFT.getTimelineManager().initAction.runAction();

		inputFFT.runFromTime(ms);
	}
}
