package com.talvito.gbumps.fx.visualcpu.render;

import java.util.ArrayList;

public class RenderUtils {
    public static ArrayList<Triangle2D> triangulate2D(int[] segment){
        ArrayList<Triangle2D> resultList = new ArrayList<>();
        ArrayList<Vertex2f> inputList = new ArrayList<>();
        
        // segment is a flat list of x,y pairs. An odd length reads past the end.
        for(int i=0;i<segment.length;i+=2){
            inputList.add(new Vertex2f(segment[i], segment[i+1]));
        }
        
        boolean earFound;
        // Ears are clipped while more than three vertices remain; no ear test is written yet, so
        // the loop stops when a pass finds none.
        while(inputList.size()>3){
            earFound = false;
            for(int i=0;i<inputList.size() & !earFound;i++){
                
            }            
            if(!earFound) break;
        }
        
        // Needs at least three vertices and returns only the first three as one triangle.
        resultList.add(new Triangle2D(inputList.get(0),inputList.get(1),inputList.get(2)));
        
        return resultList;
    }
}
