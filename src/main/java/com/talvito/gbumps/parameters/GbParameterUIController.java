/*
 * Builds the value editor for one parameter row and keeps it in step with that parameter's
 * properties. attachParameter reads the FXML-injected label, box and channel field, so it has to
 * run after injection. It then picks one widget by parameter type (checkbox, combo box, integer or
 * decimal text field, or slider with a value label) and adds it to valueHBox. A parameter that
 * reads from a channel gets a disabled, unbound widget; any other parameter has its widget linked
 * through bindValueField. detachChannel re-enables and rebinds the widget, and the buttons open a
 * channel selector or a tracer window for the same parameter.
 */
package com.talvito.gbumps.parameters;

import com.talvito.gbumps.ui.GbRootControllerCtx;
import com.talvito.gbumps.ui.GbUIUtils;

import java.text.NumberFormat;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.util.converter.NumberStringConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GbParameterUIController {
	
	private Logger logger;
	
	/**
	 * Set by attachParameter and read by every method except initialize, so those methods need
	 * attachParameter to have run first.
	 */
	private GbParameter parameter;
	
	@FXML
	Label parameterLabel;
	@FXML
	Pane valuePane;
	@FXML
	HBox valueHBox;
	
	/**
	 * Shared by the NUMBER and FLOAT branches; each widget field stays null unless its parameter
	 * type created it, which is why the later methods check for null.
	 */
	TextField parameterValue;
	Slider parameterSlider;
	Label sliderLabel;
	CheckBox parameterCheck;  // use for checkbox
	ComboBox<String> parameterCombo;
	
	@FXML Button channelAddButton;
	@FXML Button traceBtn;
	@FXML TextField channelName; // name of the channel to connect to
	

	// parameter types: 0 = integer field, 1 = checkbox, 2 = range slider, 3 = dropdown, 4 = float field
	public void attachParameter(GbParameter parameter) {
		this.parameter = parameter;
		
		// create name label
		parameterLabel.textProperty().bind(parameter.getNameProperty());
		
		
		if(parameter.getType() == GbParameter.GbParameterType.FLAG) {
			parameterCheck = new CheckBox();	
			// A channel-driven parameter gets a disabled widget with no binding, so the widget
			// never writes the value.
			if(parameter.isChannel()) {
				parameterCheck.setDisable(true);
			} else {
				parameterCheck.setDisable(false);
				// Ticked when the stored value is above zero: 3 ticks it, while 0 or a negative
				// value leaves it clear.
				parameterCheck.setSelected(parameter.getValueProperty().get()>0);
				bindValueField();
			}
			valueHBox.getChildren().add(parameterCheck);
		}
		
		if(parameter.getType() == GbParameter.GbParameterType.ENUM) {
			parameterCombo = new ComboBox<>();
			
			parameterCombo.setItems(FXCollections.observableArrayList(
				parameter.getEnumLabels()
			));
			
			if(parameter.isChannel()) {
				parameterCombo.setDisable(true);
			} else {
				parameterCombo.setDisable(false);
				// The stored value is used as the item index, so a value of 2 selects the third
				// label.
				parameterCombo.getSelectionModel().select(parameter.getValueProperty().get());
				bindValueField();
			}
			
			valueHBox.getChildren().add(parameterCombo);
		}
		
		
		
		if(parameter.getType() == GbParameter.GbParameterType.NUMBER) {
			parameterValue = new TextField(); // create value editor fields
			// No grouping here either: a committed "1,500" would fail the integer check below.
			parameterValue.setTextFormatter(new TextFormatter<Number>(new NumberStringConverter("#")));
			
			
			// this is for an editable field only
			parameterValue.textProperty().addListener(new ChangeListener<String>() {
				@Override public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
						try {
							// Non-empty text that does not start with "-" must parse as an int, or
							// the field is reset to "0": "12a" becomes "0", while "" and "-5" are
							// left as typed.
							if(newValue.length()>0 && !newValue.startsWith("-"))
								Integer.parseInt(newValue);
						} catch(Exception e) {
							parameterValue.textProperty().set("0");
						}
					}
			});
			
			
			if(parameter.isChannel()) {
				parameterValue.setDisable(true); // set this field as readonly
				unbindValueField();
			} else {
				parameterValue.setDisable(false); // set this field as editable
				parameterValue.setText(parameter.getValueProperty().toString());
				bindValueField();
			}
			
			valueHBox.getChildren().add(parameterValue);
		}
		
		if(parameter.getType() == GbParameter.GbParameterType.FLOAT) {
			parameterValue = new TextField(); // create value editor fields
			// Uses the default locale's number format, which, unlike the integer field's "#"
			// pattern, can write grouping separators and decimals.
			parameterValue.setTextFormatter(new TextFormatter<Number>(new NumberStringConverter(NumberFormat.getNumberInstance())));
			
			if(parameter.isChannel()) {
				parameterValue.setDisable(true); // set this field as readonly
				unbindValueField();
			} else {
				parameterValue.setDisable(false); // set this field as editable
				if(parameter.getType() != GbParameter.GbParameterType.FLOAT) {
					parameterValue.setText(parameter.getValueProperty().toString());
				} else {
					parameterValue.setText(parameter.getFloatProperty().toString());
				}
				bindValueField();
			}
			
			valueHBox.getChildren().add(parameterValue);
		}
		
		if(parameter.getType() == GbParameter.GbParameterType.RANGE) {
			parameterSlider = new Slider(); // create slider
			// The slider spans the parameter's own range limits and starts at the stored value;
			// keyboard steps move it by 1.
			parameterSlider.setMin(parameter.getRangeMin());
			parameterSlider.setMax(parameter.getRangeMax());
			parameterSlider.setValue(parameter.getValueProperty().get());
			parameterSlider.setMaxHeight(20);
			parameterSlider.setBlockIncrement(1d);
			sliderLabel= new Label(); // create label to show the value of the slider
			// Shows the slider value rounded to a whole number, so 3.6 is shown as "4".
			sliderLabel.textProperty().bind(Bindings.format("%.0f", parameterSlider.valueProperty()));
			if(parameter.isChannel()) {
				parameterSlider.setDisable(true);
				unbindValueField();
			} else {
				parameterSlider.setDisable(false);
				bindValueField();
			}
			
			
			valueHBox.getChildren().add(parameterSlider); // insert slider
			valueHBox.getChildren().add(sliderLabel);
		}
		
		
		// The channel field and the parameter's channel property are bound both ways, so typing a
		// name changes the property and a property change shows in the field; initialize recolours
		// it on each change.
		channelName.textProperty().bindBidirectional(parameter.getChannelProperty());
	}
	
	@FXML
	public void attachChannel() {
		// Loads the selector layout from this package's resources, then gives the selector the
		// parameter and this controller before opening it in its own window.
		GbRootControllerCtx ctx = GbUIUtils.ctxLoader(GbParameterUIController.class.getResource("GbChannelSelectorUI.fxml"));
		GbChannelSelectorController selectChannelController = (GbChannelSelectorController)ctx.getController();
		
		selectChannelController.attachParameter(parameter, this);		
		GbUIUtils.openUIWindow(ctx.getRoot(), "Select channel:");	
	}
	
	public void disableValueField() {
		// Only the widget matching the parameter type is touched; the null checks skip a widget
		// that was never created.
		if(parameter.getType() == GbParameter.GbParameterType.FLAG && parameterCheck!= null) parameterCheck.setDisable(true);
		if(parameter.getType() == GbParameter.GbParameterType.ENUM && parameterCombo!= null) parameterCombo.setDisable(true);
		if((parameter.getType() == GbParameter.GbParameterType.NUMBER || parameter.getType() == GbParameter.GbParameterType.FLOAT) && parameterValue!= null) parameterValue.setDisable(true);
		if(parameter.getType() == GbParameter.GbParameterType.RANGE && parameterSlider != null) parameterSlider.setDisable(true);
	}
	
	public void enableValueField() {
		if(parameter.getType() == GbParameter.GbParameterType.FLAG && parameterCheck!= null) parameterCheck.setDisable(false);
		if(parameter.getType() == GbParameter.GbParameterType.ENUM && parameterCombo!= null) parameterCombo.setDisable(false);
		if((parameter.getType() == GbParameter.GbParameterType.NUMBER || parameter.getType() == GbParameter.GbParameterType.FLOAT) && parameterValue != null) parameterValue.setDisable(false);
		if(parameter.getType() == GbParameter.GbParameterType.RANGE && parameterSlider != null) parameterSlider.setDisable(false);
	}

	public void bindValueField() {
		// The checkbox is linked by a listener rather than a binding: ticking writes 1 to the
		// value and clearing writes 0.
		if(parameter.getType() == GbParameter.GbParameterType.FLAG && parameterCheck!= null) {
			parameterCheck.selectedProperty().addListener(
				new ChangeListener<Boolean>() {
					@Override
					public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
						if (newValue) parameter.getValueProperty().set(1);
						else parameter.getValueProperty().set(0);
					}
				}
			);
		}
		if(parameter.getType() == GbParameter.GbParameterType.ENUM && parameterCombo!= null) {
			// One-way binding, so the parameter value follows the selected index and, while bound,
			// the value cannot be set directly (JavaFX rejects set on a bound property).
			parameter.getValueProperty().bind(parameterCombo.getSelectionModel().selectedIndexProperty());
			parameterCombo.getSelectionModel().select(parameter.getValueProperty().get());
		}
		// Integer and float fields are bound both ways through a NumberStringConverter, so typed
		// text updates the property and the property updates the text. The integer one writes no
		// grouping ("1500", not "1,500"), which the field's integer check above would turn to 0.
		if(parameter.getType() == GbParameter.GbParameterType.NUMBER && parameterValue!= null) parameterValue.textProperty().bindBidirectional(parameter.getValueProperty(), new NumberStringConverter("#"));
		if(parameter.getType() == GbParameter.GbParameterType.FLOAT && parameterValue!= null) parameterValue.textProperty().bindBidirectional(parameter.getFloatProperty(), new NumberStringConverter());
		// The slider's double value and the parameter's value property update each other.
		if(parameter.getType() == GbParameter.GbParameterType.RANGE && parameterSlider!= null) parameterSlider.valueProperty().bindBidirectional(parameter.getValueProperty());
	}
	
	public void unbindValueField() {
		// Undoes, per type, the link that bindValueField made, so the parameter value is no longer
		// tied to its widget.
		if(parameter.getType() == GbParameter.GbParameterType.FLAG && parameterCheck!= null) parameterCheck.selectedProperty().unbind();
		if(parameter.getType() == GbParameter.GbParameterType.ENUM && parameterCombo!= null) parameter.getValueProperty().unbind();
		if(parameter.getType() == GbParameter.GbParameterType.NUMBER && parameterValue!= null) parameterValue.textProperty().unbindBidirectional(parameter.getValueProperty());
		if(parameter.getType() == GbParameter.GbParameterType.FLOAT && parameterValue!= null) parameterValue.textProperty().unbindBidirectional(parameter.getFloatProperty());
		if(parameter.getType() == GbParameter.GbParameterType.RANGE && parameterSlider!= null) parameterSlider.valueProperty().unbindBidirectional(parameter.getValueProperty());
	}
	
	@FXML
	public void detachChannel() {
		// The parameter is freed from its channel first, then its widget is made editable and
		// linked again so edits reach the value.
		parameter.detachChannel();
		enableValueField();
		bindValueField();
	}
	
	@FXML
	public void showTrace() {
		// Opens a tracer window for this parameter and starts tracing once the window is open,
		// then passes the window's stage to the tracer's close handler.
		GbRootControllerCtx ctx = GbUIUtils.ctxLoader(GbParameterTracerController.class.getResource("GbParameterTracerUI.fxml"));
		GbParameterTracerController tracerController = (GbParameterTracerController)ctx.getController();
		
		tracerController.attachParameter(this.parameter);
		
		GbUIUtils.openUIWindow(ctx, "Tracing channel:"+parameter.getNameProperty().get());	
		tracerController.startTracing();
		tracerController.handleStageClose(ctx.getStage());
	}
	
	@FXML
	public void initialize() {
		logger = LoggerFactory.getLogger(GbParameterUIController.class.getName());
		logger.info("Initializing Param UI Controller");
		
		channelName.textProperty().addListener( // track text field change - update its color
			new ChangeListener<String>() {
				@Override public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
						// Any channel text without "none" gets a yellow background, and text
						// containing "none" restores the default style: "none" looks plain, while
						// "InputFFT_fft_beat_2" is highlighted.
						if(newValue.contains("none")) {
							channelName.setStyle(null);
						} else {
							channelName.setStyle("-fx-background-color: #feea4a;");
						}
					}
			});
	}
	
}
