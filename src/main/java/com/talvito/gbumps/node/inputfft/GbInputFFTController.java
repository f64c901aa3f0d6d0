/*
 * JavaFX controller for the InputFFT node's custom panel. It lets the user pick line or file
 * input, choose an audio file, seek playback and choose which bands the sketch plots. attachNode
 * must run before any handler, since it sets the node and logger they use. It mirrors the node's
 * isLine/isFile flags into the radio buttons and enables the file controls only in file mode.
 */
package com.talvito.gbumps.node.inputfft;

import java.io.File;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GbInputFFTController {

    private Logger logger;

    private GbInputFFT node;

    @FXML
    TextField filenameField;
    @FXML
    Button loadBtn;
    @FXML
    RadioButton lineRBtn;
    @FXML
    RadioButton fileRBtn;
    @FXML
    Button goToBtn;
    @FXML
    TextField goToText;
    @FXML
    TextField bandsVisibility;
    @FXML
    Button bandVisibilityBtn;
    @FXML
    ToggleGroup inputmode;

    @FXML
    public void selectFileDialog() {
        Stage stage = (Stage)filenameField.getParent().getScene().getWindow();
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Open Input Audio File");
        // A cancelled dialog returns null and leaves the current source unchanged.
        File file = fileChooser.showOpenDialog(stage);
        if (file != null) {
            node.setFileInput(file.getAbsolutePath());
            filenameField.setText(file.getAbsolutePath());
        }
    }

    @FXML
    public void clickLine(){
    	loadBtn.setDisable(true);
    	filenameField.setDisable(true);
    	node.setLineInput();
    }
    
    @FXML
    public void clickFile(){
    	loadBtn.setDisable(false);
    	filenameField.setDisable(false);
    	// Only flips the node's flags and unlocks the file controls. The sketch keeps its current
    	// source until a file is chosen in selectFileDialog.
    	node.setFile(true);
        node.setLine(false);
        logger.info("Setting FFT input to file");
    }

    @FXML
    public void goTo() {
        // The text is read as milliseconds. Non-numeric text makes parseInt throw
        // NumberFormatException.
        int goToPosition = Integer.parseInt(goToText.getText());
        node.getInputFFT().runFromTime(goToPosition);
        logger.info("Fast forward to:" + goToPosition);
    }
    
    @FXML
    public void setBandVisibility(){
        // All bands are hidden first and then the comma-separated indices are shown, so "0,3"
        // leaves only bands 0 and 3 visible. Spaces around an index make parseInt throw, and an
        // index outside 0 to 7 throws from the sketch's array write.
        for(int i = 0; i < node.bands; i++){
            node.getInputFFT().setBandVisibility(i, false);
        }
        String[] bands = bandsVisibility.getText().split(",");
        for(String band: bands){
            node.getInputFFT().setBandVisibility(Integer.parseInt(band), true);
        }
    }
    
    public void attachNode(GbInputFFT node){
    	logger = LoggerFactory.getLogger(GbInputFFTController.class.getName());
        this.node = node;
        if(node.isLine()){
            lineRBtn.setSelected(true);
            fileRBtn.setSelected(false);
            loadBtn.setDisable(true);
            filenameField.setDisable(true);
        }
        if(node.isFile()){
            lineRBtn.setSelected(false);
            fileRBtn.setSelected(true);
            loadBtn.setDisable(false);
            filenameField.setDisable(false);
            filenameField.setText(node.getFilename());
        }
    }
}
