/*
 * Draws a 3D model loaded from a file as a GbFX effect, lit, rotated and scaled inside each
 * renderer. The model path comes from the constructor default, from deserialization or from the
 * custom UI, and setting it empties the per-renderer shape cache. renderFx loads the model lazily
 * into that cache under the renderer's instance name. It then sets the camera, lights, rotation
 * and scale, applies fill and stroke from the parameters created in addParameters, and draws.
 */
package com.talvito.gbumps.fx.object3d;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.JsonNode;
import com.talvito.gbumps.RendererInstance;
import com.talvito.gbumps.fx.FXFactory;
import com.talvito.gbumps.fx.GbFX;
import com.talvito.gbumps.parameters.GbParameter;
import com.talvito.gbumps.parameters.GbParameter.GbParameterType;
import com.talvito.gbumps.ui.GbRootControllerCtx;
import com.talvito.gbumps.ui.GbUIUtils;

import java.util.HashMap;

import javafx.scene.Node;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import processing.core.PApplet;
import processing.core.PConstants;
import processing.core.PShape;

public class Object3DFx extends GbFX {
	
	private static final String fxTypeName = "Object3DFx";
	
	Logger logger;
	
	private PShape shape;
	private String shapeFilename;
	/**
	 * Loaded shapes keyed by renderer instance name, so each RendererInstance loads and keeps its
	 * own copy of the same file.
	 */
	private HashMap<String, PShape> shapes;
	
	public Object3DFx()
	{
		super(fxTypeName, "object3d");
	}
	
	/**
	 * Constructor used by the factory; unlike the no-argument one it also creates the logger, the
	 * default model path and the shape cache.
	 */
	public Object3DFx(String instanceName)
	{
		super(fxTypeName, instanceName);
		logger = LoggerFactory.getLogger(Object3DFx.class.getName());
		this.shapeFilename="logo.obj";
		shapes = new HashMap();
	}
	
	@Override
	public void run() {
	}
	
	private void update()
	{
	}
	
	@Override
	@JsonIgnore
	public Node getFXUIFull() {
		return null;
	}
	
	@Override
	public void updateFrame() {
		update();
	}
	
	public void buildSimpleShape()
	{
		  // Create a PShape object
		  shape = new PShape(17);
		  
		  // You can only set the vertex positions inside a beginShape/endShape block
		  shape.beginShape();
		  shape.fill(150);
		  shape.stroke(250);
		  shape.vertex(-50, -50, -10);
		  shape.vertex( 50, -50, -10);
		  shape.vertex( 50, 50, -10);
		  shape.vertex(-50, 50, -10);
		  shape.endShape(PConstants.CLOSE);
		}

	@Override
	public void renderFx(PApplet p) {
		

    // The applet is cast to RendererInstance, so this effect can only be drawn by renderers of
    // that type.
    RendererInstance rI = (RendererInstance) p;
    PShape rShape= shapes.get(rI.getInstanceName());
    // On the frame that triggers loading, rShape is still null and nothing is drawn; the cached
    // shape is found on the next frame.
    if (rShape==null)
    {
    	loadShapeFromFile(p);
    }
		
		if (rShape!=null ) {
			
		p.pushMatrix();
		setupCamera(p);
		p.lights();
		
		
		// With the light flag set, a falling-off point light at z=50 in front of the model is
		// added on top of the default lights.
		if (this.findParameterByName("light").getValue()>0) {
		p.lightFalloff(0.25f, 0.0f, 0.0002f);
		p.pointLight(200f,200f,200f, 0f, 0.0f, 50f);
		
		
		}
		// Angles are in degrees; rotX is negated before the rotation is built.
		rotateXYZ(p,-findParameterByName("rotX").getFloatValue(),findParameterByName("rotY").getFloatValue(),findParameterByName("rotZ").getFloatValue());
		
		
		p.scale(this.findParameterByName("size").getFloatValue());
		// The fill flag enables the shape's own fill; glenz also replaces it with white whose
		// alpha treats transparency as a percentage, e.g. 50 gives 50*255/100 = 127.5.
		if (this.findParameterByName("fill").getValue()>0) {
			rShape.setFill(true);
			if (this.findParameterByName("glenz").getValue()>0)
			rShape.setFill(p.color(255.0f,255.0f,255.0f,(findParameterByName("transparency").getValue()*255/100.0f)));
		}
		else 
			rShape.setFill(false);
		if (this.findParameterByName("stroke").getValue()>0) {
			rShape.setStroke(true);
			// Stroke alpha comes straight from stroke_t, whose range is set to 0..255 in
			// addParameters.
			rShape.setStroke(p.color(255,255,255,findParameterByName("stroke_t").getValue()));
			rShape.setStrokeWeight(1.3f);
		}
		else {
			rShape.setStroke(false);
		}
			
		p.shape(rShape,(float)0.0,(float)0.0);
		p.popMatrix();
	}
	
		
	}
	
