/*
 * Runs a set of bouncing horizontal bands that react to eight spectrum parameters. The instance
 * constructor seeds the count, speed, width and blur parameters, builds three preset color sets
 * and calls regenerate, which replaces the raster list using the current set. On each frame,
 * updateFrame advances every raster. renderFx then draws them in HSB mode and stretches each
 * raster's blur by the spectrum parameter of its fftGroup. The custom UI controller and
 * deserializeSpecific both change currentColorSet and then call regenerate.
 */
package com.talvito.gbumps.fx.rasters;

import com.fasterxml.jackson.databind.JsonNode;
import com.talvito.gbumps.fx.FXFactory;
import com.talvito.gbumps.fx.GbFX;
import com.talvito.gbumps.parameters.GbParameter;
import com.talvito.gbumps.parameters.GbParameterGroup;
import com.talvito.gbumps.ui.GbRootControllerCtx;
import com.talvito.gbumps.ui.GbUIUtils;

import java.util.ArrayList;

import javafx.scene.Node;

import processing.core.PApplet;

public class RastersFx extends GbFX{

    private static final String rastersTypeName = "RastersFx";

    /**
     * Number of spectrum_N parameters created; the randomly built rasters read only spectrum_0 to
     * spectrum_6, since fftGroup stays below 7.
     */
    private static int channelsCount =8;

    private ArrayList<Raster> rasters;

    private ArrayList<ColorSet> colorSets;
    /**
     * Index into colorSets, whose order matches the ColorSet identifiers.
     */
    private int currentColorSet=0;

    public RastersFx () {
        super(rastersTypeName, "rasters1");
    }

    public RastersFx (String instanceName) {
        super(rastersTypeName, instanceName);

        findParameterByName("rastercount").setValue(5);
        findParameterByName("maxspeed").setValue(4);
        findParameterByName("maxwidth").setValue(3);
        findParameterByName("maxblur").setValue(4);

        colorSets = new ArrayList<>();
        colorSets.add(ColorSet.createColorSet(ColorSet.RANDOM));
        colorSets.add(ColorSet.createColorSet(ColorSet.BLUEYELLOW));
        colorSets.add(ColorSet.createColorSet(ColorSet.REDYELLOWVIOLET));

        regenerate();
    }

    public void regenerate() {
        rasters = new ArrayList<>();
        int maxSpeed = findParameterByName("maxspeed").getValueProperty().get();
        int maxWidth = findParameterByName("maxwidth").getValueProperty().get();
        int maxBlur = findParameterByName("maxblur").getValueProperty().get();
        // Indices run from 0 to maxColor, and rounding gives the two end indices half the chance
        // of the others. With the eight-entry set, index 0 needs a draw below 0.5 out of 7.
        int maxColor = colorSets.get(getCurrentColorSet()).getColorCount()-1;
        // The rastercount parameter is read again on each pass; the previous list is discarded,
        // not reused.
        for (int i=0; i<findParameterByName("rastercount").getValueProperty().get(); i++) {
            int colorIndex = Math.round((float)(Math.random()*maxColor));
            rasters.add(new Raster(maxSpeed,maxWidth,maxBlur, colorSets.get(getCurrentColorSet()).getColor(colorIndex)));
        }
    }

    @Override
    public void run() {

    }

    @Override
    public Node getFXUIFull() {
        return null;
    }

    @Override
    public void updateFrame() {
        for (Raster raster : rasters) {
            raster.update();
        }
    }

    @Override
    public void renderFx(PApplet p) {
        p.colorMode(PApplet.HSB);
        // Positions are in units of one hundredth of the canvas height, for example 7.2 pixels at
        // a height of 720.
        float pixRatio = p.height/100f;
        float alphaRatio = getFxTransparency() /100f;
        for (Raster raster : rasters) {
            // The spectrum value is divided by 5 in integer arithmetic, so values 0 to 4 give a
            // multiplier of 1 and a value of 7 gives 2.
            raster.render(p, pixRatio, 1 + findParameterByName("spectrum_"+ raster.getFftGroup()).getValueProperty().get() / 5, alphaRatio);
        }
        // Restoring RGB keeps the HSB mode from carrying over into whatever draws next.
        p.colorMode(PApplet.RGB);
    }

    @Override
    public void addParameters() {
            addParameter(new GbParameter("rastercount"));
            addParameter(new GbParameter("maxspeed"));
            addParameter(new GbParameter("maxwidth"));
            addParameter(new GbParameter("maxblur"));
            GbParameterGroup spectrum = new GbParameterGroup("spectrum");
            for (int i=0; i<channelsCount;i++) {
                GbParameter parameter =new GbParameter("spectrum_"+i);
                spectrum.addParameter(parameter);
            }
            spectrum.assignChannelGroup ("InputFFT_fft");
            addParameterGroup(spectrum);
    }

    @Override
    public Node getCustomUI() {
        // Loads the FXML view beside this class and hands this instance to its controller, so the
        // combo and button act on it.
        GbRootControllerCtx ctx = GbUIUtils.ctxLoader(RastersFx.class.getResource("RastersFxCustomUI.fxml"));
        RastersFxController controller = (RastersFxController) ctx.getController();
        controller.attachFx(this);
        return ctx.getRoot();
    }

    @Override
    public FXFactory getFXFactory() {
        return new FXFactory() {
            @Override
            public GbFX createFx(String fxInstanceName) {
                return new RastersFx(fxInstanceName);
            }

            @Override
            public String getFxTypeName() {
                return rastersTypeName;
            }
        };
    }

    public ArrayList<String> getColorSetList() {
        ArrayList<String> colorSetList = new ArrayList<>();
        for (ColorSet set : colorSets) {
            colorSetList.add(set.getColorSetName());
        }
        return colorSetList;
    }

    public int getCurrentColorSet() {
        return currentColorSet;
    }

    public void setCurrentColorSet(int currentColorSet) {
        this.currentColorSet = currentColorSet;
    }

    @Override
    public void deserializeSpecific(JsonNode node) {
        // A missing currentColorSet field reads as 0; regenerate then rebuilds the rasters with
        // the restored set.
        setCurrentColorSet(node.path("currentColorSet").asInt());
        regenerate();
    }

    @Override
    public boolean equalsSpecific(GbFX node) {
        // Only the color set index is compared, not the random raster list; the cast throws if
        // node is another effect type.
        RastersFx testedFx = (RastersFx) node;
        if (this.getCurrentColorSet()!=testedFx.getCurrentColorSet()) return false;
        return true;
    }
}
