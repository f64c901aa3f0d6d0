/*
 * Holds the shared list of live nodes and the factories for the types that can be added, and
 * restores a saved node graph from JSON. Adding a node registers its channels, starts its thread
 * and adds it to the visualization manager, and deleting undoes that. The input FFT node is
 * created with the registry, both deleteNode overloads refuse it, and resetRegistry keeps it as
 * the first entry. deserialize rebuilds the nodes in one pass and reconnects channels in a second,
 * once every node exists.
 */
package com.talvito.gbumps.node;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.JsonNode;
import com.talvito.gbumps.GbumpsConsts;
import com.talvito.gbumps.node.inputfft.GbInputFFT;
import com.talvito.gbumps.node.math.GbMath;
import com.talvito.gbumps.node.nselector.GbMultiSelector;
import com.talvito.gbumps.node.polygen.GbPolygen;
import com.talvito.gbumps.node.randomgen.GbRandomgen;
import com.talvito.gbumps.node.randomizer.GbRandomizer;
import com.talvito.gbumps.node.randomset.GbRandomset;
import com.talvito.gbumps.node.script.GbScriptNode;
import com.talvito.gbumps.node.selector.GbSelector;
import com.talvito.gbumps.node.sin.GbSinNode;
import com.talvito.gbumps.ui.visualize.VisManager;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Null fields are left out when the registry is written as JSON.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)

public class NodeRegistry {

    private String name;

    @JsonIgnore
    public static NodeRegistry nodeRegistry;
    private ArrayList<GbNode> nodeList;

    @JsonIgnore
    private ArrayList<String> nodeTypeList;

    private ArrayList<NodeFactory> nodeTypeFactories;

    private Logger logger;

    public NodeRegistry() {
        setName(new String("NodeRegistry"));
        logger = LoggerFactory.getLogger(NodeRegistry.class.getName());
        nodeList = new ArrayList<>();
        nodeTypeList = new ArrayList<>();
        nodeTypeFactories = new ArrayList<>();

        // Created and started together with the registry, so it becomes the first entry in
        // nodeList.
        GbInputFFT fftNode = new GbInputFFT(GbumpsConsts.fftNodeName);

        fftNode.setFrequency(60);
        addNode(fftNode);

    }

    @JsonIgnore
    public static NodeRegistry getRegistry() {
        // The first call builds the registry, which also starts the FFT node's thread.
        if (nodeRegistry != null) {
            return nodeRegistry;
        }
        nodeRegistry = new NodeRegistry();
        return nodeRegistry;
    }

    public void registerFxType(NodeFactory factory) {
        nodeTypeList.add(factory.getNodeTypeName());
        nodeTypeFactories.add(factory);
    }

    @JsonIgnore
    public NodeFactory getFactory(String fxTypeName) {
        NodeFactory factory = null;
        // Exact name match; with duplicates the last registered factory wins, and an unknown name
        // gives null.
        for (NodeFactory fact : nodeTypeFactories) {
            if (fact.getNodeTypeName().equals(fxTypeName)) {
                factory = fact;
            }
        }
        return factory;
    }

    public GbNode findNodeByName(String nodeName) {
        GbNode node = null;
        // Exact instance-name match; the last match wins, and no match gives null.
        for (GbNode nodeItem : nodeList) {
            if (nodeItem.getInstanceName().equals(nodeName)) {
                node = nodeItem;
            }
        }
        return node;
    }

    public int findNodeIndexByName(String nodeName) {
        // -1 means not found; with duplicate names the index of the last match is returned.
        int index = -1, nodeIndex = 0;
        for (GbNode nodeItem : nodeList) {
            if (nodeItem.getInstanceName().equals(nodeName)) {
                index = nodeIndex;
            }
            nodeIndex++;
        }
        return index;
    }

    public void addNode(GbNode node) {
        // The node's channels are registered before its thread starts.
        nodeList.add(node);
        node.registerChannels();
        node.startNode();
        VisManager.getManager().addNode(node);
    }

    @JsonIgnore
    public GbNode[] getAllFx() {
        return nodeList.toArray(new GbNode[0]);
    }

    public ArrayList<GbNode> getNodeList() {
        return nodeList;
    }

    @JsonIgnore
    public ArrayList<String> getAllFxTypeList() {
        return nodeTypeList;
    }

    @JsonIgnore
    public ArrayList<String> getAllAddableTypeList() {
        ArrayList<String> addableList = new ArrayList<>();
        for (String nodeTypeName : nodeTypeList) {
            // Names containing "FFT" are left out, so the input FFT type is not offered in this
            // list.
            if (!nodeTypeName.contains("FFT")) {
                addableList.add(nodeTypeName);
            }
        }
        return addableList;
    }

    public void deleteAllFx() {
        // Only swaps the list; the old nodes are not stopped, deregistered or removed from the
        // visualization here.
        nodeList = new ArrayList<>();
    }

