/*
 * Holds three Vertex2f corners in a fixed array; the empty constructor makes three new origin
 * vertices, and the other stores the given objects themselves.
 */
package com.talvito.gbumps.fx.visualcpu.render;

/**
 * 2 dimensional triangle
 */
public class Triangle2D {
    public Vertex2f[] vertices;
    
    public Triangle2D(){
        vertices = new Vertex2f[3];
        vertices[0] = new Vertex2f();
        vertices[1] = new Vertex2f();
        vertices[2] = new Vertex2f();
    }
    
    public Triangle2D(Vertex2f a, Vertex2f b, Vertex2f c){
        vertices = new Vertex2f[3];
        vertices[0] = a;
        vertices[1] = b;
        vertices[2] = c;
    }
}
