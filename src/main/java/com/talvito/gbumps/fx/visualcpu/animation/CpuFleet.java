/*
 * Simulates and draws a fleet of small boxes moving back and forth along x or y, with all state in
 * static fields shared by every caller. randomize or reset must run first, since cars stays null
 * until then; isEmpty allows for that. On each tick, updateFleet advances positions by elapsed
 * wall-clock time and bounces cars off the stored bounds, and renderFleet draws them as quads in a
 * Processing sketch.
 */
package com.talvito.gbumps.fx.visualcpu.animation;

import java.util.ArrayList;
import java.util.concurrent.ThreadLocalRandom;

import processing.core.PApplet;

/**
 * Fleet of flycars
 * 
 */
public class CpuFleet {
	
	public static ArrayList<Flycar> cars;
	/**
	 * Stays -1 until the first updateFleet call, which only records the time.
	 */
	public static long lastUpdate = -1;
	public static int carSize = 5;

	/**
	 * Bounds set by randomize. updateFleet also uses x and y to bounce cars, while z and speed
	 * bounds only shape the initial spread.
	 */
	private static float xLow, xHigh;
	private static float yLow, yHigh;
	private static float zLow, zHigh;
	private static float sLow, sHigh;
	
	private static final float maxWidth = 1.0f;
	private static final float maxHeight = 1.0f;
	
	public static void reset(){
		lastUpdate = -1;
		System.out.println("Reset fleet");
		cars = new ArrayList<Flycar>();
	}

	public static void randomize(float _xLow, float _xHigh, float _yLow, float _yHigh, float _zLow, float _zHigh, float _sLow, float _sHigh, int count){
		reset();
		xLow = _xLow;
		xHigh = _xHigh;
		yLow = _yLow;
		yHigh = _yHigh;
		zLow = _zLow;
		zHigh = _zHigh;

		sLow = _sLow;
		sHigh = _sHigh;
		
		Flycar newCar;

		System.out.println("zLow:"+zLow+", zHigh:"+zHigh);
		
		float xAvg = 0f;
		float yAvg = 0f;
		
		for(int i=0;i<count;i++){
	        // nextInt's upper bound is exclusive, so direction is 0 to 3: negative x, positive x,
	        // negative y, positive y.
	        int direction = ThreadLocalRandom.current().nextInt(0, 3+1);
	        // Speed and each coordinate are drawn uniformly from [low, high).
	        float speed = (float) (sLow+((sHigh-sLow) * Math.random()));
	        float xPos = (float) (xLow + ((xHigh-xLow) * Math.random()));
	        float yPos = (float) (yLow + ((yHigh-yLow) * Math.random()));
	        float zPos = (float) (zLow + ((zHigh-zLow) * Math.random()));
			xAvg += xPos;
			yAvg += yPos;
	        switch(direction){
	        	case 0:
	        		newCar = new Flycar(xPos,yPos,zPos,-speed,0f,0f);
	        		break;
	        	case 1:
	        		newCar = new Flycar(xPos,yPos,zPos,+speed,0f,0f);
	        		break;
	        	case 2:
	        		newCar = new Flycar(xPos,yPos,zPos,0f,-speed,0f);
	        		break;
	        	case 3:
	        		newCar = new Flycar(xPos,yPos,zPos,0f,+speed,0f);
	        		break;
        		default:
            		newCar = new Flycar(xPos,yPos,zPos,+speed,0f,0f);
            		break;	        		
	        }
	        cars.add(newCar);
		}
		System.out.println("Randomized cars:"+(xAvg/count)+","+(yAvg/count));
	}
	
	public static void updateFleet(){
		if(lastUpdate > 0){
			int timeDelta = (int) (System.currentTimeMillis() - lastUpdate);
			
			for(Flycar car : cars){
				// Speeds are in units per second, so sx 50 over 20 ms moves x by 1. Leaving a
				// bound only flips the velocity without clamping, so a car can sit slightly
				// outside for one tick before heading back.
				car.x += (timeDelta * car.sx)/1000;
				if(car.x < xLow || car.x > xHigh){
					car.sx *= -1;
				}
				car.y += (timeDelta * car.sy)/1000;
				if(car.y < yLow || car.y > yHigh){
					car.sy *= -1;
				}
			}
			lastUpdate = System.currentTimeMillis();
		}else{
			lastUpdate = System.currentTimeMillis();
		}
	}
	
