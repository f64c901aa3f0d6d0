/*
 * Builds a Swing panel whose check boxes and buttons drive animation playback. A change on a box
 * is forwarded as one call to SimulationSettings or AnimationControl, and a button click either
 * reloads the script or plays a named segment. The panel is built in the constructor, but
 * setControl and setSettings must be called before events arrive, since the handlers use both;
 * populateSegmentsPanel also needs the control. A segment button is mapped back to an index
 * through segmentsList, which populateSegmentsPanel keeps in the control's segment order.
 */
package com.talvito.gbumps.fx.visualcpu.ui;

import com.talvito.gbumps.fx.visualcpu.VisCpuFx;
import com.talvito.gbumps.fx.visualcpu.animation.AnimationControl;
import com.talvito.gbumps.fx.visualcpu.animation.AnimationSegment;
import com.talvito.gbumps.fx.visualcpu.core.core6502.SimulationSettings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Animation manipulation panel
 */
public class AnimationPanel implements ActionListener, ItemListener, ChangeListener {
    /**
     * Outer container handed out by returnAnimationPanel; it holds the controls group above the
     * segments group.
     */
    private JPanel animationPanel;
    private JPanel mainAnimationPanel;
    private JPanel segmentsPanel;
    private JCheckBox useCamera;
    private JCheckBox bbox3D;
    private JCheckBox loopSegment;
    private JCheckBox capture;
    private JCheckBox useLight;
    private JCheckBox useAlpha;
    private JCheckBox useOffsets;
    private JCheckBox useFeatures;
    private JCheckBox useSpeed;
    private JButton reloadAnimation;
    private SimulationSettings settings;
    private AnimationControl control;
    /**
     * Segment names in the order the control returned them; position i is the index passed to
     * playSegment.
     */
    private String[] segmentsList;
    
    public AnimationPanel(){
        buildUI();
    }
    
    /**
     * Lays out a titled controls group (reload button, a row of seven display boxes, a row with
     * Loop and Capture) and an empty titled segments group that populateSegmentsPanel fills later.
     * Every box shares this object as its listener, so itemStateChanged tells them apart by
     * source.
     */
    public void buildUI(){
        this.animationPanel = new JPanel();
        this.animationPanel.setLayout(new BoxLayout(animationPanel, BoxLayout.Y_AXIS));
        
        mainAnimationPanel = new JPanel();
        mainAnimationPanel.setLayout(new BoxLayout(mainAnimationPanel, BoxLayout.Y_AXIS));
        mainAnimationPanel.setBorder(BorderFactory.createTitledBorder("Animation controls:"));
        
        useCamera = new JCheckBox("Camera", true);
        useCamera.addItemListener(this);
        useAlpha = new JCheckBox("Alpha", true);
        useAlpha.addItemListener(this);
        loopSegment = new JCheckBox("Loop", true);
        loopSegment.addItemListener(this);
        capture = new JCheckBox("Capture", false);
        capture.addItemListener(this);
        useLight = new JCheckBox("Light", true);
        useLight.addItemListener(this);
        bbox3D = new JCheckBox("BBox3D", true);
        bbox3D.addItemListener(this);
        useOffsets = new JCheckBox("Offsets", true);
        useOffsets.addItemListener(this);
        useFeatures = new JCheckBox("Feats", true);
        useFeatures.addItemListener(this);
        useSpeed = new JCheckBox("Speed", true);
        useSpeed.addItemListener(this);
        
        reloadAnimation = new JButton("Reload script");
        reloadAnimation.addActionListener(this);
        mainAnimationPanel.add(reloadAnimation);
        
        JPanel subPanel = new JPanel();
        subPanel.setLayout(new BoxLayout(subPanel, BoxLayout.X_AXIS));
        JPanel subPanel2 = new JPanel();
        subPanel2.setLayout(new BoxLayout(subPanel2, BoxLayout.X_AXIS));
        subPanel.add(useCamera);
        subPanel.add(useAlpha);
        subPanel.add(useOffsets);
        subPanel.add(useLight);
        subPanel.add(useFeatures);
        subPanel.add(useSpeed);
        subPanel.add(bbox3D);
        subPanel2.add(loopSegment);
        subPanel2.add(capture);
        mainAnimationPanel.add(subPanel);
        mainAnimationPanel.add(subPanel2);
        
        
        animationPanel.add(mainAnimationPanel);
        
        segmentsPanel = new JPanel();
        segmentsPanel.setLayout(new BoxLayout(segmentsPanel, BoxLayout.Y_AXIS));
        segmentsPanel.setBorder(BorderFactory.createTitledBorder("Animation segments:"));
        animationPanel.add(segmentsPanel);
        
    }
    
    public JPanel returnAnimationPanel(){
        return animationPanel;
    }
    
