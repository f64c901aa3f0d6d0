/*
 * Standalone JavaFX sandbox that shows one test node's parameter panel. start loads the root
 * layout from MainNodeUI.fxml and finds the VBox with id nodeBox. It then registers two test
 * channels with the messaging manager, starts a GbSinNode at 5 calls per second on a plain thread,
 * and adds the node's parameter UI to the box before showing the stage.
 */
package com.talvito.gbumps.node;

import com.talvito.gbumps.GbumpsConsts;
import com.talvito.gbumps.messaging.MessagingManager;
import com.talvito.gbumps.node.sin.GbSinNode;
import com.talvito.gbumps.ui.MainUI;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainNodeUI extends Application {

    Logger logger;
    Stage primaryStage;
    private static BorderPane rootLayout;
    private static VBox vbox;
    private static Scene scene;

    @Override
    public void start(Stage nPrimaryStage) throws Exception {
        logger = LoggerFactory.getLogger(MainUI.class);
        primaryStage = nPrimaryStage;
        initRootLayout();
    }

    public void initRootLayout() {
        try {
            // Load root layout from fxml file.
            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(MainNodeUI.class.getResource("MainNodeUI.fxml"));
            rootLayout = (BorderPane) loader.load();

            // Show the scene containing the root layout.
            scene = new Scene(rootLayout);
            // The FXML must contain a VBox with id nodeBox, since the lookup result is used
            // without a check.
            vbox = (VBox) scene.lookup("#nodeBox");
            
            
            //test only
            MessagingManager mManager = MessagingManager.getManager();
            mManager.registerChannel("kanal1");
            mManager.registerChannel("kanal2");
            GbSinNode sinNode = new GbSinNode("TestSinNode");
            // At 5 per second, producerSleep pauses 200 ms between produce calls.
            sinNode.setFrequency(5);
            // Started directly rather than through startNode or the registry, so nothing here
            // stops it or adds it to the visualization.
            Thread thread = new Thread(sinNode);
            thread.start();
            vbox.getChildren().add(sinNode.getParametersUI());
                                  
            primaryStage.setScene(scene);
            primaryStage.setTitle("Node Sandbox " + GbumpsConsts.gbumpsVersion);
            primaryStage.show();

        } catch (Exception e) {
            // Any failure during setup is logged and printed, and the stage may then never be
            // shown.
            logger.error("Issue initializing root layout");
            e.printStackTrace();
        }
    }

    /**
     * Launches the application.
     *
     * @param args command line arguments
     */
    public static void main(String[] args) {
        launch(args);
    }
}
