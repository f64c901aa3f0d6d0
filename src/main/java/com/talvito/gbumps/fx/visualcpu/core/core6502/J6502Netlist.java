/*
 * Builds the 6502 netlist from three text files in the working directory: segdefs.txt gives node
 * ids, pull-up markers and polygon outlines, nodenames.txt maps names to node ids, and
 * transdefs.txt gives transistors with a gate, two channel terminals and a bounding box. The
 * constructor runs the loaders in a fixed order because wireTransistors needs both nodes and
 * transistors in place. J6502Normal then walks nodes and their transistor lists, and its halfStep
 * uses prevState and deltaState to mark which nodes changed.
 */
package com.talvito.gbumps.fx.visualcpu.core.core6502;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class J6502Netlist {

    /**
     * Maps node id to segment; after loadSegments it iterates in ascending id order, so every loop
     * over values() here and in J6502Normal visits nodes by ascending id.
     */
    public LinkedHashMap<Integer, Segment> nodes;
    /**
     * Holds each node's state at the end of the previous half step, keyed by node id; it starts as
     * false here and J6502Normal.halfStep rewrites it.
     */
    public LinkedHashMap<Integer, Boolean> prevState;
    /**
     * Is true for nodes whose state changed in the last half step; halfStep clears every entry and
     * then sets the changed ones.
     */
    public LinkedHashMap<Integer, Boolean> deltaState;
    /**
     * Keyed by name, so a repeated name replaces the earlier transistor, and wireTransistors,
     * which walks this map, wires only the last one.
     */
    public LinkedHashMap<String, Transistor> transistorMap;
    public ArrayList<Transistor> transistors;

    public LinkedHashMap<String, Integer> levelMap = new LinkedHashMap<String, Integer>();
    public LinkedHashMap<Integer, String> narrowIds = new LinkedHashMap<Integer, String>();

    /**
     * Counts distinct segments in loadSegments and keeps counting in loadTransistors, so the first
     * transistor id equals the number of segments read.
     */
    int transistorId = 0;

    /**
     * Order matters: segments must exist before transistors are wired to them, and loadTransistors
     * takes its ids from the counter that loadSegments advanced.
     */
    public J6502Netlist() {
        loadSegments();
        loadNodeNames();
        loadTransistors();
        wireTransistors();
    }

    /**
     * Reads one segment outline per line from a relative path, using only the text between the
     * first '[' and the next ']', split on commas into id, pull-up marker, layer and then x,y
     * pairs. For example [5,+,1,10,20,30,40] gives segment 5 on layer 1 with the polygon
     * (10,20),(30,40). Coordinates must come in pairs, since the loop reads params[i + 1] for each
     * i.
     */
    public void loadSegments() {
        try {

            File file = new File("segdefs.txt");
            FileReader fr = new FileReader(file);
            BufferedReader br = new BufferedReader(fr);

            String line;
            int lineCount = 0;

            nodes = new LinkedHashMap<>();
            prevState = new LinkedHashMap<>();
            deltaState = new LinkedHashMap<>();

            while ((line = br.readLine()) != null) {

                String afterBracket = line.split("\\[")[1];
                String inner = afterBracket.split("\\]")[0];
                inner = inner.trim();

                String[] params = inner.split(",");

                // The first line for an id creates the segment with its pull-up setting, seeds
                // both state maps with false and advances transistorId; later lines for that id
                // only add another polygon, using the layer given on that line.
                if (!nodes.containsKey(Integer.parseInt(params[0]))) {
                    Segment s = new Segment(Integer.parseInt(params[0]), Integer.parseInt(params[2]), params[1]);
                    SegmentPolygon p = new SegmentPolygon(Integer.parseInt(params[2]));
                    for (int i = 3; i < params.length; i += 2) {
                        p.addCoordinate(new Coordinate(Integer.parseInt(params[i]), Integer.parseInt(params[i + 1])));
                    }
                    s.addPolygon(p);
                    nodes.put(Integer.parseInt(params[0]), s);
                    prevState.put(Integer.parseInt(params[0]), false);
                    deltaState.put(Integer.parseInt(params[0]), false);
                    transistorId++;
                } else {
                    Segment s = nodes.get(Integer.parseInt(params[0]));
                    SegmentPolygon p = new SegmentPolygon(Integer.parseInt(params[2]));
                    for (int i = 3; i < params.length; i += 2) {
                        p.addCoordinate(new Coordinate(Integer.parseInt(params[i]), Integer.parseInt(params[i + 1])));
                    }
                    s.addPolygon(p);

                }

                lineCount++;
            }
            fr.close();
            System.out.println("Lines read:" + lineCount);

        } catch (IOException e) {
            // IO failures are rethrown unchecked with the file name, so the constructor throws
            // rather than returning a partly loaded netlist.
            throw new UncheckedIOException("segdefs.txt", e);
        }

        //Re-insert nodes sorted by id
        Segment table[] = new Segment[NODEMAX];

        // Every segment id must lie in 0..NODEMAX-1 to index the table. Placing segments by id and
        // copying the non-null slots back rebuilds nodes in ascending order, e.g. file order 12,
        // 3, 7 becomes 3, 7, 12; prevState and deltaState keep file order.
        for (Segment s : nodes.values()) {
            table[s.id] = s;
        }

        nodes = new LinkedHashMap<Integer, Segment>();

        for (Segment s : table) {
            if (s != null) {
                nodes.put(s.id, s);
            }
        }
    }

    public LinkedHashMap<String, Integer> nodenames;
    public LinkedHashMap<Integer, String> namenodes;

    /**
     * Reads name:id pairs one per line, using only the text before the first comma and trimming
     * both parts; a line "foo: 12, bar: 13" maps only foo to 12.
     */
    public void loadNodeNames() {
        try {
            System.out.println("Reading node names...");

            File file = new File("nodenames.txt");
            FileReader fr = new FileReader(file);
            BufferedReader br = new BufferedReader(fr);

            String line;
            int lineCount = 0;

            nodenames = new LinkedHashMap<String, Integer>();
            namenodes = new LinkedHashMap<Integer, String>();

            while ((line = br.readLine()) != null) {

                String entry = line.split(",")[0];
                String[] params = entry.split(":");
                // The first line for a name wins; namenodes keeps the last name added for an id,
                // because its put runs whenever the name is new.
                if (!nodenames.containsKey(params[0].trim())) {
                    nodenames.put(params[0].trim(), Integer.parseInt(params[1].trim()));
                    namenodes.put(Integer.parseInt(params[1].trim()), params[0].trim());
                }

                lineCount++;
            }

            fr.close();

            System.out.println("Lines read:" + lineCount);

        } catch (IOException e) {
            throw new UncheckedIOException("nodenames.txt", e);
        }
    }

    /**
     * Holds the largest transistor bounding-box area seen; being static and never reset, it spans
     * every netlist loaded in the process.
     */
    public static int maxTransistorArea = 0;

    /**
     * Parses each line as a name and three node ids after the first '[' (gate, c1, c2), plus a
     * bounding box inside the second '[' ... ']'.
     */
    public void loadTransistors() {
        try {
            System.out.println("Reading transistors...");
            File file = new File("transdefs.txt");
            FileReader fr = new FileReader(file);
            BufferedReader br = new BufferedReader(fr);

            String line;
            int lineCount = 0;

            transistorMap = new LinkedHashMap<String, Transistor>();
            transistors = new ArrayList<Transistor>();

            while ((line = br.readLine()) != null) {

                String afterBracket = line.split("\\[")[1];
                String[] params = afterBracket.split(",");

                Transistor t = new Transistor(params[0], Integer.parseInt(params[1].trim()), Integer.parseInt(params[2].trim()), Integer.parseInt(params[3].trim()));
                t.id = transistorId++;

                // Moves a power or ground terminal into c2. If c1 is vcc and c2 is vss, the first
                // swap gives c1 = vss, c2 = vcc and the second swaps back, ending with c1 = vcc,
                // c2 = vss.
                if (t.c1 == vcc) {
                    t.c1 = t.c2;
                    t.c2 = vcc;
                }

                if (t.c1 == vss) {
                    t.c1 = t.c2;
                    t.c2 = vss;
                }

                transistorMap.put(t.name, t);
                transistors.add(t);

                String bboxPart = line.split("\\[")[2];
                String bboxInner = bboxPart.split("\\]")[0];
                params = bboxInner.split(",");

                // The box values are stored reordered as {v0, v2, v1, v3}, so the centre x comes
                // from v0 and v1 and the centre y from v2 and v3. For a box 10,30,5,25 this gives
                // bbox {10,5,30,25}, x = 20.0, y = 15.0 and area (30-10)*(25-5) = 400.
                t.bbox[0] = Integer.parseInt(params[0].trim());
                t.bbox[1] = Integer.parseInt(params[2].trim());
                t.bbox[2] = Integer.parseInt(params[1].trim());
                t.bbox[3] = Integer.parseInt(params[3].trim());

                t.x = (t.bbox[0] + t.bbox[2]) / 2f;
                t.y = (t.bbox[1] + t.bbox[3]) / 2f;
                lineCount++;
                int area = (t.bbox[2] - t.bbox[0]) * (t.bbox[3] - t.bbox[1]);
                if (area > maxTransistorArea) {
                    maxTransistorArea = area;
                }
                t.area = area;
            }

            fr.close();

            System.out.println("Lines read:" + lineCount);

        } catch (IOException e) {

            throw new UncheckedIOException("transdefs.txt", e);

        }

    }

    /**
     * Links each transistor to the node at its gate and to both channel nodes, then copies each
     * node's lists into fixed-size arrays. Every gate, c1 and c2 id must be a key in nodes, or
     * nodes.get returns null. A second call appends every transistor to the lists again.
     */
    public void wireTransistors() {
        for (Transistor t : transistorMap.values()) {
            nodes.get(t.gate).gates.add(t);

            // A transistor whose c1 and c2 are the same node is added to that node's c1c2s twice.
            nodes.get(t.c1).c1c2s.add(t);
            nodes.get(t.c2).c1c2s.add(t);
        }

        for (Segment s : nodes.values()) {
            // The arrays are sized to the lists just filled, so the loops below set every
            // position.
            s.initializeC1C2sA(s.c1c2s.size());
            s.initializeGatesArray(s.gates.size());
            for (int i = 0; i < s.c1c2s.size(); i++) {

                //Copy the lists into arrays as well.
                s.addC1C2sA(i, s.c1c2s.get(i));
            }
            for (int i = 0; i < s.gates.size(); i++) {
                s.addGateArray(i, s.gates.get(i));
            }
        }

    }

    public void sanityCheckWiring() {
        for (Segment s : nodes.values()) {
            System.out.println("Gates for segment:" + s.id + " are:" + s.gates.size());
        }
    }

    //Important constants for 6502. VCC, VSS, etc..
    public static final int NODEMAX = 2000;
    /**
     * These are fixed node ids for named signals, used as keys into nodes. NODEMAX above bounds
     * every node id, because loadSegments and J6502Normal.reorderRecalc index arrays of that size
     * by id.
     */
    public static final int a0 = 737;
    public static final int a1 = 1234;
    public static final int a2 = 978;
    public static final int a3 = 162;
    public static final int a4 = 727;
    public static final int a5 = 858;
    public static final int a6 = 1136;
    public static final int a7 = 1653;
    public static final int p2 = 1421;
    public static final int res = 159;
    public static final int clearIR = 1077;
    public static final int s3 = 1532;
    public static final int cclk = 943;
    public static final int fetch = 879;
    public static final int s2 = 81;
    public static final int rdy = 89;
    public static final int alu0 = 394;
    public static final int alu1 = 697;
    public static final int alu2 = 276;
    public static final int alu3 = 495;
    public static final int alu4 = 1490;
    public static final int alu5 = 893;
    public static final int alu6 = 68;
    public static final int alu7 = 1123;
    public static final int nots3 = 828;
    public static final int nots4 = 1603;
    public static final int nots5 = 601;
    public static final int s5 = 1098;
    public static final int s6 = 1212;
    public static final int clock1 = 156;
    public static final int clock2 = 1536;
    public static final int s1 = 183;
    public static final int idl0 = 116;
    public static final int idl1 = 576;
    public static final int idl2 = 1485;
    public static final int idl3 = 1284;
    public static final int idl4 = 1516;
    public static final int idl5 = 498;
    public static final int idl6 = 1537;
    public static final int idl7 = 529;
    public static final int idb0 = 1108;
    public static final int idb1 = 991;
    public static final int idb2 = 1473;
    public static final int idb3 = 1302;
    public static final int idb4 = 892;
    public static final int idb5 = 1503;
    public static final int idb6 = 833;
    public static final int idb7 = 493;
    public static final int notRdy0 = 248;
    public static final int x0 = 1216;
    public static final int x1 = 98;
    public static final int x2 = 1;
    public static final int x3 = 1648;
    public static final int x4 = 85;
    public static final int x5 = 589;
    public static final int x6 = 448;
    public static final int x7 = 777;
    public static final int y0 = 64;
    public static final int y1 = 1148;
    public static final int y2 = 573;
    public static final int y3 = 305;
    public static final int y4 = 989;
    public static final int y5 = 615;
    public static final int y6 = 115;
    public static final int y7 = 843;
    public static final int adl0 = 413;
    public static final int adl1 = 1282;
    public static final int adl2 = 1242;
    public static final int adl3 = 684;
    public static final int adl4 = 1437;
    public static final int adl5 = 1630;
    public static final int adl6 = 121;
    public static final int adl7 = 1299;
    public static final int adh0 = 407;
    public static final int adh1 = 52;
    public static final int adh2 = 1651;
    public static final int adh3 = 315;
    public static final int adh4 = 1160;
    public static final int adh5 = 483;
    public static final int adh6 = 13;
    public static final int adh7 = 1539;
    public static final int s7 = 1435;
    public static final int ab0 = 268;
    public static final int ab1 = 451;
    public static final int ab2 = 1340;
    public static final int ab3 = 211;
    public static final int ab4 = 435;
    public static final int ab5 = 736;
    public static final int ab6 = 887;
    public static final int ab7 = 1493;
    public static final int ab8 = 230;
    public static final int ab9 = 148;
    public static final int ab10 = 1443;
    public static final int ab11 = 399;
    public static final int ab12 = 1237;
    public static final int ab13 = 349;
    public static final int ab14 = 672;
    public static final int ab15 = 195;
    public static final int irq = 103;
    public static final int cp1 = 710;
    public static final int so = 1672;
    public static final int rw = 1156;
    public static final int clk2out = 421;
    public static final int clk0 = 1171;
    public static final int clk1out = 1163;
    public static final int sync_ = 539;
    public static final int db0 = 1005;
    public static final int db1 = 82;
    public static final int db2 = 945;
    public static final int db3 = 650;
    public static final int db4 = 1393;
    public static final int db5 = 175;
    public static final int db6 = 1591;
    public static final int db7 = 1349;
    public static final int nots6 = 1029;
    public static final int nots7 = 181;
    public static final int nots0 = 418;
    public static final int nots1 = 1064;
    public static final int nots2 = 752;
    public static final int pch0 = 1670;
    public static final int pch1 = 292;
    public static final int pch2 = 502;
    public static final int pch3 = 584;
    public static final int pch4 = 948;
    public static final int pch5 = 49;
    public static final int pch6 = 1551;
    public static final int pch7 = 205;
    public static final int pcl0 = 1139;
    public static final int pcl1 = 1022;
    public static final int pcl2 = 655;
    public static final int pcl3 = 1359;
    public static final int pcl4 = 900;
    public static final int pcl5 = 622;
    public static final int pcl6 = 377;
    public static final int pcl7 = 1611;
    public static final int notir0 = 194;
    public static final int notir1 = 702;
    public static final int notir2 = 1182;
    public static final int notir3 = 1125;
    public static final int notir4 = 26;
    public static final int notir5 = 1394;
    public static final int notir6 = 895;
    public static final int notir7 = 1320;
    public static final int dor0 = 222;
    public static final int dor1 = 527;
    public static final int dor2 = 1288;
    public static final int dor3 = 823;
    public static final int dor4 = 873;
    public static final int dor5 = 1266;
    public static final int dor6 = 1418;
    public static final int dor7 = 158;
    public static final int pd0 = 758;
    public static final int pd1 = 361;
    public static final int pd2 = 955;
    public static final int pd3 = 894;
    public static final int pd4 = 369;
    public static final int pd5 = 829;
    public static final int pd6 = 1669;
    public static final int pd7 = 1690;
    public static final int sb0 = 54;
    public static final int sb1 = 1150;
    public static final int sb2 = 1287;
    public static final int sb3 = 1188;
    public static final int sb4 = 1405;
    public static final int sb5 = 166;
    public static final int sb6 = 1336;
    public static final int sb7 = 1001;
    public static final int t2 = 971;
    public static final int t3 = 1567;
    public static final int t4 = 690;
    public static final int t5 = 909;
    public static final int p0 = 687;
    public static final int p1 = 1444;
    public static final int s0 = 1403;
    public static final int p3 = 439;
    public static final int s4 = 1702;
    public static final int p4 = 1119;
    public static final int p5 = 0;
    public static final int p6 = 77;
    public static final int p7 = 1370;
    public static final int d1x1 = 827;
    public static final int h1x1 = 1042;
    public static final int nmi = 1297;
    /**
     * vcc and vss are the power and ground nodes: loadTransistors moves them into c2, and
     * J6502Normal.addNodeToGroup does not follow transistors through them when building a group.
     */
    public static final int vcc = 657;
    public static final int vss = 558;

}
