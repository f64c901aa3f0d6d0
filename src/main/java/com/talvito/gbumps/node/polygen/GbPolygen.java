package com.talvito.gbumps.node.polygen;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.JsonNode;
import com.talvito.gbumps.messaging.MessagingManager;
import com.talvito.gbumps.messaging.OutputChannel;
import com.talvito.gbumps.node.GbNode;
import com.talvito.gbumps.node.NodeFactory;
import com.talvito.gbumps.parameters.GbParameter;
import com.talvito.gbumps.ui.GbRootControllerCtx;
import com.talvito.gbumps.ui.GbUIUtils;

import javafx.scene.Node;

import org.slf4j.LoggerFactory;

/**
 * Node that plays a piecewise-linear curve given by polyString as "time,value;time,value;...".
 * Times are milliseconds and must be ascending for interpolation.
 */
public class GbPolygen extends GbNode {
	
	public static final String nodeTypeName="Polygen";
	
	private String polyString;			//String defining polygon
	
	@JsonIgnore
	private int[] times;
	
	@JsonIgnore
	private int[] values;			//Tables with polygen values
	
	@JsonIgnore
	private int polyTime;			//Current time in poly
	
	private long lastGeneratedTime;
	
	public GbPolygen(){
		super(nodeTypeName);
	}
	
	public GbPolygen(String instanceName){
		super(instanceName);
		this.setTypeName(nodeTypeName);
		this.setFrequency(60);
		logger=LoggerFactory.getLogger(GbPolygen.class.getName());
		
		GbParameter loopType=new GbParameter("looptype",GbParameter.GbParameterType.ENUM);
		loopType.setEnumLabels("Loop","LastRepeat","Zero");
		addParameter(loopType);
				
		channels.add(new OutputChannel(this.getInstanceName()+"_poly",OutputChannel.ChannelType.TYPE_INTEGER));
		registerChannels();
	}
	
	/**
	 * polyString must be set before this call. A point that is not two integers throws
	 * NumberFormatException. Playback restarts at time 0. Synchronized with produce, which runs on
	 * the node's thread and would otherwise read the tables while they are rebuilt.
	 */
	public synchronized void resetPoly(){
	
		times=null; values=null;
		
		String[] pointsArr= polyString.split(";");
		if (pointsArr.length>0) {
			times=new int[pointsArr.length]; values=new int[pointsArr.length];
			for (int i=0;i<pointsArr.length;i++){
				times[i]=Integer.parseInt(pointsArr[i].split(",")[0]);
				values[i]=Integer.parseInt(pointsArr[i].split(",")[1]);
			}
		}
		polyTime=0;
		lastGeneratedTime=System.currentTimeMillis();
	}
	
	/**
	 * Before any points are parsed, the range defaults to -50..50 for the preview.
	 */
	public @JsonIgnore int getMaxValue(){
		int max=0;
		if (values!=null){
			max=values[0];
			for (int i=0;i<times.length;i++){
				if (values[i]>max) max=values[i];
			}
			return(max);
		} else return(50);
	}
	
	public @JsonIgnore int getMinValue(){
		int min=0;
		if (values!=null){
			min=values[0];
			for (int i=0;i<times.length;i++){
				if (values[i]<min) min=values[i];
			}
			return(min);
		} else return(-50);
	}
	
	public @JsonIgnore int[] getDataTable(){
		if (values==null) return(null);
		// Pairs are interleaved. Example: points (0,10),(500,20) give [0,10,500,20].
		int returnTable[]= new int[values.length*2];
		for (int i=0;i<values.length;i++){
			returnTable[2*i]=times[i];
			returnTable[2*i+1]=values[i];
		}
		return(returnTable);
	}


	
	public @JsonIgnore int getMaxTime(){
		return(times[times.length-1]);
	}

	
	public synchronized void produce(){
		
		// Until resetPoly has parsed points, only 0 is sent.
		if (times==null || values==null) {
			this.findChannelByName(this.getInstanceName()+"_poly").send(0);
			return;
		}
		long currentTime=System.currentTimeMillis();
		if (currentTime-lastGeneratedTime > 1000){
			lastGeneratedTime=currentTime;		//After a long gap, restart timing from now instead of catching up
		}
		// polyTime accumulates the milliseconds elapsed since the previous call.
		polyTime+=(currentTime-lastGeneratedTime);
		
		if (polyTime>times[times.length-1]){
			if (findParameterByName("looptype").getValue()==0){				//Loop
				// Wraps around the last point's time. Example: last time 1000, polyTime 1030 gives
				// 30. A curve that ends at time 0 stays at 0.
				polyTime=polyTime % Math.max(1, times[times.length-1]);
			}
			if (findParameterByName("looptype").getValue()==1){
				polyTime=times[times.length-1];			//Just stick on last value
			}
			if (findParameterByName("looptype").getValue()==2){
				//Zero: times past the end yield 0 in getValueForTime
			}
		}
		
		int polyValue=getValueForTime(polyTime);
		
			//Send value from poly
		this.findChannelByName(this.getInstanceName()+"_poly").send(polyValue);
		
		// Updated after each send, so the next call adds only the time since this one.
		this.lastGeneratedTime=currentTime;
	}
	
	/**
	 * Returns 0 before the first point and past the last one, and the last value exactly at the
	 * last time. Between points the value is interpolated and truncated toward zero. Example:
	 * (0,10),(1000,30) at 250 gives 10+20*250/1000 = 15.
	 */
	public int getValueForTime(int time){
		int returnValue=0;
		if (time>times[times.length-1]) returnValue=0;
		if (time==times[times.length-1]) returnValue=values[times.length-1];
		for (int i=0;i<=times.length-2;i++){
			if (time>=times[i] && time < times[i+1]){
				//Interpolate values
				returnValue=(int)(values[i]+   ((float)((values[i+1]-values[i])*(time-times[i]))/(times[i+1]-times[i])));
			}
		}
		return(returnValue);
	}
	
	@Override
	public void registerChannels() {
		MessagingManager.getManager().registerChannel(this.getInstanceName()+"_poly", OutputChannel.ChannelType.TYPE_INTEGER);
	}

	@Override
	public void deregisterChannels() {
		MessagingManager.getManager().deregisterChannel(this.getInstanceName()+"_poly");
	}
	
	public Node getCustomUI(){
		GbRootControllerCtx ctx=GbUIUtils.ctxLoader(GbPolygen.class.getResource("PolygenCustomUI.fxml"));
		GbPolygenUIController controller=(GbPolygenUIController)ctx.getController();
		controller.attachNode(this);
		return(ctx.getRoot());
	}
	
	public NodeFactory getNodeFactory(){
		return(new NodeFactory(){
			@Override
			public GbNode createNode(String instancename) {
				return new GbPolygen(instancename);
			}

			@Override
			public String getNodeTypeName() {
				return(nodeTypeName);
			}
		});
	}

	@Override
	public void deserializeSpecific(JsonNode oldNode) {
		// The string is restored and parsed again, so produce sends its values at once. A node
		// saved before any curve was set holds null and stays without one.
		if (oldNode.hasNonNull("polyString")) {
			this.setPolyString(oldNode.get("polyString").asText());		
			resetPoly();
		}
		
	}
	
	@Override
	public boolean equalsSpecific(GbNode testNode){
		GbPolygen node2=(GbPolygen)testNode;
		if (!this.getPolyString().equals(node2.getPolyString())) return(false);
		return(true);
	}

	public String getPolyString() {
		return polyString;
	}

	public void setPolyString(String polyString) {
		this.polyString = polyString;
	}

}
