/*
 * Keeps timed actions grouped by trigger time, in the order the times were first added.
 * runActionsSince walks every integer time from the last run up to the given time and posts each
 * action found to the JavaFX thread. For example, a new manager starts at -1, so
 * runActionsSince(10) checks times 0 to 10 and then records 10.
 */
package com.talvito.gbumps.scripting;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import javafx.application.Platform;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimelineManager {
	
	private Logger logger = LoggerFactory.getLogger(this.getClass().getSimpleName());
	
	public LinkedHashMap<Long, ArrayList<TimelineAction>> actionsMap = new LinkedHashMap<>();
	public TimelineAction initAction;
	
	private long lastActionsRun; // last millisecond of run
	
	private ArrayList<String> actionsLog = new ArrayList<String>();
	
	public TimelineManager() { setLastActionsRun(-1); }
	
	public void addInitAction(TimelineAction action) {
		initAction = action;
	}
	public void runInitAction() {
		Platform.runLater(new Runnable() { @Override public void run() {
			if(initAction != null)
				initAction.runAction();
		}});
	}
	
	/**
	 * Several actions may share one time; they run in the order they were added.
	 */
	public void addAction(TimelineAction action) {
		if(actionsMap.get(action.getActionTime()) == null) {
			actionsMap.put(action.getActionTime(), new ArrayList<TimelineAction>());
		}
		actionsMap.get(action.getActionTime()).add(action);
	}
	
	
	public void runActions(long time) { // runs action(s) assigned at time=time
		if(actionsMap.get(time) != null) {
			for(TimelineAction action : actionsMap.get(time)) {
				Platform.runLater(new Runnable() { @Override public void run() {
					action.runAction(); }});
				// The log entry is written as soon as the action is posted, before it actually
				// runs on the FX thread.
				actionsLog.add("At:"+time+" run action:"+action.getActionName());
				logger.info("At:"+time+" run action:"+action.getActionName());
			}
		}
		
	}

	public void runActionsSince(long time) {
		for(long t=getLastActionsRun()+1; t<=time; t++) {
			runActions(t);	
		}
		
		// The given time is recorded even when it is at or below the previous one, so a later call
		// will check those earlier times again.
		setLastActionsRun(time);
	}

	public long getLastActionsRun() {
		return lastActionsRun;
	}

	public void setLastActionsRun(long lastActionsRun) {
		this.lastActionsRun = lastActionsRun;
	} 
	
}
