package com.talvito.gbumps.ui;

import java.io.IOException;
import java.net.URL;

import com.jogamp.newt.event.WindowAdapter;
import com.jogamp.newt.event.WindowEvent;
import com.jogamp.newt.event.WindowListener;
import com.jogamp.newt.opengl.GLWindow;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

import processing.core.PSurface;

/**
 * Loading FXML views and opening them in windows of their own.
 */
public class GbUIUtils {

	/**
	 * Loads the FXML at location; a view that fails to load is printed and gives null.
	 */
	public static GbRootControllerCtx ctxLoader(URL location) {
		FXMLLoader loader = new FXMLLoader();
		loader.setLocation(location);
		try {
			Parent root = loader.load();
			return new GbRootControllerCtx(root, loader.getController());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Stage openUIWindow(Parent root, String title) {
		Stage stage = new Stage();
		stage.setTitle(title);
		stage.setScene(new Scene(root));
		stage.show();
		return stage;
	}

	public static void openUIWindow(GbRootControllerCtx ctx, String title) {
		ctx.setStage(openUIWindow(ctx.getRoot(), title));
	}

	/**
	 * Closing the sketch's window then stops only that sketch: Processing's own listener, which
	 * ends the whole program, is taken off the JOGL window.
	 */
	public static void removeExitEvent(PSurface surface) {
		GLWindow window = (GLWindow) surface.getNative();
		for (WindowListener listener : window.getWindowListeners()) {
			window.removeWindowListener(listener);
		}
		window.addWindowListener(new WindowAdapter() {
			@Override
			public void windowDestroyNotify(WindowEvent e) {
				surface.stopThread();
			}
		});
	}
}
