package com.talvito.gbumps.fx.visualcpu.core.core6502;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Switch-level evaluation: a node's value is computed for the whole group of segments joined
 * through conducting transistors.
 */
public class J6502Normal extends J6502Base {

    public J6502Normal(J6502Netlist cpu) {
        super(cpu);
    }

    /*Creates a group of segments which have their nodes connected
     and their value is considered equal
     */
    public void createGroup(int segment) {
        group = new ArrayList<Segment>();
        groupContains = new HashMap<Integer, Boolean>();
        addNodeToGroup(segment);
    }

    public void addNodeToGroup(int segment) {

        //if we already have this in group, exit
        if (groupContains.containsKey(segment)) {
            return;
        }

        // segGlobal is a shared field overwritten by each recursive call. The for-each below has
        // already taken its iterator, so the loop still walks this segment's own list.
        segGlobal = cpu.nodes.get(segment);
        group.add(segGlobal);
        groupContains.put(segment, true);

        //If it is VCC or VSS, it has no c1c2s in group 
        if (!(segment == J6502Netlist.vss || segment == J6502Netlist.vcc)) {
            // Stopping at the rails keeps them from pulling every node they feed into one group.
            // Recursion uses one stack frame per newly added segment.
            for (Transistor t : segGlobal.c1c2s) {
                if (t.on) {
                    // Stays 0 only if the transistor touches neither terminal, and then segment 0
                    // is added. If c1 and c2 both equal segment, the candidate is segment itself,
                    // which returns at once.
                    int candidate = 0;
                    if (t.c1 == segment) {
                        candidate = t.c2;
                    }
                    if (t.c2 == segment) {
                        candidate = t.c1;
                    }

                    addNodeToGroup(candidate);
                }
            }
        }

    }

    //This function computes value for a group
    public boolean getNodeValue() {

        //Ground is always false on all nodes
        for (Segment seg : group) {

            // The checks run in separate passes, so ngnd anywhere in the group beats npwr, and
            // npwr beats any pull.
            if (seg.id == ngnd) {
                return false;
            }
        }

        //Power is always true on all nodes
        for (Segment seg : group) {

            if (seg.id == npwr) {
                return true;
            }
        }

        //Search for pull up or pull down nodes
        for (Segment seg : group) {

            //If pullup returns true
            if (seg.pullup) {
                // Group order decides here. The first segment in discovery order from the
                // recalculated node that has a pullup, pulldown or true state sets the value, so
                // an earlier pulldown wins over a later pullup.
                return true;
            }
            //If pulldown returns false
            if (seg.pulldown) {
                return false;
            }
            //Otherwise calculate normal value
            if (seg.state) {
                return true;
            }
        }

        //Compute normal value
        return false;
    }

    @Override
    //Recalculate a whole nodelist, including logging options
    public void recalcNodeList(ArrayList<Segment> list) {
        //Clear old edge
        maxIterations = 0;
        // Fresh list and dedupe map for the nodes queued during the first pass.
        recalclist = new ArrayList<Segment>();
        recalcHash = new HashMap<Integer, Boolean>();

        //Begin recalculation
        for (int i = 0; i < 100; i++) {
            // Runs at most 100 passes. Nodes still queued after the last pass are dropped and
            // maxIterations ends at 99; otherwise it holds the index of the pass that found the
            // list empty.
            maxIterations = i;
            //Make sure we have the current iteration before evaluating
            iteration = i;

            if (list.size() == 0) {
                return;
            }
            boolean logging = false;
            //Perform the recalculation on all nodes
            for (Segment seg : list) {
                recalcNode(seg, logging);

            }

            //Rotate list
            list = recalclist;
            recalclist = new ArrayList<Segment>();
            recalcHash = new HashMap<Integer, Boolean>();
        }
    }

    public void allSegmentsStatus() {

    }

    //Sort the recalc list by segment id
    public void reorderRecalc() {
        // Segment ids must be below NODEMAX, and two entries with the same id collapse to one.
        Segment table[] = new Segment[J6502Netlist.NODEMAX];

        for (Segment s : recalclist) {
            table[s.id] = s;
        }

        recalclist = new ArrayList<Segment>();

        for (Segment s : table) {
            if (s != null) {
                recalclist.add(s);
            }
        }

    }

    //Recalculates a node
    public void recalcNode(Segment seg, boolean printLogs) {

        //Skip ground
        if (seg.id == ngnd) {
            return;
        }

        //Skip power
        if (seg.id == npwr) {
            return;
        }

        //Create a group for a selected node, and in the process, create a list of nodes in group
        createGroup(seg.id);

        //Optionally print the group members
        if (printLogs) {
            for (Segment s : group) {

                System.out.println("In " + seg.id + " group: " + s.id);
            }
        }

        //Compute the node value
        boolean nodeValue = getNodeValue();

        //For each node in group..
        for (Segment segInGroup : group) {

            //If node value differs from node in group.
            if (segInGroup.id != npwr && segInGroup.id != ngnd && segInGroup.state != nodeValue) {

                //Set node in group
                segInGroup.state = nodeValue;

                //Set all gates which are affected.
                for (Transistor t : segInGroup.gates) {

                    // Only segments whose state changed touch their gated transistors, and rails
                    // are never written.
                    if (segInGroup.state) {

                        turnTransistorOn(t);
                    } else {

                        turnTransistorOff(t);
                    }
                }

            }

        }

    }

    @Override
    public void addRecalcNode(Segment seg) {
        //Do not recalc ground nodes
        if (seg.id == ngnd) {
            return;
        }

        //Do not recalc power nodes
        if (seg.id == npwr) {
            return;
        }

        // One entry per id per pass. evaluatedSegments counts queued nodes, not evaluated ones.
        if (recalcHash.get(seg.id) != null) {
            return;
        }

        evaluatedSegments++;
        recalclist.add(seg);
        seg.iteration = iteration;
        recalcHash.put(seg.id, true);
    }

    @Override
    public void halfStep() {
        cycle++;
        evaluatedSegments = 0;

        // Reset so that, after this half-step, a segment with iteration -1 was never queued.
        for (Segment s : cpu.nodes.values()) {
            s.iteration = -1;
        }

        // Each call flips clk0. High to low is followed by handleBusRead, and low to high by
        // handleBusWrite.
        boolean clk = isNodeHigh(cpu.nodes.get(J6502Netlist.clk0));

        if (clk) {
            setLow(J6502Netlist.clk0);
            handleBusRead();
        } else {
            setHigh(J6502Netlist.clk0);

            handleBusWrite();
        }

        // deltaState marks segments whose state differs from the snapshot taken at the end of the
        // previous halfStep. The first call compares against all false.
        for (Integer i : cpu.deltaState.keySet()) {
            cpu.deltaState.put(i, false);
        }

        deltaStates = 0;

        for (Segment s : cpu.nodes.values()) {
            // Unboxing throws if a node lacks a prevState entry; loadSegments creates one for
            // every id.
            boolean prevValue = cpu.prevState.get(s.id);
            if (prevValue != s.state) {
                cpu.deltaState.put(s.id, true);
                deltaStates++;
            }
            cpu.prevState.put(s.id, s.state);
        }
    }

    public J6502Normal() {
        super();
    }

    public J6502Netlist getCpuCore() {
        return cpu;
    }

    public void cpuStep() {
        this.halfStep();
    }

    public void initCpu() {
        this.initChip();
    }
}
