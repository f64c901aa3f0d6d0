/*
 * A mutable 2D point with public float x and y; the array constructor copies the first two
 * entries, and an array shorter than two gives the origin.
 */
package com.talvito.gbumps.fx.visualcpu.render;

/**
 * 2 dimensional float vertex
 */
public class Vertex2f {
    public float x;
    public float y;
    
    public Vertex2f(){
        this.x = 0.0f;
        this.y = 0.0f;
    }
    
    public Vertex2f(float[] vertexData){
        if(vertexData.length<2){
            this.x = 0.0f;
            this.y = 0.0f;
        }else{
            this.x = vertexData[0];
            this.y = vertexData[1];
        }
    }
    
    public Vertex2f(float nx, float ny){
        this.x = nx;
        this.y = ny;
    }
}
