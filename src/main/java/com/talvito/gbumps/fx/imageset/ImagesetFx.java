/*
 * Shows one image from a list of image items on a Processing canvas, chosen by the currentImage
 * parameter. renderFx clamps that index to the list and takes the chosen item's loaded image. It
 * scales the image from percentage sizes, can keep its aspect ratio, shifts it by its alignment
 * anchor and draws it with the effect's transparency. deserializeSpecific rebuilds the items from
 * JSON and loads each file as it goes. getCustomUI hands this effect to ImagesetFxController,
 * which edits the same list that getImages returns.
 */
package com.talvito.gbumps.fx.imageset;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.JsonNode;
import com.talvito.gbumps.fx.FXFactory;
import com.talvito.gbumps.fx.GbFX;
import com.talvito.gbumps.parameters.GbParameter;
import com.talvito.gbumps.ui.GbRootControllerCtx;
import com.talvito.gbumps.ui.GbUIUtils;

import java.util.ArrayList;

import javafx.scene.Node;

import processing.core.PApplet;
import processing.core.PConstants;
import processing.core.PImage;

public class ImagesetFx extends GbFX {

    @JsonIgnore
    private static final String imagesetTypeName = "ImagesetFx";

    private ArrayList<ImageItem> images;
    /**
     * Index of the item last chosen for display; it stays -1 until a frame first draws an image.
     */
    @JsonIgnore
    private int currentlyDisplayedImage = -1;
    @JsonIgnore
    private PImage image;

    public ImagesetFx(){
        super(imagesetTypeName, "imageset1");
    }

    public ImagesetFx(String instanceName) {
        super(imagesetTypeName, instanceName);
        // currentImage must already be registered here; 0 selects the first item.
        findParameterByName("currentImage").setValue(0);
        images = new ArrayList<>();
    }

    public void addImage(){
        images.add(new ImageItem());
    }

    public void addImage(ImageItem image){
        images.add(image);
    }

    public ArrayList<ImageItem> getImages() {
        return images;
    }

    @Override
    public void run() {
    }

    @Override
    @JsonIgnore
    public Node getFXUIFull(){
        return null;
    }

    @Override
    public void updateFrame() {

    }

    @Override
    public void renderFx(PApplet p) {
        // An empty set has nothing to draw and no index to clamp.
        if (images.size()==0){
            return;
        }

        //prevents the last removed image but selected image from exceptioning
        if (findParameterByName("currentImage").getValue()>images.size()-1){
            // With 3 items and currentImage 5, the index becomes 2.
            findParameterByName("currentImage").setValue(images.size()-1);
        }

        // An item with no loaded file is skipped, so that frame shows no image.
        if (images.get(findParameterByName("currentImage").getValue()).getImage()!=null) {
            if (currentlyDisplayedImage != findParameterByName("currentImage").getValue()) {
                currentlyDisplayedImage = findParameterByName("currentImage").getValue();
                if (currentlyDisplayedImage>images.size()-1){
                    currentlyDisplayedImage = images.size()-1;
                }
            }
            // Fetched every frame, so a file newly loaded into the shown item appears at once.
            image = images.get(currentlyDisplayedImage).getpImage();

            ImageItem imageItem = images.get(currentlyDisplayedImage);
            imageItem.update();

            //base rendered size
            float imageSizeX = (float)imageItem.findParameterByName("sizeX").getValue() * (float)p.width/100f;
            // Sizes are percentages of the canvas: sizeX 50 on a canvas 1000 wide gives 500
            // pixels, and sizeY works the same way on the height.
            float imageSizeY  = (float)imageItem.findParameterByName("sizeY").getValue() * (float)p.height/100f;

            //respect image ratio
            int ratioType = imageItem.findParameterByName("keepRatio").getValue();
            if (ratioType!=0){
                //width prioritized
                if (ratioType==1){
                    // With the width kept, 500 wide at a ratio of 2.0 gives 250 high; with the
                    // height kept, the width is the height times the ratio.
                    imageSizeY = imageSizeX / imageItem.getImageRatio();
                }
                //height prioritized
                if (ratioType==2) {
                    imageSizeX = imageSizeY * imageItem.getImageRatio();
                }
            }

            //base rendered pos
            float imagePosX = imageItem.getPosX()*(float)p.width/100f;
            // Positions are percentages as well: posX 50 on a canvas 1000 wide places the anchor
            // at x 500.
            float imagePosY = imageItem.getPosY()*(float)p.height/100f;

            int alignType = imageItem.findParameterByName("align").getValue();
            float imagePosXOffset = 0;
            float imagePosYOffset = 0;
            // The offset moves the image so that the chosen anchor lands on that point. Center (4)
            // shifts a 500 by 250 image by -250 and -125, and TLeft (0) leaves the top-left corner
            // there.
            if (alignType!=0) {
                switch (alignType){
                    case 1:
                        imagePosXOffset = -imageSizeX/2;
                        break;
                    case 2:
                        imagePosXOffset = -imageSizeX;
                        break;
                    case 3:
                        imagePosYOffset = -imageSizeY/2;
                        break;
                    case 4:
                        imagePosXOffset = -imageSizeX/2;
                        imagePosYOffset = -imageSizeY/2;
                        break;
                    case 5:
                        imagePosXOffset = -imageSizeX;
                        imagePosYOffset = -imageSizeY/2;
                        break;
                    case 6:
                        imagePosYOffset = -imageSizeY;
                        break;
                    case 7:
                        imagePosXOffset = -imageSizeX/2;
                        imagePosYOffset = -imageSizeY;
                        break;
                    case 8:
                        imagePosXOffset = -imageSizeX;
                        imagePosYOffset = -imageSizeY;
                        break;
                }
            }


            p.noLights();
            // Alpha is the effect's transparency taken as a percentage of 255.
            p.tint(255, 255f*getFxTransparency()/100f);
            p.image(image, imagePosX+ imagePosXOffset, imagePosY+ imagePosYOffset, imageSizeX, imageSizeY);

            p.colorMode(PConstants.HSB);
            // The tint is reset to full opacity so later drawing in the frame is not faded.
            p.tint(255, 255f);
            p.colorMode(PConstants.RGB);
        }
    }