	public static void renderFleet(PApplet ctx){
		// All cars share one QUAD shape, so every four vertices form one quad. Each car emits its
		// top quad plus two side quads along its moving axis.
		ctx.beginShape(PApplet.QUAD);
		ctx.fill(255, 128);
		ctx.stroke(255);
		
		// Each car recomputes only the half-size on the axis it moves along; the other axis keeps
		// carSize.
		float carSizeX = carSize;
		float carSizeY = carSize;
		
		for(Flycar car : cars){
			carSizeX = carSize;
			carSizeY = carSize;
			if(car.sx != 0){
				// Along the moving axis the half-length is 0.3*carSize*sizeMultiplier/2; for
				// example carSize 5 and multiplier 2 give 1.5, while the other axis keeps
				// half-width 5.
				carSizeX = 0.3f * carSize * car.sizeMultiplier / 2;
			}
			if(car.sy != 0){
				carSizeY = 0.3f * carSize * car.sizeMultiplier / 2;
			}
			// Multipliers above 3 get a separate translucent stroke colour.
			if(car.sizeMultiplier > 3){
				ctx.stroke(250, 60, 22, 128);
			}else{
				ctx.stroke(255);
			}
			// maxWidth and maxHeight are 1, so these divisions leave the coordinates unchanged.
			ctx.vertex((car.x-carSizeX)/maxWidth, (car.y-carSizeY)/maxHeight, (car.z)/maxWidth);
			ctx.vertex((car.x+carSizeX)/maxWidth, (car.y-carSizeY)/maxHeight, (car.z)/maxWidth);
			ctx.vertex((car.x+carSizeX)/maxWidth, (car.y+carSizeY)/maxHeight, (car.z)/maxWidth);
			ctx.vertex((car.x-carSizeX)/maxWidth, (car.y+carSizeY)/maxHeight, (car.z)/maxWidth);
			
			if(car.sx != 0){
				// Side walls span z from z-2*carSizeY to z+carSizeY/2. For a car moving along x,
				// carSizeY is the full carSize, so 5 gives z-10 to z+2.5.
				ctx.vertex((car.x-carSizeX)/maxWidth, (car.y+carSizeY)/maxHeight, (car.z-2f*carSizeY)/maxWidth);
				ctx.vertex((car.x+carSizeX)/maxWidth, (car.y+carSizeY)/maxHeight, (car.z-2f*carSizeY)/maxWidth);
				ctx.vertex((car.x+carSizeX)/maxWidth, (car.y+carSizeY)/maxHeight, (car.z+carSizeY/2f)/maxWidth);
				ctx.vertex((car.x-carSizeX)/maxWidth, (car.y+carSizeY)/maxHeight, (car.z+carSizeY/2f)/maxWidth);

				ctx.vertex((car.x-carSizeX)/maxWidth, (car.y-carSizeY)/maxHeight, (car.z-2f*carSizeY)/maxWidth);
				ctx.vertex((car.x+carSizeX)/maxWidth, (car.y-carSizeY)/maxHeight, (car.z-2f*carSizeY)/maxWidth);
				ctx.vertex((car.x+carSizeX)/maxWidth, (car.y-carSizeY)/maxHeight, (car.z+carSizeY/2f)/maxWidth);
				ctx.vertex((car.x-carSizeX)/maxWidth, (car.y-carSizeY)/maxHeight, (car.z+carSizeY/2f)/maxWidth);
			}

			if(car.sy != 0){
				ctx.vertex((car.x+carSizeX)/maxWidth, (car.y-carSizeY)/maxHeight, (car.z-2f*carSizeY)/maxWidth);
				ctx.vertex((car.x+carSizeX)/maxWidth, (car.y+carSizeY)/maxHeight, (car.z-2f*carSizeY)/maxWidth);
				ctx.vertex((car.x+carSizeX)/maxWidth, (car.y+carSizeY)/maxHeight, (car.z+carSizeY/2f)/maxWidth);
				ctx.vertex((car.x+carSizeX)/maxWidth, (car.y-carSizeY)/maxHeight, (car.z+carSizeY/2f)/maxWidth);

				ctx.vertex((car.x-carSizeX)/maxWidth, (car.y-carSizeY)/maxHeight, (car.z-2f*carSizeY)/maxWidth);
				ctx.vertex((car.x-carSizeX)/maxWidth, (car.y+carSizeY)/maxHeight, (car.z-2f*carSizeY)/maxWidth);
				ctx.vertex((car.x-carSizeX)/maxWidth, (car.y+carSizeY)/maxHeight, (car.z+carSizeY/2f)/maxWidth);
				ctx.vertex((car.x-carSizeX)/maxWidth, (car.y-carSizeY)/maxHeight, (car.z+carSizeY/2f)/maxWidth);
			}
		}
		ctx.endShape();
	}

	public static boolean isEmpty(){
		// True when neither randomize nor reset has run yet, or when the fleet has no cars.
		if(cars == null){
			return true;
		}else{
			if(cars.size() > 0){
				return false;
			}
		}
		return true;
	}
}
