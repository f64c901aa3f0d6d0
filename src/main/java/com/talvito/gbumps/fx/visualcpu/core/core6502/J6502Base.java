/*
 * Base for a switch-level simulation of a 6502 netlist, in which subclasses supply node
 * recalculation and half-step clocking through the three abstract methods. Inputs are driven by
 * setting a node's pullup or pulldown flag and passing that node to recalcNodeList. Registers and
 * buses are read back by packing the states of consecutively named nodes into integers.
 * handleBusRead and handleBusWrite move bytes between the buses and the Memory object. initChip,
 * which runChip and testNMI also call, must run before stepping, because it puts every node,
 * transistor and control input into a known state.
 */
package com.talvito.gbumps.fx.visualcpu.core.core6502;

import com.talvito.gbumps.fx.visualcpu.core.Memory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public abstract class J6502Base {
  public enum SimulationState {
    RUNNING,
    STOPPED
  }

  /**
   * Read and written by the synchronized start, stop and getter methods, so those methods share
   * the object's monitor.
   */
  protected SimulationState state;
  protected Memory memory;
  protected Segment segGlobal;
  protected HashMap<Integer, Boolean> groupContains;
  protected HashMap<String, Boolean> transistorsOn;
  protected ArrayList<Segment> recalclist;
  protected HashMap<Integer, Boolean> recalcHash;
  /**
   * Reset to 0 at the end of initChip, and printed as the half-cycle count by chipStatus.
   */
  protected int cycle = 0;
  public int iteration = 0;
  public int deltaStates = 0;
  public int maxIterations = 0;
  public int evaluatedSegments = 0;
  public J6502Netlist cpu;
  public ArrayList<Segment> group;
  // node ids of ground, power and clock
  public final int ngnd = J6502Netlist.vss;
  public final int npwr = J6502Netlist.vcc;
  public final int clk = J6502Netlist.cclk;
  protected int coreCapabilities;

  public boolean initSeq = false;

  public abstract void recalcNodeList(ArrayList<Segment> list);

  public abstract void halfStep();

  public abstract void addRecalcNode(Segment seg);

  public J6502Base() {
    
  }

  public int getCpuCoreCapabilities() {
    return coreCapabilities;
  }

  /**
   * Constructs an instance of the CPU core and initializes its internal
   * structures.
   *
   * @param cpuNet parsed netlist containing CPU structure
   */
  public J6502Base(J6502Netlist cpuNet) {
    // Keeps the existing keys of prevState and deltaState but sets each of their values to false.
    this.cpu = cpuNet;
    for (Integer id : cpu.prevState.keySet()) {
      cpu.prevState.put(id, false);
    }
    for (Integer id : cpu.deltaState.keySet()) {
      cpu.deltaState.put(id, false);
    }

    // One entry per transistor name, and every entry starts off.
    this.transistorsOn = new HashMap<String, Boolean>();
    for (Transistor tr : cpu.transistorMap.values()) {
      this.transistorsOn.put(tr.name, false);
    }

    // The simulation begins stopped, with a new Memory that setMemory can replace later.
    this.memory = new Memory();
    this.state = SimulationState.STOPPED;
  }

  public synchronized void startSimulation() {
    this.state = SimulationState.RUNNING;
  }

  public synchronized void stopSimulation() {
    this.state = SimulationState.STOPPED;
  }

  public synchronized SimulationState getSimulationState() {
    return this.state;
  }

  public int getCycle() {
    return cycle;
  }

  public void setCycle(int cycle) {
    this.cycle = cycle;
  }

  protected boolean isNodeHigh(Segment seg) {
    return seg.state;
  }

  protected boolean isNodePullup(Segment seg) {
    return seg.pullup;
  }


  public boolean readBit(String name) {
    return isNodeHigh(cpu.nodes.get(cpu.nodenames.get(name)));
  }
  
  public int readBitInt(String name) {
	  if (isNodeHigh(cpu.nodes.get(cpu.nodenames.get(name)))) return 1;
	  else return 0;
  }

  /**
   * Starts at the key equal to name and takes bitsNum keys, in the key set's iteration order, as
   * bits 0 to bitsNum - 1. It therefore relies on that order listing the bits consecutively,
   * lowest first. For example, if ab0 and ab1 are high and the rest low, readBits("ab0", 16)
   * returns 3. If name is never found, the result is 0.
   */
  public int readBits(String name, int bitsNum) {
    int res = 0;
    int bitcount = 0;

    Collection<String> c = cpu.nodenames.keySet();
    Iterator<String> itr = c.iterator();

    while (itr.hasNext() && bitcount <= bitsNum) {
      String itrName = itr.next();
      if (itrName.equals(name)) {
        bitcount = 1;
      }

      if (bitcount > 0) {
        if (isNodeHigh(cpu.nodes.get(cpu.nodenames.get(itrName)))) {
          // The shift is bitcount - 1 because counting starts at 1 on the matching name.
          res += 1 << (bitcount - 1);
        }
        if (!isNodeHigh(cpu.nodes.get(cpu.nodenames.get(itrName)))) {
          res += 0 << (bitcount - 1);
        }
        bitcount++;
      }
    }

    return res;
  }

  /**
   * Walks the keys the same way as readBits, but packs each node's pullup flag instead of its
   * state, so it shows what was last driven, for example by writeDataBus.
   */
  public int readBitsPullup(String name, int bitsNum) {
    int res = 0;
    int bitcount = 0;


    Collection<String> c = cpu.nodenames.keySet();
    Iterator<String> itr = c.iterator();
    while (itr.hasNext() && bitcount <= bitsNum) {
      String itrName = itr.next();
      if (itrName.equals(name)) {
        bitcount = 1;
      }
      if (bitcount > 0) {
        if (isNodePullup(cpu.nodes.get(cpu.nodenames.get(itrName)))) {
          res += 1 << (bitcount - 1);
        }
        if (!isNodePullup(cpu.nodes.get(cpu.nodenames.get(itrName)))) {
          res += 0 << (bitcount - 1);
        }
        bitcount++;
      }
    }

    return res;
  }

  public int readAddressBus() {
    return readBits("ab0", 16);
  }

  public int readAddressBusLo() {
    return readBits("ab0", 8);
  }

  public int readAddressBusHi() {
    return readBits("ab8", 8);
  }

  public int readDataBus() {
    return readBits("db0", 8);
  }

  public int readDataBusPullup() {
    return readBitsPullup("db0", 8);
  }

  public int readDOR() {
    return readBits("dor0", 8);
  }

  public int readIR() {
    return readBits("ir0", 8);
  }

  public int readPD() {
    return readBits("pd0", 8);
  }

  public int readA() {
    return readBits("a0", 8);
  }

  public int readALUADD() {
    return readBits("alu0", 8);
  }

  public int readY() {
    return readBits("y0", 8);
  }

  public int readX() {
    return readBits("x0", 8);
  }

  public int readP() {
    return readBits("p0", 8);
  }

  public int readSP() {
    return readBits("s0", 8);
  }

  public int readPC() {
    // pch supplies the high byte, so pch 0x23 and pcl 0x06 give 0x2306.
    return (readBits("pch0", 8) << 8) + readBits("pcl0", 8);
  }

  public int readPCL() {
    return readBits("pcl0", 8);
  }

  public int readPCH() {
    return readBits("pch0", 8);
  }

  public int readADL() {
    return readBits("adl0", 8);
  }

  public int readADH() {
    return readBits("adh0", 8);
  }

  public int readABL() {
    return readBits("abl0", 8);
  }

  public int readABH() {
    return readBits("abh0", 8);
  }

  public int readSB() {
    return readBits("sb0", 8);
  }

  public int readIDB() {
    return readBits("idb0", 8);
  }

  /**
   * Drives db0 to db7 from the low eight bits of value, with the least significant bit on db0. An
   * odd remainder sets pullup and an even one sets pulldown. For 0x05, db0 and db2 are pulled up
   * and the other six nodes are pulled down. All eight nodes are then recalculated together in one
   * call.
   */
  public void writeDataBus(int value) {
    ArrayList<Segment> recalcs = new ArrayList<Segment>();
    for (int i = 0; i < 8; i++) {
      Segment seg = cpu.nodes.get(cpu.nodenames.get("db" + i));

      if (value % 2 == 0) {
        seg.pulldown = true;
        seg.pullup = false;
      } else {
        seg.pulldown = false;
        seg.pullup = true;
      }

      recalcs.add(seg);
      value >>= 1;
    }

    recalcNodeList(recalcs);
  }

  /**
   * Only initializes the chip; no steps follow.
   */
  public void runChip() {
    initChip();
  }

  public void chipStatus() {
    int ab = readAddressBus();
    
    // Prints two lines in hex: first the half-cycle count, clock, buses and rw, then PC and the
    // registers.
    String machine1 = " halfcyc:" + cycle
            + " phi0:" + readBitInt("clk0")
            + " AB:" + Utils.hexWord(ab)
            + " D:" + Utils.hexByte(readDataBus())
            + " RnW:" + readBitInt("rw");
    String machine2 = " PC:" + Utils.hexWord(readPC())
            + " A:" + Utils.hexByte(readA())
            + " X:" + Utils.hexByte(readX())
            + " Y:" + Utils.hexByte(readY())
            + " SP:" + Utils.hexByte(readSP());

    System.out.println(machine1);
    System.out.println(machine2);
  }


  public String getPC() {
    return Utils.hexWord(readPC());
  }
  
 public String getClk() {
	 // Returns "(+)" while clk0 is high and "(-)" otherwise.
	 if (readBitInt("clk0") > 0) return "(+)";
	 else return "(-)";
 }

  public String getA() {
    return Utils.hexByte(readA());
  }
  
  public String getIR() {
	  return Utils.hexByte(readIR());
  }
  
  public String getPD() {
	  return Utils.hexByte(readPD());
  }
  
  public String getSDB() {
	  return Utils.hexByte(readSB());
  }

  public String getX() {
    return Utils.hexByte(readX());
  }

  public String getY() {
    return Utils.hexByte(readY());
  }
  
  public String getDOR() {
	  return Utils.hexByte(readDOR());
  }

  public String getALUADD() {
    return Utils.hexByte(readALUADD());
  }

  public String getSP() {
    return Utils.hexByte(readSP());
  }

  public String getAB() {
    return Utils.hexWord(readAddressBus());
  }

  public String getABLo() {
    return Utils.hexByte(readAddressBusLo());
  }

  public String getABHi() {
    return Utils.hexByte(readAddressBusHi());
  }
  
  public String getADL(){
	  return Utils.hexByte(readADL());
  }
  
  public String getADH(){
	  return Utils.hexByte(readADH());
  }
  
  public String getABL(){
	  return Utils.hexByte(readABL());
  }
  
  public String getABH(){
	  return Utils.hexByte(readABH());
  }
  
  public String getSB(){
	  return Utils.hexByte(readSB());
  }
  
  public String getIDB(){
	  return Utils.hexByte(readIDB());
  }

  public String getDB() {
    return Utils.hexByte(readDataBus());
  }

  /**
   * Boots the CPU into a loop around location 0x2300. Runs n half-steps, then
   * pulls the nmi line low for 8 half-steps, sets it back high, and lets the
   * CPU run 16 more half-steps.
   *
   * @param n number of half-steps to run before pulling nmi low
   */
  public void testNMI(int n) {
    initChip();

    memory.mWrite(0x0000, 0x38);
    memory.mWrite(0x0001, 0x4c);
    memory.mWrite(0x0002, 0x06);
    memory.mWrite(0x0003, 0x23);
    memory.mWrite(0x22ff, 0x38);
    memory.mWrite(0x2300, 0xea);
    memory.mWrite(0x2301, 0xea);
    memory.mWrite(0x2302, 0xea);
    memory.mWrite(0x2303, 0xea);
    memory.mWrite(0x2304, 0xb0); //loop
    memory.mWrite(0x2305, 0xfe); //(to -2)
    memory.mWrite(0x2306, 0xb0);
    memory.mWrite(0x2307, 0x01);
    memory.mWrite(0x2308, 0x00);
    memory.mWrite(0x2309, 0xa9); //someCode
    memory.mWrite(0x230a, 0xde);
    memory.mWrite(0x230b, 0xb0); //(to -14)
    memory.mWrite(0x230c, 0xf2);
    // The vectors are little-endian at the standard 6502 locations: the NMI vector at 0xfffa
    // points to 0xC018, and the reset vector at 0xfffc points to 0x0000.
    memory.mWrite(0xC018, 0x40); //nmiInt
    memory.mWrite(0xfffa, 0x18);
    memory.mWrite(0xfffb, 0xc0);
    memory.mWrite(0xfffc, 0x00);
    memory.mWrite(0xfffd, 0x00);

    for (int i = 0; i < n; i++) {
      step();
    }

    setLow("nmi");

    for (int i = 0; i < 8; i++) {
      step();
    }

    setHigh("nmi");

    for (int i = 0; i < 16; i++) {
      step();
    }
  }

  /**
   * Each call is one half-step, so a full clock cycle takes two calls.
   */
  public void step() {
    halfStep();
  }

  /**
   * For each transistor, writes into slot offset of activityTable whether it switched since the
   * last call, then clears the switch counter. iterationActivity becomes the sum of the first 30
   * slots, so a transistor with 1 in slots 2, 7 and 11 gets 3. offset must be a valid index into
   * the table.
   */
  public void updateActivity(int offset) {
    for (Transistor tr : cpu.transistorMap.values()) {
      if (tr.activity > 0) {
        tr.activityTable[offset] = 1;
      } else {
        tr.activityTable[offset] = 0;
      }
      tr.iterationActivity = 0;
      tr.activity = 0;
      for (int i = 0; i < 30; i++) {
        tr.iterationActivity += tr.activityTable[i];
      }
    }
  }
  
  public Memory getMemory(){
	  return this.memory;
  }
  
  public void setMemory(Memory memory){
	  this.memory = memory;
  }

  /**
   * Forces every node low and every transistor off. Power must then be set high again, because the
   * first loop also cleared the power node.
   */
  public void initChip() {
    for (Segment seg : cpu.nodes.values()) {
      seg.state = false;
    }
    cpu.nodes.get(ngnd).state = false;
    cpu.nodes.get(npwr).state = true;

    for (Transistor tr : cpu.transistorMap.values()) {
      tr.on = false;

    }

    // Holds res low and sets the other control inputs to their inactive levels before the first
    // full recalculation.
    setLow("res");
    setLow("clk0");
    setHigh("rdy");
    setLow("so");
    setHigh("irq");
    setHigh("nmi");

    recalcNodeList(allNodes());

    // Gives eight clock pulses while res is still low, then releases res and runs 18 half-steps
    // before the cycle counter restarts at 0.
    for (int i = 0; i < 8; i++) {
      setHigh("clk0");
      setLow("clk0");
    }

    setHigh("res");

    for (int i = 0; i < 18; i++) {
      halfStep();
    }
    cycle = 0;
  }

  /**
   * Returns every node except power and ground, so a full recalculation leaves the two rails as
   * initChip set them.
   */
  public ArrayList<Segment> allNodes() {
    ArrayList<Segment> array = new ArrayList<Segment>();
    for (Segment seg : cpu.nodes.values()) {
      if (!(seg.id == npwr || seg.id == ngnd)) {
        array.add(seg);
      }
    }
    return array;
  }

  /**
   * Returns early if the transistor is already on, so activity counts only real switches. Only
   * terminal c1 is queued for recalculation, whereas turning the transistor off queues both
   * terminals.
   */
  protected void turnTransistorOn(Transistor tr) {
    if (tr.on) {
      return;
    }
    tr.on = true;
    tr.activity++;
    addRecalcNode(cpu.nodes.get(tr.c1));
  }

  /**
   * Turning off can separate the two terminals, so both c1 and c2 are queued.
   */
  protected void turnTransistorOff(Transistor tr) {
    if (!tr.on) {
      return;
    }
    tr.on = false;
    tr.activity++;
    addRecalcNode(cpu.nodes.get(tr.c1));
    addRecalcNode(cpu.nodes.get(tr.c2));
  }

  /**
   * Acts only while rw is high: the byte at the current address-bus value is driven onto the data
   * bus through writeDataBus.
   */
  protected void handleBusRead() {
    if (isNodeHigh(cpu.nodes.get(J6502Netlist.rw))) {
      int d = memory.mRead(readAddressBus());
      isNodeHigh(cpu.nodes.get(J6502Netlist.sync_));
      writeDataBus(d);
    }
  }

  /**
   * Acts only while rw is low: the data-bus byte is stored at the address-bus value.
   */
  protected void handleBusWrite() {
    if (!isNodeHigh(cpu.nodes.get(J6502Netlist.rw))) {
      int a = readAddressBus();
      int d = readDataBus();

      memory.mWrite(a, d);
    }
  }

  /**
   * Resolves the name through nodenames. pullup and pulldown are set as opposites so the node has
   * a single driven level, and only this node is passed to recalcNodeList.
   */
  public void setHigh(String name) {
    Segment nn = cpu.nodes.get(cpu.nodenames.get(name));
    nn.pullup = true;
    nn.pulldown = false;
    ArrayList<Segment> list = new ArrayList<Segment>();
    list.add(nn);
    recalcNodeList(list);
  }

  /**
   * Same as setHigh(String), but addresses the node directly by id.
   */
  public void setHigh(int nid) {
    Segment nn = cpu.nodes.get(nid);
    nn.pullup = true;
    nn.pulldown = false;
    ArrayList<Segment> list = new ArrayList<Segment>();
    list.add(nn);
    recalcNodeList(list);
  }

  /**
   * Mirror of setHigh: pulldown is set on and pullup off.
   */
  public void setLow(String name) {
    Segment nn = cpu.nodes.get(cpu.nodenames.get(name));
    nn.pullup = false;
    nn.pulldown = true;
    ArrayList<Segment> list = new ArrayList<Segment>();
    list.add(nn);
    recalcNodeList(list);
  }

  public void setLow(int nid) {
    Segment nn = cpu.nodes.get(nid);
    nn.pullup = false;
    nn.pulldown = true;
    ArrayList<Segment> list = new ArrayList<Segment>();
    list.add(nn);
    recalcNodeList(list);
  }
}