    /**
     * Rebuilds the segment buttons from the control's current list. The old buttons are removed
     * first, so a reload does not add duplicates. Each new button gets the label Play plus the
     * segment name, the text actionPerformed later matches. The array is sized from
     * getSegmentsCount, so that count must equal the size of getSegments.
     */
    public void populateSegmentsPanel(){
        int index;
        
        segmentsPanel.removeAll();
        segmentsList = new String[control.getSegmentsCount()];
        
        if(control.getSegmentsCount()>0){
            ArrayList<AnimationSegment> segments = control.getSegments();
            index = 0;
            for(AnimationSegment segment : segments){
                JButton button = new JButton("Play "+segment.getName());
                button.addActionListener(this);
                this.segmentsPanel.add(button);
                this.segmentsList[index] = segment.getName();
                System.out.println("Added segment to list:"+segmentsList[index]);
                index++;
            }
            // Children changed on a panel that may already be on screen, so layout and painting
            // are refreshed.
            segmentsPanel.revalidate();
            segmentsPanel.repaint();
        }
    }
    
    public void setSettings(SimulationSettings nSettings){
        this.settings = nSettings;
    }
    
    /**
     * Sets bbox3d to true so the control agrees with the BBox3D box, which starts checked; item
     * events fire only on later changes.
     */
    public void setControl(AnimationControl ncontrol){
        this.control = ncontrol;
        control.setBbox3d(true);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // A JButton's action command defaults to its label text, so the reload button and the
        // segment buttons are told apart by label.
        String command = event.getActionCommand();
        System.out.println("Pressed:"+command);
        int index;
        
        // The reload and the button rebuild run inside the loading flag; the time is then reset,
        // and segment 0 of the new script starts.
        if(command.equals("Reload script")){
            VisCpuFx.setLoading(true);
            this.control.reloadSegments();
            this.populateSegmentsPanel();
            VisCpuFx.setLoading(false);
            VisCpuFx.resetTime();
            this.control.playSegment(0);
        }
        
        if(command.contains("Play ")){
            System.out.println("Choosen to play:"+command);
            index = -1;
            // The button's whole label is matched, so "Play Intro" never picks "Intro2" or the
            // reverse. If nothing matches, -1 is passed to playSegment.
            for(int i=0;i<this.segmentsList.length;i++){
                // The loop does not stop at a match, so if two segments share a name the later
                // index wins.
                if(command.equals("Play "+segmentsList[i])){
                    index = i;
                }
            }
            this.control.playSegment(index);
            VisCpuFx.resetTime();
        }
    }

    /**
     * Each box is matched by identity against the event source; SELECTED sets its option true and
     * DESELECTED false. Camera, Alpha, Offsets, Feats, Speed and Light go to SimulationSettings,
     * and Capture, Loop and BBox3D go to AnimationControl, so settings must be set for the first
     * group and control for the second.
     */
    @Override
    public void itemStateChanged(ItemEvent event) {
        Object source = event.getItemSelectable();
        
        if(source==useCamera){
            if(event.getStateChange()==ItemEvent.SELECTED){
                // setUseCamera also prints the new value to standard output.
                this.settings.setUseCamera(true);
            }
            if(event.getStateChange()==ItemEvent.DESELECTED){
                this.settings.setUseCamera(false);
            }
        }
        
        if(source==useAlpha){
            if(event.getStateChange()==ItemEvent.SELECTED){
                this.settings.setUseAlpha(true);
            }
            if(event.getStateChange()==ItemEvent.DESELECTED){
                this.settings.setUseAlpha(false);
            }
        }
        
        if(source==useOffsets){
            if(event.getStateChange()==ItemEvent.SELECTED){
                this.settings.setUseOffsets(true);
            }
            if(event.getStateChange()==ItemEvent.DESELECTED){
                this.settings.setUseOffsets(false);
            }
        }
        
        if(source==useFeatures){
            if(event.getStateChange()==ItemEvent.SELECTED){
                this.settings.setUseFeatures(true);
            }
            if(event.getStateChange()==ItemEvent.DESELECTED){
                this.settings.setUseFeatures(false);
            }
        }
        
        if(source==useSpeed){
            if(event.getStateChange()==ItemEvent.SELECTED){
                this.settings.setUseSpeed(true);
            }
            if(event.getStateChange()==ItemEvent.DESELECTED){
                this.settings.setUseSpeed(false);
            }
        }
        
        if(source==capture){
            if(event.getStateChange()==ItemEvent.SELECTED){
                this.control.setCapture(true);
            }
            if(event.getStateChange()==ItemEvent.DESELECTED){
                this.control.setCapture(false);
            }
        }
        
        if(source==useLight){
            if(event.getStateChange()==ItemEvent.SELECTED){
                this.settings.setLight(true);
            }
            if(event.getStateChange()==ItemEvent.DESELECTED){
                this.settings.setLight(false);
            }
        }
        
        if(source==loopSegment){
            if(event.getStateChange()==ItemEvent.SELECTED){
                this.control.setLoopSegment(true);
            }
            if(event.getStateChange()==ItemEvent.DESELECTED){
                this.control.setLoopSegment(false);
            }
        }
        if(source==this.bbox3D){
            if(event.getStateChange()==ItemEvent.SELECTED){
                this.control.setBbox3d(true);
            }
            if(event.getStateChange()==ItemEvent.DESELECTED){
                this.control.setBbox3d(false);
            }
        }
        
    }

    /**
     * Does nothing with change events.
     */
    @Override
    public void stateChanged(ChangeEvent arg0) {
    }
}
