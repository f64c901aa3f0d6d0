/*
 * Holds a named table of int values that RastersFx passes to Raster as hues. createColorSet builds
 * the three preset tables by identifier, and getColor looks up entries, returning 0 at or past the
 * end.
 */
package com.talvito.gbumps.fx.rasters;

/**
 *
 * A class holding one color set (table of colors)
 */
public class ColorSet {
    /**
     * Identifiers accepted by createColorSet; they also match the order in which RastersFx adds
     * the presets to its list.
     */
    public static final int RANDOM = 0;
    public static final int BLUEYELLOW = 1;
    public static final int REDYELLOWVIOLET = 2;

    // set name to be displayed in some combo
    private String colorSetName;
    // number of colors in this set
    private int colorCount;
    // table of colors for this set
    private int[] colorTable;

    public ColorSet(String colorSetName) {
        setColorSetName(colorSetName);
    }

    /**
     * Keeps colorCount equal to the table length; setColorTable alone leaves the count as it was.
     */
    public void setColors (int[] colorTable) {
        setColorTable(colorTable);
        colorCount = colorTable.length;
    }

    public int getColor (int index) {
        // An index at or past the count returns 0, which Raster's color constructor treats as a
        // request for a random hue.
        if (index>=getColorCount()) {
            return 0; // TODO: throw exception?
        }
        return getColorTable()[index];
    }

    public static ColorSet createColorSet(int setIdentifier) {
        ColorSet colorSet = null;
        switch (setIdentifier) {
            case RANDOM:
                colorSet = new ColorSet("Random");
                // Four zero entries, so every raster built from this set gets a random hue.
                colorSet.setColors(new int[4]);
                break;
            case BLUEYELLOW:
                colorSet = new ColorSet("Blue+Yellow");
                colorSet.setColors(new int[]{200,180,190,170,25,30,35,40});
                break;
            case REDYELLOWVIOLET:
                colorSet = new ColorSet("Red+Yellow+Violet");
                colorSet.setColors(new int[]{350,360,355,5,10,40,42,43,315});
                break;
        }
        // An identifier that matches no case yields null.
        return colorSet;
    }

    public int getColorCount() {
        return colorCount;
    }

    public String getColorSetName() {
        return colorSetName;
    }

    public void setColorSetName(String colorSetName) {
        this.colorSetName = colorSetName;
    }

    public int[] getColorTable() {
        return colorTable;
    }

    public void setColorTable(int[] colorTable) {
        this.colorTable = colorTable;
    }
}
