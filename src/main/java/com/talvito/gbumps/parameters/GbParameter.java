/*
 * Holds one named node parameter whose value lives in a JavaFX integer or float property, chosen
 * by its type code. attachChannel starts a ChannelReceiver on its own thread, and that receiver
 * writes incoming messages into the property. When the parameter has a visual parent and a node
 * owns the channel, attachChannel also adds a VisManager link. detachChannel stops and joins the
 * thread, removes the link and resets the channel name to "none".
 */
package com.talvito.gbumps.parameters;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.talvito.gbumps.messaging.ChannelReceiver;
import com.talvito.gbumps.node.NodeRegistry;
import com.talvito.gbumps.ui.visualize.VisManager;
import com.talvito.gbumps.ui.visualize.Visable;

import java.util.ArrayList;

import javafx.beans.property.SimpleFloatProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class GbParameter {
	
	/**
	 * Type codes stored in the int type field; any value other than FLOAT gets the integer
	 * property, like NUMBER.
	 */
	public class GbParameterType {
		public static final int NUMBER = 0;
		public static final int FLAG = 1;
		public static final int RANGE = 2;
		public static final int ENUM = 3;
		public static final int FLOAT = 4;
	}
	
	private int type;
	
	private Logger logger;
	
	@JsonIgnore
	private SimpleStringProperty nameProperty;	
	
	@JsonIgnore
	private SimpleIntegerProperty valueProperty;
	
	@JsonIgnore
	private SimpleFloatProperty floatValueProperty;
	
	@JsonIgnore
	private SimpleStringProperty channelProperty;	
	
	private boolean isChannel;
	
	private Thread channelThread;
	
	private ChannelReceiver receiver;
	
		
	/**
	 * Used to name and place the visualisation link; while it is null, no link is made.
	 */
	@JsonIgnore
	Visable parentNode;
	
	
	/**
	 * Range bounds are not written to JSON, so a loaded parameter has 0 and 100 unless they are
	 * set again.
	 */
	@JsonIgnore
	private int rangeMin = 0;
	
	@JsonIgnore
	private int rangeMax = 100;
	
	/**
	 * Created only for ENUM parameters and null otherwise; equals treats a null list and a
	 * non-null list as different.
	 */
	private ArrayList<String> enumLabels; 
	
	public GbParameter() { 
		// The type field is still 0 (NUMBER) here, so the no-argument and name-only constructors
		// always create the integer property. setType adds the float property for FLOAT.
		initializeParameter(type);
	}
	
	public GbParameter(String name) {
		initializeParameter(type);
		setupParameter(name, GbParameterType.NUMBER);
	}

	public GbParameter(String _name, int _type) {
		initializeParameter(_type);
		setupParameter(_name, _type);
	}
	
	public void setVisable(Visable node) { 
		parentNode = node; 
	}
	
	@JsonIgnore
	public Visable getVisable() { 
		return parentNode; 
	}	
	
	public void initializeParameter(int _type) {
		logger = LoggerFactory.getLogger(GbParameter.class.getName() + "_" + nameProperty);
		nameProperty = new SimpleStringProperty();
		// Only one of the two value properties is created here and the other stays null (setType
		// adds the float one later for FLOAT). setValue, getValue and their float versions check
		// for this.
		if (_type != GbParameterType.FLOAT) { 
			setValueProperty(new SimpleIntegerProperty());
		} else { 
			floatValueProperty = new SimpleFloatProperty();
		}
		
		setChannelProperty(new SimpleStringProperty());
		channelProperty.setValue("none");
	}
		
	
	private void setupParameter(String name, int type) {
		setType(type);
		setName(name);
		if (type == GbParameterType.ENUM) {
			enumLabels = new ArrayList<String>();
		}
	}
	
	// Written to saved files but not read back through the setter: a flag set that way has no
	// receiver behind it. Loading attaches the saved channel instead.
	@JsonProperty(access = JsonProperty.Access.READ_ONLY)
	public boolean isChannel() { 
		return isChannel; 
	}
	
	/**
	 * Does nothing for a parameter that has no integer property, such as one built as FLOAT.
	 */
	public void setValue(int val) { 
		if (valueProperty != null) {
			valueProperty.setValue(val);
		}
	}
	
	public void setFloatValue(float val) { 
		if (floatValueProperty != null) {
			floatValueProperty.setValue(val);
		}
	}	
	
	public void setChannel(boolean selected) { 
		isChannel = selected; 
	}
	
	public void setName(String _name) { 
		nameProperty.setValue(_name); 
	}
	
	public SimpleStringProperty getNameProperty() { 
		return nameProperty; 
	}
	
	public String getName() { 
		return nameProperty.get(); 
	}
	
	public void setValueProperty(SimpleIntegerProperty _valueProp) { 
		valueProperty = _valueProp; 
	}
	
	@JsonIgnore
	public SimpleIntegerProperty getValueProperty() { 
		return valueProperty; 
	}
	
	@JsonIgnore
	public SimpleFloatProperty getFloatProperty() { 
		return floatValueProperty; 
	}
	
	/**
	 * Returns 0 when there is no integer property, so a FLOAT parameter built by the two-argument
	 * constructor always reads 0 here.
	 */
	public int getValue() {
		if (valueProperty != null) {
			return valueProperty.get();
		}
		
		return 0;
	}
	
	public float getFloatValue() {
		if (floatValueProperty != null) {
			return floatValueProperty.get();
		}
		
		return 0.0f;
	}
	
	public SimpleStringProperty getChannelProperty() { 
		return channelProperty; 
	}
	
	public void setChannelProperty(SimpleStringProperty _channelProp) { 
		channelProperty = _channelProp; 
	}	
	
	/**
	 * Expects no channel to be attached already. It does not stop an earlier receiver, so callers
	 * detach first.
	 */
	public void attachChannel(String chan_name) { 
		setChannel(true);
		channelProperty.setValue(chan_name);
		if (type != GbParameterType.FLOAT) { 
			receiver = new ChannelReceiver(chan_name, valueProperty, type);
		} else {
			receiver = new ChannelReceiver(chan_name, floatValueProperty, type);
		}
		
		channelThread = new Thread(receiver);
		channelThread.start();
		
		if ((this.getVisable() != null)  &&
			NodeRegistry.getRegistry().findNodeByChannel(chan_name) != null) { 
			// Example: parent "osc", parameter "period" and channel "lfo_sin" give the link name
			// "osc-period<->lfo_sin". detachChannel rebuilds the same string to remove the link.
			String linkName = this.getVisable().getInstanceName() + "-" + 
				this.getName() + "<->" + chan_name;
			VisManager.getManager().addLink(
					linkName,
					NodeRegistry.getRegistry().findNodeByChannel(chan_name),
					this.getVisable());
			
			logger.info("Added visLink:" + this.getVisable().getInstanceName() + 
					"<->" +
					NodeRegistry.getRegistry().findNodeByChannel(chan_name)
					);
		}
	}
	
	public String getChannelName() { 
		return isChannel ? 
				channelProperty.get() : null;
	}
	
	public void detachChannel() { 
		if (isChannel()) { 
			logger.info("Parameter detached!");
			receiver.stopReceive();
			try {
				// Blocks the calling thread until the receiver's run ends after stopReceive. If
				// the wait is interrupted, the stack trace is printed and detaching continues.
				channelThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}	
			
			// a link only exists when the parameter had a visual parent
			if (this.getVisable() != null) {
				// The link is removed before the channel name is reset below, because its name is
				// built from the current channel.
				VisManager.getManager().
					removeLink(	
							this.getVisable().getInstanceName() + "-" +
							this.getName() + "<->" + 
							channelProperty.get());
			}
			channelProperty.set("none");
			setChannel(false);
		}
	}
	
	public int getType() { 
		return type; 
	}
	
	/**
	 * Switching to ENUM replaces any existing labels with an empty list.
	 */
	public void setType(int _type) { 
		type = _type;
		if (type == GbParameterType.ENUM) {
			enumLabels = new ArrayList<String>();
		} 
		// A parameter made by the no-argument constructor has only the integer property.
		if (type == GbParameterType.FLOAT && floatValueProperty == null) {
			floatValueProperty = new SimpleFloatProperty();
		}
	}

	public int getRangeMin() {
		return rangeMin;
	}

	public void setRangeMin(int rangeMin) {
		this.rangeMin = rangeMin;
	}

	public int getRangeMax() {
		return rangeMax;
	}

	public void setRangeMax(int rangeMax) {
		this.rangeMax = rangeMax;
	}
	
	/**
	 * Appends to the existing labels. With at least one label this needs an ENUM type, because
	 * enumLabels is null otherwise and the add throws NullPointerException.
	 */
	public void setEnumLabels(String... labels) { 
		for (String label : labels) { 
			enumLabels.add(label);			
		}
	}
	
	public ArrayList<String> getEnumLabels() { 
		return enumLabels; 
	}

	/**
	 * Overloads rather than overrides Object.equals, so it runs only when the argument's static
	 * type is GbParameter. The value is compared through this parameter's type, with float values
	 * compared exactly. The attached channel name itself is not compared.
	 */
	public boolean equals(GbParameter testParam) {
		if (this.isChannel != testParam.isChannel) { return false; }
		if (!this.getName().equals(testParam.getName())) { return false; }
		if (this.getType() == GbParameterType.FLOAT) { 
			if (this.getFloatValue() != testParam.getFloatValue()) {
				return false;
			}
		} else if (this.getValue() != testParam.getValue()) {
			return false;
		}
		if (this.getRangeMax() != testParam.getRangeMax()) { return false; }
		if (this.getRangeMin() != testParam.getRangeMin()) { return false; }
		if (this.getType() != testParam.getType()) { return false; }
		
		ArrayList<String> testEnums = testParam.getEnumLabels(); 
		// Exactly one missing list means unequal; past this point both lists exist or neither
		// does.
		if (((this.enumLabels != null) && (testEnums == null)) || 
			((this.enumLabels == null) && (testEnums != null))) {
			return false;
		}
		
		if (this.enumLabels != null) {
			if (this.enumLabels.size() != testEnums.size()) { return false; }
			for (int i = 0; i < this.enumLabels.size(); i++) {
				if (!this.enumLabels.get(i).equals(testEnums.get(i))) {
					return false;
				}
			}
		}
		
		return true;
	}
}
