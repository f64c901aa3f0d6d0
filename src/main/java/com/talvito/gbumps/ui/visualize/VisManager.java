/*
 * Keeps the visual graph as a list of node views and a list of link views, each mirrored as
 * children of its own JavaFX group that callers place in a scene. One shared instance is reached
 * through getManager, which creates one on first use; any later constructor call replaces that
 * shared instance. Nodes are looked up by instance name. Links must be added after both end nodes
 * have their views, since a link binds to those views' position properties.
 */
package com.talvito.gbumps.ui.visualize;

import com.talvito.gbumps.GbumpsConsts;
import com.talvito.gbumps.node.NodeRegistry;

import java.util.ArrayList;

import javafx.scene.Group;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VisManager {

	private Logger logger = LoggerFactory.getLogger(this.getClass().getName());

	private ArrayList<VisNode> nodes = new ArrayList<VisNode>();

	private ArrayList<VisLink> links = new ArrayList<VisLink>();

	private static VisManager manager;

	private Group nodesGroup = new Group();

	private Group linksGroup = new Group();

	public VisManager() {

		manager = this;
	}

	public static VisManager getManager() {

		if (manager != null) {
			return manager;
		} else {
			new VisManager();
			return manager;
		}

	}

	/**
	 * Replaces both groups rather than clearing them, so callers must fetch getMainGroup and
	 * getMainLinkGroup again after a reset; the new graph starts with the node registered under
	 * GbumpsConsts.fftNodeName.
	 */
	public void resetVisManager() {

		nodes = new ArrayList<VisNode>();

		links = new ArrayList<VisLink>();

		nodesGroup = new Group();

		linksGroup = new Group();

		addNode(NodeRegistry.getRegistry().findNodeByName(GbumpsConsts.fftNodeName));
	}

	public Group getMainGroup() {
		return nodesGroup;
	}

	public Group getMainLinkGroup() {
		return linksGroup;
	}

	public void addNode(Visable node) {

		VisNode visNode = new VisNode(node);

		nodes.add(visNode);
		nodesGroup.getChildren().add(visNode.getUINode());

	}

	public void removeNode(Visable node) {

		if (findVisNode(node) != null) {

			VisNode visNode = findVisNode(node);

			nodes.remove(visNode);
			nodesGroup.getChildren().remove(visNode.getUINode());

		}

	}

	/**
	 * Compares instance names, so a different object with the same name matches; with duplicates
	 * the last match wins, and null means no match.
	 */
	public VisNode findVisNode(Visable node) {

		VisNode returnNode = null;

		for (VisNode visNode : nodes) {
			if (visNode.getVisable().getInstanceName().equals(node.getInstanceName())) {
				returnNode = visNode;
			}
		}

		return returnNode;

	}

	public void addLink(String linkName, Visable nodeFrom, Visable nodeTo) {

		VisLink visLink = new VisLink(linkName, nodeFrom.getVisNode().getPosXProperty(),
				nodeFrom.getVisNode().getPosYProperty(), nodeTo.getVisNode().getPosXProperty(),
				nodeTo.getVisNode().getPosYProperty());

		links.add(visLink);

		linksGroup.getChildren().add(visLink);

		logger.info("Added link:" + linkName);

	}

	/**
	 * Matching links are gathered first and removed afterwards, because removing from links while
	 * iterating it would throw ConcurrentModificationException.
	 */
	public void removeLinkPrefix(String linkPrefix) {

		ArrayList<VisLink> linksToRemove = new ArrayList<VisLink>();

		for (VisLink link : links) {

			if (link.getLinkName().startsWith(linkPrefix)) {
				linksToRemove.add(link);
			}

		}
		for (VisLink link : linksToRemove) {
			linksGroup.getChildren().remove(link);
		}

		links.removeAll(linksToRemove);

	}

	/**
	 * Only the last link with an exact name match is removed; the group child is removed before
	 * the list entry because the index refers to the list.
	 */
	public void removeLink(String linkName) {

		int linkIndex = -1;

		for (int i = 0; i < links.size(); i++) {
			if (links.get(i).getLinkName().equals(linkName)) {
				linkIndex = i;
			}
		}

		if (linkIndex >= 0) {

			linksGroup.getChildren().remove(links.get(linkIndex));
			links.remove(linkIndex);

			logger.info("Removed link:" + linkName);

		}

	}

	public ArrayList<VisNode> getVisNodes() {
		return nodes;
	}

}
