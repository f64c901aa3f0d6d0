/*
 * Drives one row of the node list. attachAppFx ties the row to a node and the main UI, embeds the
 * node's simple UI and disables deletion for nodes whose name contains FFT. The delete handler
 * removes the node from the registry and rebuilds the list. The edit handler loads the node edit
 * FXML, attaches the node to its controller and opens it in a window. attachAppFx must run before
 * any click.
 */
package com.talvito.gbumps.ui.view;

import com.talvito.gbumps.node.GbNode;
import com.talvito.gbumps.node.NodeRegistry;
import com.talvito.gbumps.ui.GbRootControllerCtx;
import com.talvito.gbumps.ui.GbUIUtils;
import com.talvito.gbumps.ui.MainUI;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NodeListItemController {
	
	@FXML
	private HBox nodeListItemPane;
	
	@FXML
	private Pane simpleUIPane;
	
	@FXML
	private Button btnDel;
	
	@FXML
	private Button btnEdit;
	
	private GbNode node; 
	private MainUI app;

	private Logger logger;

	public void attachAppFx(MainUI app, GbNode node){
		// The logger name carries the node's instance name, so each row's log lines identify its
		// node.
		this.logger = LoggerFactory.getLogger(NodeListItemController.class.getName()+":"+node.getInstanceName());
		this.node = node;
		//make FFT module undeletable
		if(this.node.getInstanceName().contains("FFT"))
			btnDel.setDisable(true);
		this.app = app;
		Node simpleNodePane = node.getNodeUISimple();
		simpleUIPane.getChildren().add(simpleNodePane);
	}
	
	public HBox getUIPane(){
		return nodeListItemPane;
	}
	
	@FXML
	public void btnDel_click(){
		logger.info("Button del clicked");
		// The FFT test is repeated here as well as at attach. A node named FFT or FFT2 therefore
		// returns before the registry is touched.
		if(node.getInstanceName().contains("FFT"))
			return;
		NodeRegistry reg = NodeRegistry.getRegistry();
		reg.deleteNode(node);
		app.rebuildNodeList();
	}
	
	@FXML
	public void btnEdit_click(){
		logger.info("Button edit clicked");
		GbRootControllerCtx ctx = GbUIUtils.ctxLoader(MainUI.class.getResource("view/NodeEditUI.fxml"));
		//get node Edit UI controller
		NodeEditController editController = (NodeEditController)ctx.getController();
		//set proper node to it
		editController.attachNode(node);
		GbUIUtils.openUIWindow(ctx.getRoot(), "Edit node:");
	}

	@FXML
	private void initialize() {

	}


}
