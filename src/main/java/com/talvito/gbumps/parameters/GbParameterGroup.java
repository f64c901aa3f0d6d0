/*
 * Groups parameters so they can be wired to a numbered family of channels at once. A prefix maps
 * the parameter at list position n to the channel prefix_n, and resetChannelGroup detaches them
 * again. The attached flag and the prefix record the last successful assignment, and the prefix is
 * kept after a reset.
 */
package com.talvito.gbumps.parameters;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.talvito.gbumps.messaging.MessagingManager;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GbParameterGroup {
	private Logger logger = LoggerFactory.getLogger(GbParameterGroup.class.getName());
	private String groupParamsName;
	private String groupPrefix;
	private boolean isAttached;
	/**
	 * Counts additions made through addParameter only.
	 */
	private int groupParamsCount;
	@JsonIgnore
	private ArrayList<GbParameter> groupParams;
	
	
	public GbParameterGroup(String name) {
		this.groupParamsName = name;
		this.isAttached = false;
		this.groupParamsCount = 0;
		this.groupParams = new ArrayList<GbParameter>();
	}	
	
	public void addParameter(GbParameter newParameter) {
		this.groupParams.add(newParameter);
		this.groupParamsCount++;
	}
	
	@JsonIgnore
	public ArrayList<GbParameter> getAllParams() {
		return this.groupParams;
	}
	
	/**
	 * Matches by substring and keeps the last match. With parameters "gain" then "gain2",
	 * searching "gain" returns "gain2"; no match gives null.
	 */
	public GbParameter findParameterByName(String name) {
		GbParameter result = null;
		for (GbParameter parameter : this.groupParams) {
			if (parameter.getNameProperty().getValue().contains(name)) {
				result = parameter;
			}
		}
		return result;
	}
	
	/**
	 * An unknown prefix leaves the group unchanged and unattached. Missing numbered channels are
	 * skipped, but the group is still marked attached. A parameter on another channel, as after
	 * a prefix switch, is detached first so that its old receiver stops.
	 */
	public void assignChannelGroup(String channelGroupPrefix) {
		if (MessagingManager.getManager().hasChannelPrefix(channelGroupPrefix)) {
			int groupParamId = 0;
			for (GbParameter parameter : this.groupParams) {
				// Example: prefix "lfo" maps the first parameter to "lfo_0" and the third to
				// "lfo_2". The counter advances even when a channel is missing, so positions never
				// shift.
				String channelName = channelGroupPrefix + "_" + (groupParamId);
				if (MessagingManager.getManager().hasChannel(channelName)) {
					if (!channelName.equals(parameter.getChannelName())) parameter.detachChannel();
					parameter.attachChannel(channelName);
				}
				groupParamId++;
			}
			this.setAttached(true);
			this.setGroupPrefix(channelGroupPrefix);
		}
	}
	
	/**
	 * Only parameters currently on a channel are detached, and the stored prefix is not cleared.
	 */
	public void resetChannelGroup() {
		for (GbParameter parameter : this.groupParams) {
			if (parameter.isChannel()) {
				parameter.detachChannel();
			}
		}
		this.setAttached(false);
	}
	
	public String getGroupParamsName() {
		return groupParamsName;
	}
	public void setGroupParamsName(String groupParamsName) {
		this.groupParamsName = groupParamsName;
	}

	public String getGroupPrefix() {
		return groupPrefix;
	}

	public void setGroupPrefix(String channelsUsed) {
		this.groupPrefix = channelsUsed;
	}

	public boolean isAttached() {
		return isAttached;
	}

	public void setAttached(boolean isAttached) {
		this.isAttached = isAttached;
	}		

}
