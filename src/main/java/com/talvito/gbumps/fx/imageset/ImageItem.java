/*
 * Holds one image of an image set: its file, a Processing image and a JavaFX image loaded from
 * that file, the width-to-height ratio, and the named parameters that size, place and align it.
 * setFilename loads both images and the ratio. update copies the posX and posY parameters into the
 * position fields that the renderer reads, so it runs before those getters each frame.
 * getParametersUI builds one editor row per parameter.
 */
package com.talvito.gbumps.fx.imageset;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.talvito.gbumps.CompositeRenderer;
import com.talvito.gbumps.parameters.GbParameter;
import com.talvito.gbumps.parameters.GbParameter.GbParameterType;
import com.talvito.gbumps.parameters.GbParameterUIController;

import java.io.IOException;
import java.util.ArrayList;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import processing.core.PImage;

public class ImageItem{

    private ArrayList<GbParameter> parameters;
    private String filename;
    /**
     * image, pImage and imageRatio are kept out of JSON; setFilename rebuilds them from the saved
     * filename.
     */
    @JsonIgnore
    private Image image;
    @JsonIgnore
    private PImage pImage;
    @JsonIgnore
    private float imageRatio;

    private float posX = 0, posY = 0;

    public ImageItem(){
       parameters = new ArrayList<>();
       addParameter(new GbParameter("sizeX"));
       addParameter(new GbParameter("sizeY"));
       addParameter(new GbParameter("posX", GbParameterType.FLOAT));
       addParameter(new GbParameter("posY", GbParameterType.FLOAT));
       // keepRatio 0 keeps both sizes, 1 keeps the width and derives the height, and 2 keeps the
       // height and derives the width. align runs from 0 top-left to 8 bottom-right, in the order
       // that ImagesetFx's offset switch expects.
       addParameter(new GbParameter("keepRatio", GbParameterType.ENUM));
       findParameterByName("keepRatio").setEnumLabels("None", "Width", "Height");
       findParameterByName("keepRatio").setValue(0);
       addParameter(new GbParameter("align", GbParameterType.ENUM));
       findParameterByName("align").setEnumLabels("TLeft", "Top", "TRight", "Left", "Center", "Right",  "BLeft", "Bottom", "BRight" );
       findParameterByName("align").setValue(0);
    }

    public void update(){
        posX = findParameterByName("posX").getFloatValue();
        posY = findParameterByName("posY").getFloatValue();
    }

    public void addParameter(GbParameter param){
        parameters.add(param);
    }

    /**
     * Returns a new list of the same parameter objects, so adding to or removing from it leaves
     * the item's list unchanged, while edits to a parameter still apply.
     */
    public ArrayList<GbParameter> getParameters(){
        ArrayList<GbParameter> allParams = new ArrayList<>();
        for (GbParameter param: parameters){
            allParams.add(param);
        }
        return allParams;
    }

    /**
     * A parameter matches when its name contains the given text, and a later match replaces an
     * earlier one, so the last match is returned, or null if none matches.
     */
    public GbParameter findParameterByName(String name){
        GbParameter param = null;
        for (GbParameter par: parameters){
            if (par.getNameProperty().getValue().contains(name)){
                param = par;
            }
        }
        return param;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
        // Loads both images immediately, so the renderer returned by
        // CompositeRenderer.getRenderer() must exist before a filename is set. The PImage comes
        // first: ImagesetFx draws an item's PImage once its JavaFX image is set.
        pImage = CompositeRenderer.getRenderer().loadImage(filename);
        // A missing or unreadable file leaves the item with no image, so it draws nothing.
        if (pImage == null) {
            image = null;
            return;
        }
        // Width over height: 800 by 400 gives 2.0, which ImagesetFx divides or multiplies by to
        // keep proportions.
        setImageRatio((float)pImage.width/(float)pImage.height);
        image = new Image("file:"+filename);
    }

    public float getPosX() {
        return posX;
    }

    public void setPosX(float posX) {
        this.posX = posX;
    }

    public float getPosY() {
        return posY;
    }

    public void setPosY(float posY) {
        this.posY = posY;
    }

    @JsonIgnore
    public Image getImage() {
        return image;
    }

    @JsonIgnore
    public Node getParametersUI() {
        VBox paramsList = new VBox();
        paramsList.getChildren().add(new Label("Parameters:"));
        for (GbParameter para : parameters) {
            try {
                FXMLLoader loader = new FXMLLoader();
                loader.setLocation(GbParameter.class.getResource("GbParameterUI.fxml"));
                final HBox paramBox = loader.load();
                GbParameterUIController controller = loader.<GbParameterUIController>getController();
                controller.attachParameter(para);
                paramsList.getChildren().add(paramBox);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return paramsList;
    }

    public PImage getpImage() {
        return pImage;
    }

    public void setpImage(PImage pImage) {
        this.pImage = pImage;
    }

    public float getImageRatio() {
        return imageRatio;
    }

    public void setImageRatio(float imageRatio) {
        this.imageRatio = imageRatio;
    }
}
