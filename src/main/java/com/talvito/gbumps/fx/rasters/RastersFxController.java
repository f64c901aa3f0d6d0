/*
 * Backs the custom FXML view of RastersFx. attachFx fills the combo with the effect's color set
 * names and selects the current set. The regenerate action copies the selected index back to the
 * effect and rebuilds its rasters. initialize creates the logger when the view is loaded.
 */
package com.talvito.gbumps.fx.rasters;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RastersFxController {

    Logger logger;

    private RastersFx fx;

    @FXML
    Button regenerateBtn;
    @FXML
    ComboBox <String>colorCombo;


    public void attachFx (RastersFx fx) {
        this.fx = fx;
        ObservableList<String> colorSetsList = FXCollections.observableArrayList(fx.getColorSetList());
        // Combo positions follow colorSets order, so selecting by index shows the current set.
        if (colorSetsList.size()>0) {
            colorCombo.setItems(colorSetsList);
            colorCombo.getSelectionModel().select(fx.getCurrentColorSet());
        } else {
            logger.info("No type names in FX registry!!");
        }
    }

    @FXML
    public void regenerate () {
        fx.setCurrentColorSet(colorCombo.getSelectionModel().getSelectedIndex());
        fx.regenerate();
    }

    @FXML
    private void initialize() {
        logger = LoggerFactory.getLogger(RastersFxController.class.getName());
    }
}
