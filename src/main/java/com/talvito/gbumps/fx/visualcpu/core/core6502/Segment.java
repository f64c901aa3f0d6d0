/*
 * Holds one circuit node: its id, layer, pull-up flag, logic state, drawing polygons, and the
 * transistors it gates (gates) or touches through a channel (c1c2s). J6502Netlist fills the lists
 * and copies them into the arrays, and J6502Normal reads and writes state and iteration during
 * simulation.
 */
package com.talvito.gbumps.fx.visualcpu.core.core6502;

import java.util.ArrayList;

import processing.core.PShape;

public class Segment {

    public int id;
    public int layer;
    /**
     * J6502Normal.halfStep resets this to -1 each half step, and addRecalcNode sets it to the
     * iteration in which the node was queued.
     */
    public int iteration = -1;
    public boolean pullup;
    public boolean pulldown;

    public boolean state;
    public int iterationActivity;
    public int cycleActivity;
    public int cycleAddToGroup;

    public ActivityMap map;

    public ArrayList<Transistor> gates;
    public ArrayList<Transistor> c1c2s;

    public Transistor c1c2sArray[];
    public Transistor gatesArray[];

    public ArrayList<SegmentPolygon> polygons;

    public PShape segmentShape;

    private int flapNumber = 0;

    public Segment(int id, int layer, boolean state) {
        this.id = id;

        this.layer = layer;
        this.state = state;

        this.polygons = new ArrayList<SegmentPolygon>();
        this.gates = new ArrayList<Transistor>();
        this.c1c2s = new ArrayList<Transistor>();

        this.map = new ActivityMap();
    }

    /**
     * Takes the marker text from segdefs.txt: '+' sets pullup and '-' then clears it, so a marker
     * holding both leaves pullup false; pulldown and state stay false here.
     */
    public Segment(int id, int layer, String state) {
        this.id = id;
        this.layer = layer;

        if (state.contains("+")) {
            this.pullup = true;

        }

        if (state.contains("-")) {
            this.pullup = false;

        }
        this.polygons = new ArrayList<SegmentPolygon>();
        this.gates = new ArrayList<Transistor>();
        this.c1c2s = new ArrayList<Transistor>();

        this.map = new ActivityMap();
    }

    public void addPolygon(SegmentPolygon po) {
        this.polygons.add(po);
    }

    public void addGate(Transistor t) {

        this.gates.add(t);
    }

    public void addC1C2(Transistor t) {
        this.c1c2s.add(t);
    }

    /**
     * Must run before addC1C2sA, which writes positions 0..size-1 of this array.
     */
    public void initializeC1C2sA(int size) {
        this.c1c2sArray = new Transistor[size];
    }

    public void initializeGatesArray(int size) {
        this.gatesArray = new Transistor[size];
    }

    public void addC1C2sA(int position, Transistor t) {
        this.c1c2sArray[position] = t;
    }

    public void addGateArray(int position, Transistor t) {
        this.gatesArray[position] = t;
    }

    public void printSegment() {
        System.out.println("Segment:" + this.id);
        System.out.println("\tlayer:" + this.layer);
        System.out.println("\tpullup:" + this.pullup);
        System.out.println("\tpolygons:" + this.polygons.size());

        for (int i = 0; i < this.polygons.size(); i++) {
            System.out.print("\t\tPolygon:");
            for (int j = 0; j < this.polygons.get(i).coords.size(); j++) {
                System.out.print(this.polygons.get(i).coords.get(j).x + "," + this.polygons.get(i).coords.get(j).y + ",");
            }
            System.out.println("");
        }
    }

    /**
     * flapNumber changes only through clearFlaps and increaseFlaps.
     */
    public void clearFlaps() {
        this.flapNumber = 0;
    }

    public void increaseFlaps()
    {
        this.flapNumber++;
    }

    public int getFlaps() {
        return flapNumber;
    }

}
