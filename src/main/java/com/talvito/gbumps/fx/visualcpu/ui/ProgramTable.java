/*
 * Shows a program chooser above a table of the selected program's rows. The constructor registers
 * four programs and builds the combo box from their names in the same list order, so a combo index
 * is also an index into programs; the table starts with the first program. getProgramTable must be
 * called before the combo fires, because actionPerformed puts the new table into the scroll pane
 * it creates. setGUI must come first as well, since the choice is then passed to the GUI's
 * reloadProgram.
 */
package com.talvito.gbumps.fx.visualcpu.ui;

import com.talvito.gbumps.fx.visualcpu.core.DiscoProgram;
import com.talvito.gbumps.fx.visualcpu.core.Program;
import com.talvito.gbumps.fx.visualcpu.core.Random6502Program;
import com.talvito.gbumps.fx.visualcpu.core.StarfieldProgram;
import com.talvito.gbumps.fx.visualcpu.core.Test6502Program;
import com.talvito.gbumps.fx.visualcpu.core.core6502.J6502Netlist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class ProgramTable implements TableModelListener, ChangeListener, ActionListener{
    private JTable table;
    private JComboBox programSelection;
    private Object data[][] = {{"test", "a"}};
    private Program baseProgram;
    private ArrayList<Program> programs = new ArrayList<>();
    private JPanel pane;
    private JScrollPane scrollPane;
    private VisualCPUGUI gui;

    public ProgramTable(){
        programs.add(new Test6502Program());
        programs.add(new Random6502Program());
        programs.add(new DiscoProgram());
        programs.add(new StarfieldProgram());
        
        String[] comboStrings = new String[programs.size()];
        for(int i=0;i<comboStrings.length;i++){
            comboStrings[i] = programs.get(i).getProgramName();
        }
        
        programSelection = new JComboBox(comboStrings);
        programSelection.setSelectedIndex(0);
        programSelection.addActionListener(this);
        
        table = new JTable(programs.get(0).returnProgramObjects(), programs.get(0).returnProgramColumns());
    }
    
    public void setGUI(VisualCPUGUI ngui){
        this.gui = ngui;
    }
    
    /**
     * Makes a new JTable instead of changing the old one's model, so whatever shows the table must
     * be given this new instance, as actionPerformed does.
     */
    public void setProgram(Program nprogram){
        this.baseProgram = nprogram;
        table = new JTable(baseProgram.returnProgramObjects(), baseProgram.returnProgramColumns());
    }
    
    /**
     * Each call builds a fresh panel and scroll pane around the current table and replaces the
     * stored scrollPane.
     */
    public JPanel getProgramTable(){
        pane = new JPanel();
        
        scrollPane = new JScrollPane(table);
        scrollPane.setBorder(BorderFactory.createTitledBorder("Test program:"));

        table.setFillsViewportHeight(true);
        pane.add(programSelection);
        pane.add(scrollPane);
        return pane;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        JSlider source = (JSlider) e.getSource();
        if (!source.getValueIsAdjusting()) {
            source.getValue();
        } 
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        int row = e.getFirstRow();
        int column = e.getColumn();
        TableModel model = (TableModel)e.getSource();
        model.getColumnName(column);
        model.getValueAt(row, column);
        int layerNum = 0;
        
        // Column 0 must hold a String for this cast. The checks below run in order and a later
        // match overwrites an earlier one, so a name holding both Metal and vcc gives
        // J6502Netlist.vcc; a name matching none leaves 0.
        String layerName = (String)model.getValueAt(row, 0);
        
        if(layerName.contains("Metal")) layerNum = 0;
        if(layerName.contains("Switched")) layerNum = 1;
        if(layerName.contains("Input")) layerNum = 2;
        if(layerName.contains("Grounded")) layerNum = 3;
        if(layerName.contains("Powered")) layerNum = 4;
        if(layerName.contains("Poly")) layerNum = 5;
        
        if(layerName.contains("vcc")) layerNum = J6502Netlist.vcc;
        if(layerName.contains("vss")) layerNum = J6502Netlist.vss;
        if(layerName.contains("clk")) layerNum = J6502Netlist.clk0;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The source is cast to JComboBox; this object adds itself as an action listener only to
        // programSelection.
        JComboBox cb = (JComboBox)e.getSource();
        int programSelected = cb.getSelectedIndex();
        
        this.setProgram(programs.get(programSelected));
        
        scrollPane.setViewportView(table);
        scrollPane.setBorder(BorderFactory.createTitledBorder("Test program:"+programs.get(programSelected).getProgramName()));
        table.setFillsViewportHeight(true);
        // The scroll pane's view was just replaced, so layout and painting are refreshed before
        // the GUI reloads.
        scrollPane.revalidate();
        scrollPane.repaint();
        
        this.gui.reloadProgram(programs.get(programSelected));
    }
}
