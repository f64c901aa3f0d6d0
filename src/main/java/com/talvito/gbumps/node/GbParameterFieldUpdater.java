package com.talvito.gbumps.node;

import com.talvito.gbumps.parameters.GbParameter;

import javafx.application.Platform;
import javafx.scene.control.TextField;
import javafx.util.converter.NumberStringConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Polls every 100 ms while the field is visible, on a thread of its own, and changes the field on
 * the JavaFX thread. A channel-fed parameter gets a disabled, unbound field; otherwise the field is
 * enabled and bound both ways, once, through a number converter.
 */
public class GbParameterFieldUpdater implements Runnable {

    Logger logger = LoggerFactory.getLogger(GbParameterFieldUpdater.class.getName());
    private TextField field;
    private GbParameter parameter;
    private boolean bound;

    public GbParameterFieldUpdater(TextField field, GbParameter parameter) {
        this.field = field;
        this.parameter = parameter;
    }

    @Override
    public void run() {
        while (field.isVisible()) {
            Platform.runLater(() -> {
                if (parameter.isChannel()) {
                    field.setDisable(true);
                    field.textProperty().unbindBidirectional(parameter.getValueProperty());
                    bound = false;
                } else if (!bound) {
                    field.setDisable(false);
                    field.textProperty().bindBidirectional(parameter.getValueProperty(), new NumberStringConverter());
                    bound = true;
                }
            });
            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }
        }
        logger.info("UI Updater for:" + parameter.getNameProperty() + " ended.");
    }
}
