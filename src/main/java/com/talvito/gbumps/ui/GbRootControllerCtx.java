package com.talvito.gbumps.ui;

import javafx.scene.Parent;
import javafx.stage.Stage;

/**
 * What one FXML load gives: its root, its controller and, once opened, the window holding it.
 */
public class GbRootControllerCtx {

	private Parent root;
	private Object controller;
	private Stage stage;

	public GbRootControllerCtx(Parent root, Object controller) {
		this.root = root;
		this.controller = controller;
	}

	public Parent getRoot() {
		return root;
	}

	@SuppressWarnings("unchecked")
	public <T> T getController() {
		return (T) controller;
	}

	public Stage getStage() {
		return stage;
	}

	public void setStage(Stage stage) {
		this.stage = stage;
	}
}
