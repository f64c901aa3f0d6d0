/*
 * Holds one named step of a timeline, giving its trigger time and the callback it runs.
 */
package com.talvito.gbumps.scripting;

public class TimelineAction {
	
	private String actionName;
	private long actionTime;
	
	private ActionInterface action;
	
	public TimelineAction(long actionTime, String actionName, ActionInterface action) {
		super();
		this.actionTime = actionTime;
		this.actionName = actionName;
		this.action = action;
	}

	public String getActionName() {
		return actionName;
	}
	
	public long getActionTime() {
		return actionTime;
	}
	
	/**
	 * Runs the stored callback on the calling thread.
	 */
	public void runAction() {
		action.runAction();
	}
	
	
}
