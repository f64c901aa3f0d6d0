/*
 * Draws three concentric rings of turning arcs in HSB colour, sized by eight spectrum channels fed
 * from the FFT channel group. regenerate reads the ring counts, inner sizes and current palette to
 * rebuild the rings. updateFrame turns every arc once per frame, and renderFx converts the centre
 * and spectrum parameters into pixels and scale factors before drawing. Changes to the palette or
 * to the count and inner parameters appear only after regenerate runs.
 */
package com.talvito.gbumps.fx.supernova;

import com.fasterxml.jackson.databind.JsonNode;
import com.talvito.gbumps.fx.FXFactory;
import com.talvito.gbumps.fx.GbFX;
import com.talvito.gbumps.fx.rasters.ColorSet;
import com.talvito.gbumps.parameters.GbParameter;
import com.talvito.gbumps.parameters.GbParameter.GbParameterType;
import com.talvito.gbumps.parameters.GbParameterGroup;
import com.talvito.gbumps.ui.GbRootControllerCtx;
import com.talvito.gbumps.ui.GbUIUtils;

import java.util.ArrayList;

import javafx.scene.Node;

import processing.core.PApplet;
import processing.core.PConstants;

public class SupernovaFx extends GbFX {
    /**
     * Matches the eight spectrum groups SuperArc picks from (0..7) and the spectrum_ parameters
     * added below.
     */
    private static int channelsCount = 8;
    private static final String fxTypeName="SupernovaFx";

    private ArrayList<ArcSet> arcs; //elementy do renderowania
    private ArrayList<ColorSet> colorSets;

    /**
     * Index into colorSets; 0 is the palette added first.
     */
    private int currentColorSet=0; //aktualnie wybrana paleta

    public SupernovaFx() {
        super(fxTypeName ,"supernova1");
    }

    public SupernovaFx(String instanceName) {
        super(fxTypeName, instanceName);

        //Wybrane parametry inicjalniie

        findParameterByName("set1count").setValue(5);
        findParameterByName("set2count").setValue(20);
        findParameterByName("set3count").setValue(20);

        findParameterByName("set1inner").setValue(40);
        findParameterByName("set2inner").setValue(30);
        findParameterByName("set3inner").setValue(20);

        // Centre is given as percentages of screen width and height, here the middle.
        findParameterByName("fxX").setFloatValue(50);
        findParameterByName("fxY").setFloatValue(50);

        findParameterByName("innercolor").setValue(0);

        // Palettes must exist before regenerate reads colorTab from the current one. Their order
        // fixes the indices that the combo box and the saved currentColorSet refer to.
        colorSets=new ArrayList<>();
        colorSets.add(ColorSet.createColorSet(ColorSet.RANDOM));
        colorSets.add(ColorSet.createColorSet(ColorSet.BLUEYELLOW));
        colorSets.add(ColorSet.createColorSet(ColorSet.REDYELLOWVIOLET));

        //Po wybraniu parametrów inicjalizujemy FX
        regenerate();
    }

    public void regenerate() {
        //produkujemy zestawy tablic arcs
        arcs=new ArrayList<>();

        int set1count = findParameterByName("set1count").getValueProperty().get();
        int set2count=findParameterByName("set2count").getValueProperty().get();
        int set3count=findParameterByName("set3count").getValueProperty().get();

        int set1inner=findParameterByName("set1inner").getValueProperty().get();
        int set2inner=findParameterByName("set2inner").getValueProperty().get();
        int set3inner=findParameterByName("set3inner").getValueProperty().get();

        int []colorTab=colorSets.get(getCurrentColorSet()).getColorTable();

        // Inner ring: its size limit is twice its inner value (40 gives rad1 0..79), and each arc
        // spans at most 2 degrees. The other rings use fixed limits of 150 and 120, with spans up
        // to 14 and 39 degrees.
        ArcSet set1=new ArcSet(set1count, set1inner, 2*set1inner, 3, colorTab);
        ArcSet set2=new ArcSet(set2count, set2inner, 150, 15, colorTab);
        ArcSet set3=new ArcSet(set3count, set3inner, 120, 40, colorTab);

        arcs.add(set1);
        arcs.add(set2);
        arcs.add(set3);

    }

    @Override
    public void run() { }

    @Override
    public Node getFXUIFull() { return null; }

    @Override
    public void updateFrame() { //every drawing frame in processing
        for(ArcSet as: arcs) {
            as.update();
        }
    }

