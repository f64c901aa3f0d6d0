/*
 * Shows which chip layers and which of three special nodes are drawn, as a two-column Swing table
 * with one checkbox per row, plus a slider for the layers' alpha. Every edit goes straight into
 * the SimulationSettings passed to the constructor. The constructor reads the current settings
 * into the table and slider. getLayersTable lays them out. tableChanged and stateChanged write the
 * user's changes back. Rows 0 to 5 stand for layer indices by position, and rows 6 to 8 stand for
 * nodes through NODE_IDS.
 */
package com.talvito.gbumps.fx.visualcpu.ui;

import com.talvito.gbumps.fx.visualcpu.core.core6502.J6502Netlist;
import com.talvito.gbumps.fx.visualcpu.core.core6502.SimulationSettings;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * Visibility of each chip layer and of the vcc, vss and clk nodes, and the layers' alpha.
 */
public class LayersTable implements TableModelListener, ChangeListener {
    /**
     * A row's position in this array is the layer index passed to settings.isVisible and
     * setVisible, so reordering the names changes which layer each row switches.
     */
    private static final String[] LAYERS = {"Metal", "Switched", "Input", "Grounded", "Powered", "Poly"};
    private static final String[] NODES = {"vcc", "vss", "clk"};
    /**
     * Runs parallel to NODES: row LAYERS.length + i switches node NODE_IDS[i], so both arrays must
     * keep the same length and order.
     */
    private static final int[] NODE_IDS = {J6502Netlist.vcc, J6502Netlist.vss, J6502Netlist.clk0};

    private SimulationSettings settings;
    private JTable table;
    private JSlider alphaSlider;

    public LayersTable(SimulationSettings settings){
        this.settings = settings;
        // Holds 6 layer rows and then 3 node rows, 9 in all, with each checkbox starting from the
        // value held in settings.
        Object[][] data = new Object[LAYERS.length + NODES.length][];
        for(int i=0;i<LAYERS.length;i++){
            data[i] = new Object[]{LAYERS[i], settings.isVisible(i)};
        }
        for(int i=0;i<NODES.length;i++){
            data[LAYERS.length + i] = new Object[]{NODES[i], settings.getNodeVisibility(NODE_IDS[i])};
        }
        // Because column 1 reports Boolean, JTable draws and edits it as a checkbox. Only that
        // column is editable, so the names cannot change.
        DefaultTableModel model = new DefaultTableModel(data, new String[]{"Layer", "Visible"}){
            @Override
            public Class<?> getColumnClass(int column){
                return column == 1 ? Boolean.class : String.class;
            }

            @Override
            public boolean isCellEditable(int row, int column){
                return column == 1;
            }
        };
        // The listener is added only after the rows are in place, so filling the model sends
        // nothing back to settings.
        model.addTableModelListener(this);
        table = new JTable(model);
        // The slider holds alpha as a percentage: an alpha of 0.4 starts it at 40, and the cast
        // drops any fraction.
        alphaSlider = new JSlider(0, 100, (int)(settings.getAlpha() * 100));
        alphaSlider.addChangeListener(this);
    }

    public JPanel getLayersTable(){
        JPanel pane = new JPanel();
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setBorder(BorderFactory.createTitledBorder("Layers:"));
        table.setFillsViewportHeight(true);
        alphaSlider.setBorder(BorderFactory.createTitledBorder("Layers alpha:"));
        pane.add(scrollPane);
        pane.add(alphaSlider);
        return pane;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // While the thumb is being dragged nothing is written. The value is applied once on
        // release, or at once when it is set from code.
        if (!alphaSlider.getValueIsAdjusting()) {
            settings.setAlpha(alphaSlider.getValue(), alphaSlider.getMaximum());
        }
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        // Only the first changed row is read. A checkbox edit changes a single cell, so this is
        // the edited row. For example, row 7 gives node index 7 - 6 = 1, which is vss.
        int row = e.getFirstRow();
        TableModel model = (TableModel)e.getSource();
        boolean visible = (Boolean)model.getValueAt(row, 1);
        if(row < LAYERS.length){
            settings.setVisible(row, visible);
        }else{
            settings.setNodeVisibility(NODE_IDS[row - LAYERS.length], visible);
        }
    }
}
