package com.talvito.gbumps.ui.view;

import com.jogamp.newt.opengl.GLWindow;
import com.talvito.gbumps.PreviewRenderer;
import com.talvito.gbumps.fx.FxRegistry;
import com.talvito.gbumps.fx.GbFX;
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

import processing.core.PApplet;

/**
 * FX ui
 *
 * edit fx
 * delete fx
 * up/down buttons (move fx on list up/down)
 */
public class FXListItemController{
	
	@FXML
	private HBox fxListItemPane;
	
	@FXML
	private Pane simpleUIPane;
	
	@FXML
	private Button btnDown;
	
	@FXML
	private Button btnUp;
	
	@FXML
	private Button btnDel;
	
	@FXML
	private Button btnEdit;
	
	@FXML
	private Button btnPrev;
	
	private GbFX fx; 
	private MainUI app;
	private Logger logger;
	
	PApplet renderer;
	PreviewRenderer previewRenderer;
	
	private boolean previewFlag;

	/**
	 * connect interface to logic
	 * @param app
	 * @param gbfx
	 */
	public void attachAppFx(MainUI app, GbFX gbfx){
		// The logger name carries the FX instance name so log lines from different list items can
		// be told apart.
		this.logger = LoggerFactory.getLogger(FXListItemController.class.getName()+":"+gbfx.getFxInstanceName());
		this.fx = gbfx;
		this.app = app;
		Node simpleFxPane = fx.getFXUISimple();
		// This must be called once after loading and before any button handler runs, since the
		// handlers use fx, app and logger.
		simpleUIPane.getChildren().add(simpleFxPane);
		// A list rebuild drops this row, the only handle on its preview, so an open preview is
		// closed when the row leaves the scene.
		fxListItemPane.sceneProperty().addListener((observable, oldScene, newScene) -> {
			if(newScene == null && previewFlag) showPreview();
		});
	}
	
	/**
	 * pane of this list item
	 * @return
	 */
	public HBox getUIPane(){
		return fxListItemPane;
	}
	
	/**
	 * move fx down on list
	 */
	@FXML
	public void btnDown_click(){
		logger.info("Button down clicked");
		FxRegistry reg = FxRegistry.getRegistry();
		reg.moveFxDown(fx);
		// The whole list is rebuilt after every registry change, so this item is replaced by a
		// fresh one.
		app.rebuildFxList();
	}
	
	/**
	 * move fx up on list
	 */
	@FXML
	public void btnUp_click(){
		logger.info("Button up clicked");
		FxRegistry reg = FxRegistry.getRegistry();
		reg.moveFxUp(fx);
		app.rebuildFxList();
	}
	
	/**
	 * delete fx
	 */
	@FXML
	public void btnDel_click(){
		logger.info("Button del clicked");
		FxRegistry reg = FxRegistry.getRegistry();
		reg.deleteFx(fx);
		app.rebuildFxList();
	}
	
	/**
	 * open edit interface for fx
	 */
	@FXML
	public void btnEdit_click(){
		logger.info("Button edit clicked");
		GbRootControllerCtx ctx = GbUIUtils.ctxLoader(MainUI.class.getResource("view/FXEditUI.fxml"));
		//get fx Edit UI controller
		FxEditController editController = (FxEditController)ctx.getController();
		//set proper node to it
		editController.attachNode(fx);
		GbUIUtils.openUIWindow(ctx, "Edit FX:");
		// The stage is handed over after the window is opened.
		editController.setStage(ctx.getStage());
	}
	@FXML
	private void initialize() {

	}

	/**
	 * enable/disable preview of FX
	 * renders preview in separate opengl window
	 */
	@FXML
	public void showPreview(){
		// previewFlag toggles the preview: the first click opens the window and the next one tears
		// it down.
		if(!previewFlag){
			renderer = new PApplet();
			previewRenderer = new PreviewRenderer();
			
			fx.setFxPreviewState(true);
			previewRenderer.attachFx(fx);	
			String[] appletArgs = new String[] { "Preview" };
			PApplet.runSketch(appletArgs, previewRenderer);
			GbUIUtils.removeExitEvent(previewRenderer.getSurface());
			previewFlag=true;
			// The green tint marks an active preview, and a null style restores the default look.
			btnPrev.setStyle("-fx-base: #b6e7c9;");
			logger.info("enabled preview");
		}else{
			// Teardown runs in this order: preview state off, stop the sketch, dispose the frame,
			// hide the surface, then destroy the native window. The cast holds only while the
			// surface is a JOGL GLWindow.
			fx.setFxPreviewState(false);
			previewRenderer.stop();
			previewRenderer.frame.dispose();
			previewRenderer.getSurface().setVisible(false);
			//destroy the GLWindow holding the OpenGL renderer
			((GLWindow)previewRenderer.getSurface().getNative()).destroy();
			previewFlag=false;
			logger.info("disabled preview");
			btnPrev.setStyle(null);
		}
	}
	
}
