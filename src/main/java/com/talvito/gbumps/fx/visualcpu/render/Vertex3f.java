/*
 * A mutable 3D point with public float x, y and z. The array constructor copies the first three
 * entries and ignores any extras; a shorter array gives the origin, as does the no-argument
 * constructor.
 */
package com.talvito.gbumps.fx.visualcpu.render;

/**
 * 3 dimensional float vertex
 */
public class Vertex3f {
    public float x;
    public float y;
    public float z;
    
    public Vertex3f(){
        this.x = 0.0f;
        this.y = 0.0f;
        this.z = 0.0f;
    }
    
    public Vertex3f(float[] vertexData){
        if(vertexData.length<3){
            this.x = 0.0f;
            this.y = 0.0f;
            this.z = 0.0f;
        }else{
            this.x = vertexData[0];
            this.y = vertexData[1];
            this.z = vertexData[2];
        }
    }
    
    public Vertex3f(float nx, float ny, float nz){
        this.x = nx;
        this.y = ny;
        this.z = nz;
    }
}
