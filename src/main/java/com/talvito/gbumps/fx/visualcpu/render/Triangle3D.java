/*
 * Holds three Vertex3f corners in a fixed array; the empty constructor makes three new origin
 * vertices, and the other stores the given objects themselves.
 */
package com.talvito.gbumps.fx.visualcpu.render;

/**
 * 3 dimensional triangle
 */
public class Triangle3D {
    public Vertex3f[] vertices;
    
    public Triangle3D(){
        vertices = new Vertex3f[3];
        vertices[0] = new Vertex3f();
        vertices[1] = new Vertex3f();
        vertices[2] = new Vertex3f();
    }
    
    public Triangle3D(Vertex3f a, Vertex3f b, Vertex3f c){
        vertices = new Vertex3f[3];
        vertices[0] = a;
        vertices[1] = b;
        vertices[2] = c;
    }
}