    @Override
    public void renderFx(PApplet p) {
        // HSB mode makes palette values act as hues; RGB is restored at the end for whatever draws
        // next.
        p.colorMode(PConstants.HSB);

        // pixRatio converts percent of height and pixRatioH percent of width: on 1280x720, an fxX
        // of 50 gives 640.
        float pixRatio=p.height/100.f;
        float pixRatioH=p.width/100.f;
        int fxX = (int) (findParameterByName("fxX").getFloatValue()*pixRatioH);
        int fxY = (int) (findParameterByName("fxY").getFloatValue()*pixRatio);
        int backColor = findParameterByName("innercolor").getValueProperty().get();
        // Transparency percent becomes a 0..1 factor for both arc alpha and the centre fill.
        float alphaRatio=getFxTransparency()/100.f;

        //dane fft do modyfikacji promienia
        float[] spectrumValues= new float[channelsCount]; //tablica reprezentująca kanały modulacji z grupy fft
        for (int i=0; i<channelsCount; i++) {
            // Values are divided by 10, so a raw value of 5 enlarges the arcs in that group by
            // half.
            spectrumValues[i] = findParameterByName("spectrum_"+i).getValueProperty().get()/10.f;
        }

        for(ArcSet as: arcs) {
            as.draw(p, fxX, fxY, pixRatio, backColor, spectrumValues, alphaRatio);
        }

        p.colorMode(PConstants.RGB);
    }

    @Override
    public void addParameters() {
        // Count ranges bound how many arcs regenerate creates for each ring.
        addParameter(new GbParameter("set1count", GbParameterType.RANGE));
        findParameterByName("set1count").setRangeMin(1); findParameterByName("set1count").setRangeMax(20);
        addParameter(new GbParameter("set2count", GbParameterType.RANGE));
        findParameterByName("set2count").setRangeMin(1); findParameterByName("set2count").setRangeMax(20);
        addParameter(new GbParameter("set3count", GbParameterType.RANGE));
        findParameterByName("set3count").setRangeMin(1); findParameterByName("set3count").setRangeMax(70);

        addParameter(new GbParameter("set1inner", GbParameterType.NUMBER));
        addParameter(new GbParameter("set2inner"));
        addParameter(new GbParameter("set3inner"));
        addParameter(new GbParameter("innercolor"));

        addParameter(new GbParameter("fxX", GbParameterType.FLOAT));
        addParameter(new GbParameter("fxY", GbParameterType.FLOAT));

        GbParameterGroup spectrum=new GbParameterGroup("spectrum");
        for (int i=0; i<channelsCount; i++) {
            GbParameter parameter = new GbParameter("spectrum_" + i);
            spectrum.addParameter(parameter);
        }
        // Binds the spectrum_ parameters to the FFT input channel group that renderFx reads from.
        spectrum.assignChannelGroup("InputFFT_fft");
        addParameterGroup(spectrum);
    }

    @Override
    public Node getCustomUI() {
        // Loads the FXML layout stored beside this class and hands this instance to its
        // controller, which then fills the palette list.
        GbRootControllerCtx ctx=GbUIUtils.ctxLoader(SupernovaFx.class.getResource("SupernovaFxCustomUI.fxml"));
        SupernovaFxController controller = (SupernovaFxController) ctx.getController();
        controller.attachFx(this);
        return ctx.getRoot();
    }

    @Override
    public FXFactory getFXFactory() {
        // The host uses this factory to create more instances by name, each built through the
        // initialising constructor.
        return new FXFactory() {
            @Override
            public GbFX createFx(String fxInstanceName) {
                return new SupernovaFx(fxInstanceName);
            }

            @Override
            public String getFxTypeName() {
                return fxTypeName;
            }
        };
    }

    public ArrayList<String> getColorSetList() {
        ArrayList<String> colorSetList= new ArrayList<>();
        for (ColorSet cs: colorSets) colorSetList.add(cs.getColorSetName());
        return  colorSetList;
    }

    public int getCurrentColorSet() {
        return currentColorSet;
    }

    public void setCurrentColorSet(int currentColorSet) {
        this.currentColorSet = currentColorSet;
    }

    @Override
    public void deserializeSpecific(JsonNode node) {
        // A missing key reads as 0, the first palette; the arcs are rebuilt so that the loaded
        // palette shows.
        setCurrentColorSet(node.path("currentColorSet").asInt());
        regenerate();
    }

    @Override
    public boolean equalsSpecific(GbFX node) {
        SupernovaFx testedFx=(SupernovaFx) node;
        // Only the palette index is compared here.
        if (getCurrentColorSet() !=testedFx.getCurrentColorSet())  return false;
        return true;
    }
}
