/*
 * JavaFX controller for the effect's custom panel. attachFx fills the palette combo box from the
 * effect and selects its current index. The regenerate button writes the chosen index back and
 * rebuilds the arcs.
 */
package com.talvito.gbumps.fx.supernova;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SupernovaFxController  {
    Logger logger;
    private SupernovaFx fx;

    @FXML Button regenerateBtn;
    @FXML ComboBox<String> colorCombo;

    public void attachFx(SupernovaFx fx) {
        this.fx=fx;

        ObservableList<String> colorSetsList = FXCollections.observableArrayList(fx.getColorSetList());
        if (colorSetsList.size()>0) {
            colorCombo.setItems(colorSetsList);
            colorCombo.getSelectionModel().select(fx.getCurrentColorSet());
        } else {
            logger.info("No type names in FX registry!!");
        }
    }

    @FXML
    public void regenerate() {
        fx.setCurrentColorSet(colorCombo.getSelectionModel().getSelectedIndex());
        fx.regenerate();
    }

    @FXML
    private void initialize() {
        // FXMLLoader calls this while loading, before getCustomUI calls attachFx, so the logger
        // exists by the time attachFx runs.
        logger = LoggerFactory.getLogger(SupernovaFxController.class.getName());
    }
}
