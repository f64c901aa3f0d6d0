/*
 * Builds a Swing window that drives the CPU simulation. Start and Stop call into the CPU, the
 * checkboxes switch display flags on a SimulationSettings object, and the slider sets its speed.
 * That settings object is shared with the controller, the layers table and the animation panel.
 * Each constructor fills cpu, settings and the controller's animation control before calling
 * prepareGUI, because that method reads all three. The window is shown as soon as it is built, and
 * closing it ends the JVM.
 */
package com.talvito.gbumps.fx.visualcpu.ui;

import com.talvito.gbumps.fx.visualcpu.VisCpuFx;
import com.talvito.gbumps.fx.visualcpu.animation.AnimationControl;
import com.talvito.gbumps.fx.visualcpu.core.Program;
import com.talvito.gbumps.fx.visualcpu.core.core6502.J6502Base;
import com.talvito.gbumps.fx.visualcpu.core.core6502.J6502Normal;
import com.talvito.gbumps.fx.visualcpu.core.core6502.SimulationSettings;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * GUI controller for the visual CPU. Used by main VisCpuFX class 
 *
 */
public class VisualCPUGUI implements  ActionListener, ItemListener, ChangeListener
{

   private J6502Base cpu;

   private VisCpuFx controller;

   private JFrame mainFrame;
   private JPanel controlPanel;
   private javax.swing.JPanel switchesPanel;


   private JButton startButton;
   private JButton stopButton;
   private JCheckBox sensitivity;
   private JCheckBox segments;
   private JCheckBox iterations;
   private JCheckBox transistors;
   private LayersTable layers;
   private JPanel visibilityPanel;
   private JCheckBox view3D;
   private JTabbedPane panels;

   private ProgramTable progTable;

   /**
    * cpuType is only ever set to NORMAL, and only when the core is a J6502Normal; for any other
    * core it stays null.
    */
   public enum CPUType  { NORMAL, OPTIMIZED, USTEP };
   private CPUType cpuType;

   private SimulationSettings settings;


    public VisualCPUGUI()
    {
        // Builds its own controller, as the VisualCPU program does; getController hands it to a
        // sketch.
        this(new VisCpuFx("cpu1"));
    }

    public VisualCPUGUI(VisCpuFx controller)
    {
        this.controller = controller;
        this.cpu = controller.getCore();
        this.settings = controller.settings;
        // The shared settings start with the 3D view on, and the 3D checkbox below shows it.
        settings.setView3d(true);
        this.layers = new LayersTable(settings);

        progTable = new ProgramTable();
        prepareGUI();
    }

    /**
     * Builds the window around a given core and settings rather than a controller's, so the
     * controller made here holds no core of its own.
     */
    public VisualCPUGUI(SimulationSettings nSettings, J6502Base ncpu)
    {
      if (ncpu instanceof J6502Normal ) {  cpuType = CPUType.NORMAL; }
      cpu = ncpu;
      settings = nSettings;
      // A controller of its own holds the animation control that the panels drive.
      controller = new VisCpuFx();
      controller.settings = settings;
      controller.control = new AnimationControl();
      layers = new LayersTable(settings);
      progTable = new ProgramTable();
      prepareGUI();
    }

    /**
     * Only the field changes: the program tab still shows the program read from the old core's
     * memory when the window was built. Later start, stop and reload calls go to the new core.
     */
    public void setCPU(J6502Base ncpu) {
      cpu = ncpu;
      if (ncpu instanceof J6502Normal ) {  cpuType = CPUType.NORMAL; }
    }

    /**
     * The checkbox and slider handlers read this field when each event arrives, so later changes
     * go to the new object. The layers table and animation panel keep the object they were given
     * when the window was built.
     */
    public void setSettings(SimulationSettings nSettings) {
      settings = nSettings;
    }

   private void prepareControlPanel(){
       controlPanel = new JPanel();
       controlPanel.setLayout(new FlowLayout());
       startButton = new JButton("Start");
       stopButton = new JButton("Stop");
       startButton.addActionListener(this);
       startButton.setActionCommand("start");
       stopButton.addActionListener(this);
       stopButton.setActionCommand("stop");
       // Range 1 to 20, starting at 10; stateChanged turns the value into settings speed as 21 -
       // value.
       JSlider speedSlider = new JSlider(JSlider.HORIZONTAL, 1, 20, 10);
       speedSlider.addChangeListener(this);
       speedSlider.setMajorTickSpacing(5);
       Hashtable<Integer, JLabel> labelTable = new Hashtable<>();
       labelTable.put(10, new JLabel("Simulation speed"));
       speedSlider.setLabelTable(labelTable);
       speedSlider.setPaintTicks(true);
       speedSlider.setPaintLabels(true);

       controlPanel.setBorder(BorderFactory.createTitledBorder("Simulation flow control:"));

       controlPanel.add(startButton);
       controlPanel.add(stopButton);
       controlPanel.add(speedSlider);
    }