    @JsonIgnore
    public GbNode getFxAtPos(int pos) {
        // A position past the end gives null.
        if (pos <= nodeList.size() - 1) {
            return nodeList.get(pos);
        } else {
            return null;
        }
    }

    public void deleteNode(int pos) {
        if (pos >= 0 && pos < nodeList.size()) {
            // The FFT node is kept; for any other node, its visual node and links by prefix are
            // removed before the list entry, and the node is not stopped or deregistered here.
            if (!nodeList.get(pos).getInstanceName().contains(GbumpsConsts.fftNodeName)) {
                VisManager.getManager().removeNode(nodeList.get(pos));
                VisManager.getManager().removeLinkPrefix(nodeList.get(pos).getInstanceName());
                nodeList.remove(pos);
            }
        }
    }

    public void deleteNode(GbNode node) {
        // Unlike deleteNode(int), this also deregisters the node's channels and stops its thread;
        // a node that is not in the list is ignored.
        if (node.getInstanceName().contains(GbumpsConsts.fftNodeName)) {
            return;
        } else if (nodeList.contains(node)) {
            VisManager.getManager().removeNode(node);
            VisManager.getManager().removeLinkPrefix(node.getInstanceName());
            nodeList.remove(node);
            node.deregisterChannels();
            node.stopNode();
        }
    }

    public void resetRegistry() {
        // Walks from the end so each removal leaves the unvisited indices unchanged, and stops
        // above 0 so the first node, the FFT input added by the constructor, stays.
        for (int i = nodeList.size() - 1; i > 0; i--) {
            GbNode node = nodeList.get(i);
            nodeList.remove(i);
            node.deregisterChannels();
            node.stopNode();
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public GbNode findNodeByChannel(String name) {
        GbNode returnNode = null;
        for (GbNode node : nodeList) {
            // Channel names are matched by prefix, so with nodes "Sin" and "Sin2" a channel
            // "Sin2x" matches both, and the later one in the list is returned.
            if (name.startsWith(node.getInstanceName())) {
                returnNode = node;
            }
        }
        return returnNode;
    }

    public static void deserialize(JsonNode rootNode) {
        System.out.println("Deserializing node registry");
        JsonNode nodes = rootNode.path("nodeList");

        for(JsonNode fxNode : nodes) {
            GbNode desNode = null;
            // Same substring checks as GbNode.deserializeParsingNode, with more types; an entry
            // whose nodeType matches none of them gets no new node.
            String nodeType = fxNode.path("nodeType").asText();
            String nodeInstanceName = fxNode.path("instanceName").asText();
            System.out.println("Deserializing node:" + nodeInstanceName);

            if (nodeType.contains("GbMultiSelector")) {
                desNode = new GbMultiSelector(nodeInstanceName);
            }
            if (nodeType.contains("GbRandomizer")) {
                desNode = new GbRandomizer(nodeInstanceName);
            }
            if (nodeType.contains("GbRandomgen")) {
                desNode = new GbRandomgen(nodeInstanceName);
            }
            if (nodeType.contains("GbScriptNode")) {
                desNode = new GbScriptNode(nodeInstanceName);
            }
            if (nodeType.contains("GbSelector")) {
                desNode = new GbSelector(nodeInstanceName);
            }
            if (nodeType.contains("GbSinNode")) {
                desNode = new GbSinNode(nodeInstanceName);
            }
            if (nodeType.contains("GbRandomset")) {
                desNode = new GbRandomset(nodeInstanceName);
            }
            if (nodeType.contains("GbPolygen")) {
                desNode = new GbPolygen(nodeInstanceName);
            }
            if (nodeType.contains("GbMath")) {
                desNode = new GbMath(nodeInstanceName);
            }
            //fftinput - patch its position at least
            if (nodeInstanceName.contains(GbumpsConsts.fftNodeName)) {
                // The existing FFT node is patched in place instead of being recreated, and its
                // visual node is moved to the restored position.
                GbNode.deserialize(fxNode, NodeRegistry.getRegistry().findNodeByName(GbumpsConsts.fftNodeName));
                NodeRegistry.getRegistry().findNodeByName(GbumpsConsts.fftNodeName).getVisNode().updatePositionFromNode();
            }
            if (desNode != null) {
                
                GbNode.deserialize(fxNode, desNode);
                // addNode starts each restored node at once, before the second pass links
                // channels.
                getRegistry().addNode(desNode);
            }
        }

        // Second pass runs only after all nodes exist, so a parameter can attach to a channel
        // owned by a node restored later in the list.
        for(JsonNode fxNode : nodes) {
            GbNode desNode = null;
            String nodeType = fxNode.path("nodeType").asText();
            String nodeInstanceName = fxNode.path("instanceName").asText();

            desNode = getRegistry().findNodeByName(nodeInstanceName);
            if (desNode != null) {
                GbNode.deserializeAttach(fxNode, desNode);
            }
        }
    }

}