	/**
	 * Eye at (0, 1, 100) looking at the origin with +Y as up; renderFx calls this after
	 * pushMatrix, so popMatrix undoes it.
	 */
	public void setupCamera(PApplet p)
	{
		                   p.camera(
		                		   0.0f , (float)+1.0,
		                		   100.0f, 
		                		   0,0,0,
		                		   0, 100.0f, 0.0f
		                		   );
		                   
		
	}
	
	/**
	 * Builds one matrix equal to Rz·Ry·Rx from degree angles, so points turn about X first, then
	 * Y, then Z. For xx=90 and yy=zz=0 the rows become (1,0,0), (0,0,-1), (0,1,0), mapping the Y
	 * axis onto Z.
	 */
	void rotateXYZ(PApplet p, float xx, float yy, float zz) 
	{
	    float cx = PApplet.cos((float)(xx*Math.PI/180.0));
	    float cy = PApplet.cos((float)(yy*Math.PI/180.0));
	    float cz = PApplet.cos((float)(zz*Math.PI/180.0));
	    float sx = PApplet.sin((float)(xx*Math.PI/180.0));
	    float sy = PApplet.sin((float)(yy*Math.PI/180.0));
	    float sz = PApplet.sin((float)(zz*Math.PI/180.0));
	    p.applyMatrix(cy*cz, cz*sx*sy-cx*sz, cx*cz*sy+sx*sz, 0.0f,
	                  cy*sz, cx*cz+sx*sy*sz, -cz*sx+cx*sy*sz, 0.0f,
	                  -sy, cy*sx, cx*cy, 0.0f,
	                  0.0f, 0.0f, 0.0f, 1.0f );
			}
	
	
	
	@Override
	public void addParameters() {
		addParameter(new GbParameter("size",GbParameterType.FLOAT));
		// Size is the uniform scale factor applied in renderFx, so 30 makes one model unit 30
		// world units.
		findParameterByName("size").setFloatValue(30.0f);
		addParameter(new GbParameter("rotY",GbParameterType.FLOAT));
		addParameter(new GbParameter("rotX",GbParameterType.FLOAT));
		addParameter(new GbParameter("rotZ",GbParameterType.FLOAT));
		addParameter(new GbParameter("fill",GbParameterType.FLAG));
		// stroke_t is added before stroke, so the substring lookup of "stroke" finds stroke itself.
		addParameter(new GbParameter("stroke_t",GbParameterType.RANGE));
		addParameter(new GbParameter("stroke",GbParameterType.FLAG));
		addParameter(new GbParameter("light",GbParameterType.FLAG));
		addParameter(new GbParameter("glenz",GbParameterType.FLAG));
		findParameterByName("stroke").setValue(1);
		findParameterByName("fill").setValue(1);
		// The range matches colour alpha 0..255; the default 255 draws a fully opaque stroke.
		findParameterByName("stroke_t").setRangeMin(0);
		findParameterByName("stroke_t").setRangeMax(255);
		findParameterByName("stroke_t").setValue(255);
		findParameterByName("light").setValue(1);
	}

	@Override
	@JsonIgnore
	public Node getCustomUI() {
		// The FXML is loaded from beside this class; attachNode gives the controller its target
		// and fills the filename field.
		GbRootControllerCtx ctx=GbUIUtils.ctxLoader(Object3DFx.class.getResource("Object3DFxCustomUI.fxml"));
		Object3DFxUIController controller=(Object3DFxUIController)ctx.getController();
		controller.attachNode(this);
		return ctx.getRoot();
	}

	@Override
	@JsonIgnore
	public FXFactory getFXFactory() {
		
		return new FXFactory() {
			
			@Override
			public GbFX createFx(String fxInstanceName) {
				
				return new Object3DFx(fxInstanceName);
				
			}

			@Override
			public String getFxTypeName() {
				
				return fxTypeName;
			}
		};
	}

	@Override
	public void deserializeSpecific(JsonNode node) {
		// A missing field gives empty text, so loadShapeFromFile loads nothing and the effect
		// draws nothing until a file is chosen.
		setShapeFilename(node.path("shapeFilename").asText());
	}

	@Override
	public boolean equalsSpecific(GbFX node) {
		return true;
	}

	public String getShapeFilename() {
		return shapeFilename;
	}

	public void setShapeFilename(String shapeFilename) {
		this.shapeFilename = shapeFilename;
		this.shape=null; // "clear" current shape
		// Emptying the cache makes every renderer load the new file on its next renderFx.
		shapes=new HashMap(); // clear current shapes
	}
	
	public void loadShapeFromFile(PApplet p)
	{
		 RendererInstance rI = (RendererInstance) p;
		 // An empty path skips loading, so no entry is cached and the next frame tries again.
		 if (this.shapeFilename.length()>0)
			 shapes.put(rI.getInstanceName(),p.loadShape(this.shapeFilename));
		
	}
	
}
