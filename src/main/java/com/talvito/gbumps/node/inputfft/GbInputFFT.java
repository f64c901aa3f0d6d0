/*
 * Wraps an InputFFT Processing sketch as a graph node with eight per-band beat-sensitivity
 * parameters. The instance-name constructor creates the parameters, starts the sketch window and
 * marks the node as line input. deserializeSpecific or the custom UI can then switch the source
 * through setFileInput or setLineInput, which keep the node's filename and isLine/isFile flags in
 * step with the sketch. Each produce call copies the current parameter values into the sketch's
 * band sensitivities.
 */
package com.talvito.gbumps.node.inputfft;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.JsonNode;
import com.talvito.gbumps.node.GbNode;
import com.talvito.gbumps.node.NodeFactory;
import com.talvito.gbumps.parameters.GbParameter;
import com.talvito.gbumps.ui.GbRootControllerCtx;
import com.talvito.gbumps.ui.GbUIUtils;

import javafx.scene.Node;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import processing.core.PApplet;

public class GbInputFFT extends GbNode {
	
    Logger logger;
	public static final String NODETYPENAME = "InputFFT";
	int bands = 8;	
	@JsonIgnore
    private InputFFT inputFFT;
    
    private String filename = "tems.mp3";

    private boolean isLine;
    private boolean isFile;
	
	public GbInputFFT() {
		super("simple_input_fft");
	}
	
	public GbInputFFT(String instanceName) {
		super(instanceName);
		logger = LoggerFactory.getLogger(GbInputFFT.class);
		setTypeName(NODETYPENAME);
		
		// Parameters are named beat0sens to beat7sens, range 1 to 40 and start at 20. produce
		// looks them up by the same names, so both loops must build the names the same way.
		for(int i = 0; i < bands; i++){
			GbParameter sensitivity = new GbParameter("beat" + i + "sens", GbParameter.GbParameterType.RANGE);
			sensitivity.setRangeMin(1);
			sensitivity.setRangeMax(40);
			addParameter(sensitivity);
			findParameterByName("beat" + i + "sens").setValue(20);
		}
		setInputFFT(new InputFFT(true));
        setLine(true);
        setFile(false);
        new PApplet();
        // runSketch hands the sketch to Processing, whose setup registers the output channels and
        // opens the line input on the sketch's animation thread rather than in this constructor.
        PApplet.runSketch(new String[]{""}, getInputFFT());
        logger.info("Started input FFT");
	}

	@Override
	public void registerChannels() {
		
		
	}
	
	@Override
	public void deserializeSpecific(JsonNode rootNode) {
        // A missing "file" field reads as false, so the node falls back to line input.
        boolean inputTypeFile = rootNode.path("file").asBoolean();
        if(inputTypeFile){
            String nodeFilename = rootNode.path("filename").asText(); 
            setFileInput(nodeFilename);
        }else{
        	setLineInput();
        }
	}

	@Override
	public boolean equalsSpecific(GbNode n) {
		return false;
	}
	
	@Override
	public void produce() {
		for(int i = 0; i < bands; i++){
			// Parameter values are truncated to int before becoming the float sensitivity. With
			// 20, a band must exceed 20 times its recent mean to count as a beat.
			getInputFFT().setBandSensitivity(i, findParameterByName("beat" + i + "sens").getValueProperty().intValue());
		}
	}
	
	@Override
	public void deregisterChannels() {
	}
	
	@Override
	public NodeFactory getNodeFactory() {
		return new NodeFactory() {
			
			@Override
			public GbNode createNode(String nodeInstanceName) {
				return new GbInputFFT(nodeInstanceName);
			}

			@Override
			public String getNodeTypeName() {
				return NODETYPENAME;
			}

		};
	}
	
	public InputFFT getInputFFT() {
        return inputFFT;
    }
	
	@Override
	public Node getCustomUI() {
		// The FXML is loaded again on each call, giving a new controller bound to this node.
		GbRootControllerCtx ctx = GbUIUtils.ctxLoader(GbInputFFT.class.getResource("InputFFTNodeCustomUI.fxml"));
		GbInputFFTController controller = (GbInputFFTController) ctx.getController();
		controller.attachNode(this);
		return ctx.getRoot();
	}
	
	public void setInputFFT(InputFFT inputFFT) {
        this.inputFFT = inputFFT;
    }

    /**
     * The filename and flags are stored on the node as well as in the sketch, so a rebuilt
     * controller can restore the file selection.
     */
    public void setFileInput(String filename){
        setFilename(filename);
    	inputFFT.setFileInput(filename);
        setFile(true);
        setLine(false);
    }

    public void setLineInput(){
        setFilename("");
        inputFFT.setLineInput();
        setFile(false);
        setLine(true);
    }

	public boolean isLine() {
		return isLine;
	}

	public void setLine(boolean isLine) {
		this.isLine = isLine;
	}

	public boolean isFile() {
		return isFile;
	}

	public void setFile(boolean isFile) {
		this.isFile = isFile;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

}
