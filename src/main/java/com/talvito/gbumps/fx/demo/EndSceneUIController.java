/*
 * Handles events from EndSceneCustomUI.fxml; its resetEndScene handler rewinds the attached
 * EndSceneFx to frame 360.
 */
package com.talvito.gbumps.fx.demo;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EndSceneUIController {
    private Logger logger;
    private EndSceneFx node;
    @FXML TextField filenameField;
    @FXML Button loadBtn;
    @FXML RadioButton lineRBtn;
    @FXML RadioButton fileRBtn;
    @FXML ToggleGroup inputmode;

    /**
     * Called from EndSceneFx.getCustomUI; until then node is null and the reset handler has
     * nothing to act on.
     */
    public void attachNode(EndSceneFx node) {
        logger = LoggerFactory.getLogger(EndSceneUIController.class.getName());
        this.node = node;
    }

    @FXML
    public void resetEndScene() {
        node.resetEndScene();
    }


}