    @Override
    public void addParameters() {
        addParameter(new GbParameter("currentImage"));
    }

    @Override
    @JsonIgnore
    public Node getCustomUI() {
        // The FXML's controller gets this effect, so its list editor works on this effect's own
        // items.
        GbRootControllerCtx ctx = GbUIUtils.ctxLoader(ImagesetFx.class.getResource("ImagesetFxCustomUI.fxml"));
        ImagesetFxController controller = (ImagesetFxController) ctx.getController();
        controller.attachFx(this);
        return ctx.getRoot();
    }

    @Override
    @JsonIgnore
    public FXFactory getFXFactory() {
        return new FXFactory() {
            @Override
            public GbFX createFx(String fxInstanceName) {
                return new ImagesetFx(fxInstanceName);

            }

            @Override
            public String getFxTypeName() {
                return imagesetTypeName;
            }
        };
    }

    @Override
    public void deserializeSpecific(JsonNode node) {
        // Each entry becomes a new item appended after any items already present. setFilename
        // loads the file at once, so the renderer must exist before this runs.
        JsonNode nodeImages = node.path("images");
        for (JsonNode nodeImage: nodeImages){
            ImageItem image = new ImageItem();
            image.setFilename(nodeImage.path("filename").asText());
            for (JsonNode nodeParameter: nodeImage.path("parameters")){
                // A saved parameter whose name matches none of the new item's parameters is
                // ignored.
                if (image.findParameterByName(nodeParameter.path("name").asText())!=null) {
                    image.findParameterByName(nodeParameter.path("name").asText()).setValue(nodeParameter.path("value").asInt());
                    // Only a float parameter (posX, posY) takes this one; setValue above skips it.
                    image.findParameterByName(nodeParameter.path("name").asText()).setFloatValue((float) nodeParameter.path("floatValue").asDouble());
                    // A parameter saved as driven by a channel is attached again to that channel
                    // by name.
                    if (nodeParameter.path("channel").asBoolean()){
                        image.findParameterByName(nodeParameter.path("name").asText()).attachChannel(nodeParameter.path("channelName").asText());
                    }
                }
            }
            addImage(image);
        }
    }

    @Override
    public boolean equalsSpecific(GbFX node) {
        ImagesetFx testedFx = (ImagesetFx) node;
        return true;
    }
}
