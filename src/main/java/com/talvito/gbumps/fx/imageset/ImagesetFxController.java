/*
 * Builds and refreshes the editor list for an image set. attachFx stores the effect and fills the
 * list, and each rebuild creates one panel per image through ImageItemUIController.
 */
package com.talvito.gbumps.fx.imageset;

import java.io.IOException;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.VBox;

public class ImagesetFxController {

    ImagesetFx imageset;

    @FXML
    VBox imageItemsBox;
    @FXML
    VBox scrollableBox;

    @FXML
    ScrollPane itemsScrollPane;

    @FXML
    Button addBtn;

    public void attachFx(ImagesetFx fx){
        imageset = fx;
        populateImagesUI();
    }

    public void populateImagesUI(){
        // Clearing first keeps a rebuild from doubling the panels.
        scrollableBox.getChildren().clear();

        for (ImageItem item : imageset.getImages()){
            try {
                FXMLLoader loader = new FXMLLoader();
                loader.setLocation(ImageItem.class.getResource("ImageItemUI.fxml"));
                final VBox imageBox = loader.load();
                ImageItemUIController controller = loader.<ImageItemUIController>getController();
                controller.attachItem(item);
                scrollableBox.getChildren().add(imageBox);
            } catch (IOException e) {
                // A panel that fails to load is left out, and the others still appear.
                e.printStackTrace();
            }
        }
    }

    public void addItem(){
        imageset.addImage();
        // The whole list is rebuilt so the new empty item gets its own panel.
        populateImagesUI();
    }
}