   private void prepareGUI()
   {

       // Must run before AnimationPanel.setControl below so the settings and the panel point at
       // the same AnimationControl.
       settings.setControl(controller.control);
       mainFrame = new JFrame("Visual CPU control panel");
       mainFrame.setSize(500,600);

       GridLayout layout = new java.awt.GridLayout(0, 1);
       layout.setVgap(0);
       // BoxLayout stacks the flow-control panel above the tabs; the GridLayout made just above is
       // never installed.
       mainFrame.getContentPane().setLayout(new javax.swing.BoxLayout(mainFrame.getContentPane(), javax.swing.BoxLayout.Y_AXIS));
       mainFrame.addWindowListener(new WindowAdapter() {
           public void windowClosing(WindowEvent windowEvent){
               System.exit(0);
           }
       });

       prepareControlPanel();

       panels = new JTabbedPane();

       visibilityPanel = new JPanel();
       visibilityPanel.setLayout(new java.awt.GridLayout(0, 1) );

       switchesPanel = new javax.swing.JPanel();
       switchesPanel.setLayout(new javax.swing.BoxLayout(switchesPanel, BoxLayout.Y_AXIS));

       sensitivity = new JCheckBox("Show sensitivity", false);
       sensitivity.addItemListener(this);

       segments = new JCheckBox("Show segments", false);
       segments.addItemListener(this);

       iterations = new JCheckBox("Show stabilization map", false);
       iterations.addItemListener(this);

       transistors = new JCheckBox("Show transistor bounding boxes", false);
       transistors.addItemListener(this);

       // Starts from the current settings value rather than false, so the box matches what the
       // controller set before the window was built.
       view3D = new JCheckBox("3D CPU view", settings.isView3d());
       view3D.addItemListener(this);


       switchesPanel.setBorder(BorderFactory.createTitledBorder("Feature visibility"));


       switchesPanel.add(sensitivity);
       switchesPanel.add(segments);
       switchesPanel.add(transistors);
       switchesPanel.add(iterations);
       switchesPanel.add(view3D);


       visibilityPanel.add(switchesPanel);
       visibilityPanel.add(layers.getLayersTable());

       mainFrame.add(controlPanel);

       AnimationPanel animPanel = new AnimationPanel();
       animPanel.setControl(controller.control);
       animPanel.populateSegmentsPanel();
       animPanel.setSettings(settings);

       // Needs the core's memory to already hold a program; the table gets this GUI so it can call
       // back into reloadProgram.
       progTable.setProgram(cpu.getMemory().getProgram());
       progTable.setGUI(this);


       panels.addTab("Visualization", visibilityPanel);
       panels.addTab("Program", progTable.getProgramTable() );
       panels.addTab("Animation", animPanel.returnAnimationPanel() );
       mainFrame.add(panels);

       mainFrame.setVisible(true);
   }

   public void showJPanelDemo(){
      mainFrame.setVisible(true);
   }

   @Override
    public void actionPerformed(ActionEvent event) {
       String command = event.getActionCommand();
       if( command.equals( "stop" ))
       {
           cpu.stopSimulation();
       }
       else if( command.equals( "start" ))
       {
           cpu.startSimulation();
       }



   }

    @Override
    public void itemStateChanged(ItemEvent event) {
      Object source = event.getItemSelectable();
      if (source == sensitivity) {
        if (event.getStateChange() == ItemEvent.SELECTED ) settings.setSensitivity(true);
        if (event.getStateChange() == ItemEvent.DESELECTED ) settings.setSensitivity(false);
      }
      if (source == segments) {
        if (event.getStateChange() == ItemEvent.SELECTED ) settings.setSegments(true);
        if (event.getStateChange() == ItemEvent.DESELECTED ) settings.setSegments(false);
      }
      if (source == iterations) {
        if (event.getStateChange() == ItemEvent.SELECTED ) settings.setIteration(true);
        if (event.getStateChange() == ItemEvent.DESELECTED ) settings.setIteration(false);
      }
      if (source == transistors) {
        if (event.getStateChange() == ItemEvent.SELECTED ) settings.setTransistors(true);
        if (event.getStateChange() == ItemEvent.DESELECTED ) settings.setTransistors(false);
      }
      if (source == view3D) {
        if (event.getStateChange() == ItemEvent.SELECTED ) settings.setView3d(true);
        if (event.getStateChange() == ItemEvent.DESELECTED ) settings.setView3d(false);
      }
    }

    @Override
    public void stateChanged(ChangeEvent e) {
      JSlider source = (JSlider)e.getSource();
      if (!source.getValueIsAdjusting()) {
        int speed = source.getValue();
        // Slider 10 gives 11, 1 gives 20 and 20 gives 1.
        settings.setSpeed(21 - speed);
      }
      
    }

    /**
     * The program is loaded into memory first and initChip is called after that, so the chip is
     * set up again with the new program already in place. The program table is not updated here.
     */
    public void reloadProgram(Program newProgram) {
        cpu.getMemory().loadProgram(newProgram);
        cpu.initChip();
    }

    public J6502Base getCpu() { return cpu; }

    public VisCpuFx getController() { return controller; }

    public void setController(VisCpuFx controller) { this.controller = controller; }
}
