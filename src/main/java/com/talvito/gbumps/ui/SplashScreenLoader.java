/*
 * JavaFX preloader that shows a 320x240 splash window, loaded from GbSplash.fxml next to MainUI,
 * while the application starts up. The stage handed to start() is kept in a field so the
 * notification handler can hide it once the launcher reports BEFORE_START.
 */
package com.talvito.gbumps.ui;

import javafx.application.Preloader;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class SplashScreenLoader extends Preloader {

	private Stage preloaderStage;
	
	@Override
	public void start(final Stage primaryStage) throws Exception {
		preloaderStage = primaryStage;
		
		preloaderStage.setTitle("Please wait. Loading...");
				
		FXMLLoader loader = new FXMLLoader();
		loader.setLocation(MainUI.class.getResource("GbSplash.fxml"));	
		StackPane rootLayout = (StackPane) loader.load();
		Scene scene = new Scene(rootLayout);
		
		VBox loading = new VBox(20);
		loading.setMaxWidth(320);
		loading.setMaxHeight(240);
		loading.getChildren().add(new ProgressBar());
		loading.getChildren().add(new Label("Please wait..."));
		BorderPane popup = new BorderPane(loading);
		
		primaryStage.setWidth(320);
		primaryStage.setHeight(240);
		primaryStage.setScene(scene);
		primaryStage.show();
	}
	
	@Override
	public void handleStateChangeNotification(StateChangeNotification notification) {
		// BEFORE_START arrives after the application's init() returns, so the splash covers the
		// renderer and registry setup done there.
		if (notification.getType() == StateChangeNotification.Type.BEFORE_START) {
			preloaderStage.hide();
		}
	}
}
