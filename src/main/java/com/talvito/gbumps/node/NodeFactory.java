/*
 * Creates nodes of one type, known to the registry by its type name.
 */
package com.talvito.gbumps.node;

public interface NodeFactory {    
    GbNode createNode(String instanceName);
    
    String getNodeTypeName();
}
