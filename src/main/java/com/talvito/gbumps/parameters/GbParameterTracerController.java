/*
 * Draws a live trace of a parameter's value on a canvas. startTracing starts a daemon task that
 * wakes every 16 ms and, once the previous frame is done, posts a redraw to the JavaFX thread.
 * That redraw samples the value into a 300-entry ring buffer and replots every entry.
 * handleStageClose cancels the task when the window closes, so startTracing must have run before
 * the window can be closed.
 */
package com.talvito.gbumps.parameters;

import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GbParameterTracerController {
	
	private Logger logger;
	
	private final static int BUFFERSIZE = 300;
	
	private GbParameter parameter;
	private int max, min;
	
	private Thread tracingThread;
	private Stage stage;
	private Task task;
	
	/**
	 * Handshake between the task and the JavaFX thread: true means the last frame is drawn, so at
	 * most one redraw is queued at a time.
	 */
	private final AtomicBoolean updated = new AtomicBoolean();
	private float[] valueHistory = new float[BUFFERSIZE];
	private int currentValue = 0;

	@FXML
	Canvas tracerCanvas;
	
	public void attachParameter(GbParameter parameter) { 
		this.parameter = parameter; 
	}
	

	public void handleStageClose(Stage myStage) { 
		this.stage = myStage;
		this.stage.setOnCloseRequest(new EventHandler<WindowEvent>()
		{
			@Override
			public void handle(WindowEvent event)
			{
				logger.info("Stage close...");
				task.cancel();
			}
		});
	}
	
	public void startTracing() {
		tracingThread = Thread.currentThread();
		// Set first so the task's first tick draws at once.
		updated.getAndSet(true);
		task = new Task<Integer>() {
			@Override public Integer call() {
		        while (!isCancelled()) {
		        	try{ 
		        		Thread.sleep(16);
		        	} catch(Exception e){
		        	}		            	
	            		           	
		        	// redraw only once the previous frame has been rendered
		        	if (updated.getAndSet(false))
		        		updateCanvas();
		        }	            		            
		        return 0;
	        }
		};
		
		Thread th = new Thread(task); 
		th.setDaemon(true);
        th.start();
	}
		
	/**
	 * Stores one sample per redraw at index currentValue modulo 300. For example, the 301st
	 * sample, taken when currentValue is 300, overwrites index 0, so the trace sweeps rather than
	 * scrolls.
	 */
	public void updateVals() {
		if (parameter.getType() != GbParameter.GbParameterType.FLOAT) { 
			valueHistory[currentValue % BUFFERSIZE] = parameter.getValueProperty().get();
		} else {
			valueHistory[currentValue % BUFFERSIZE] = parameter.getFloatValue();
		}
		
		currentValue++;
		
		
	}
	
	private void updateCanvas() {
		Platform.runLater(() -> {
				updateVals();
				updated.set(true);
	            GraphicsContext gc = tracerCanvas.getGraphicsContext2D();
	            gc.clearRect(0, 0, tracerCanvas.getWidth(), tracerCanvas.getHeight());
	            gc.setStroke(Color.GRAY);
	            gc.setFill(Color.GRAY);
	            gc.setLineWidth(1);
	            gc.fillRect(20, 100, BUFFERSIZE, 1);
	            gc.fillText("0", 2, 100);
	            gc.fillRect(20, 50, BUFFERSIZE, 1);
	            gc.fillText("50", 2, 55);
	            gc.fillRect(20, 150, BUFFERSIZE, 1);	            
	            gc.fillText("-50", 2, 155);
	            
	            for (int i = 0; i < BUFFERSIZE; i++) {
	            	// Entry i is drawn at x = i + 20 and y = 100 minus the value, truncated to
	            	// int. A value of 0 therefore sits on the line at y 100, and 50 sits on the
	            	// line at y 50.
	            	gc.getPixelWriter().setColor(i + 20, 100 - (int)valueHistory[i], Color.BLACK);
	            }
	            
	        });
	}
	
    @FXML
    public void initialize() {
    	logger = LoggerFactory.getLogger(GbParameterTracerController.class.getName());
    }
	
}
