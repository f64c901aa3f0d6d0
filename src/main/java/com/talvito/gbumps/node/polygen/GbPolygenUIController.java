package com.talvito.gbumps.node.polygen;

import javafx.fxml.FXML;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.paint.Color;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller for the polygen custom UI: a text field with the point string and a canvas preview of
 * the curve.
 */
public class GbPolygenUIController {

	private Logger logger;
	
	private GbPolygen node;
	
	@FXML private Canvas preview;
	
	@FXML TextField polyField;
	@FXML Button resetBtn;
	
	public void attachNode(GbPolygen node){
		this.logger=LoggerFactory.getLogger(GbPolygenUIController.class.getName());
		this.node=node;
		polyField.setText(node.getPolyString());
		
		updatePolyPreview();
	}

	/**
	 * Applies the field text, parses it again and restarts playback from time 0 before redrawing.
	 */
	@FXML
	public void resetPoly(){
		node.setPolyString(polyField.getText());
		node.resetPoly();
		logger.info("Poly reset!");
		
		updatePolyPreview();
	}
	
	public void updatePolyPreview(){
		
		// Nothing is drawn before any points have been parsed.
		if (node.getDataTable()==null) return;
		float maxVal=(float)node.getMaxValue();
		float minVal=(float)node.getMinValue();
		float start=0.0f;
		float end=(float)node.getMaxTime();
		
		GraphicsContext gc=preview.getGraphicsContext2D();
		
		gc.clearRect(0, 0, preview.getWidth(), preview.getHeight());
		
		// Scale in time units per pixel, with 60 px of width and 20 px of height kept for margins.
		// Example: width 400 and max time 1000 give 1000/340, about 2.94 ms per pixel. A span of
		// zero (one time, or one value) is drawn as a span of 1, so neither ratio is zero.
		float pixRatioX=Math.max(end-start, 1f)/((float)preview.getWidth()-60.0f);
		float pixRatioY=Math.max(maxVal-minVal, 1f)/((float)preview.getHeight()-20f);
		
		//Background of the plot - three horizontal lines
				
		gc.setStroke(Color.GRAY); gc.setFill(Color.GRAY);
		gc.setLineWidth(1);

		gc.fillRect(10, 10, 340, 1);			//One from top
		gc.fillText(Integer.toString((int)maxVal), 10, 20);

		gc.fillRect(10, 190, 340, 1);			//One from bottom
		gc.fillText(Integer.toString((int)minVal), 10, 190);
				
		// The zero line lies maxVal scaled units below the top line at y=10.
		gc.fillRect(10, (10+maxVal/pixRatioY), 340, 1);			//Zero line
		
		int[] polyData=node.getDataTable();

		// Each point is drawn with the segment to its next point. The last point has no following
		// segment, so it is drawn after the loop.
		for (int i=0;i<((polyData.length/2)-1);i++){
			gc.fillRect((10+polyData[2*i]/pixRatioX)-2, (10+(maxVal-polyData[2*i+1])/pixRatioY)-2, 4, 4);
			gc.strokeLine((10+polyData[2*i]/pixRatioX), (10+(maxVal-polyData[2*i+1])/pixRatioY), (10+polyData[2*(i+1)]/pixRatioX), (10+(maxVal-polyData[2*(i+1)+1])/pixRatioY));
			gc.fillText(Integer.toString(polyData[2*i])+","+Integer.toString(polyData[2*i+1]), (10+polyData[2*i]/pixRatioX)-2, (10+(maxVal-polyData[2*i+1])/pixRatioY)-2);
		}

		int i=(polyData.length/2)-1;
		gc.fillRect((10+polyData[2*i]/pixRatioX)-2, (10+(maxVal-polyData[2*i+1])/pixRatioY)-2, 4, 4);
		gc.fillText(Integer.toString(polyData[2*i])+","+Integer.toString(polyData[2*i+1]), (10+polyData[2*i]/pixRatioX)-2, (10+(maxVal-polyData[2*i+1])/pixRatioY)-2);
		
	}
}
