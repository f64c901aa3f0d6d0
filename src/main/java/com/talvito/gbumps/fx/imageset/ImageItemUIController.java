/*
 * Controls one image's editing panel. attachItem shows the item's current image, filename and
 * parameter editors. load lets the user pick a file, stores it on the item and shows the result in
 * the preview. attachItem must run before load, since load writes to the attached item.
 */
package com.talvito.gbumps.fx.imageset;

import java.io.File;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

public class ImageItemUIController {

    private ImageItem item;

    @FXML
    ImageView imageView;
    @FXML
    Label imageLabel;
    @FXML
    TextField filenameField;
    @FXML
    Button loadBtn;
    @FXML
    VBox itemParamsBox;

    public void setImageIndex(int index){
        imageLabel.setText("Image "+index+":");
    }

    public void attachItem(ImageItem item){
        this.item = item;
        if (item.getImage()!=null) {
            imageView.setImage(item.getImage());
        }
        filenameField.setText(item.getFilename());
        itemParamsBox.getChildren().add(item.getParametersUI());
    }

    @FXML
    public void load(){
        // The dialog is owned by the window that holds this panel.
        Stage stage=(Stage) filenameField.getParent().getScene().getWindow();

        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Open image file");
        final File file = fileChooser.showOpenDialog(stage);

        // A null file means the dialog was cancelled, so nothing changes.
        if (file != null) {
            filenameField.setText(file.getAbsolutePath());
            item.setFilename(file.getAbsolutePath());
            imageView.setImage(item.getImage());
        }
    }
}
