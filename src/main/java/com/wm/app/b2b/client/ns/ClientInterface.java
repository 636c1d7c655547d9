/*
 * Client-side NSInterface whose children are fetched from the server. getNodes passes the
 * interface name, an optional package and an optional type filter to the owning NSQuery namespace,
 * and returns the reply sorted by QuickSort. A separate local list, nodes, is kept by insertNode
 * and deleteNode. getNodesByType filters that local list, not the server reply.
 */
package com.wm.app.b2b.client.ns;

import com.wm.data.IData;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSType;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;
import com.wm.util.sort.QuickSort;

import java.util.List;
import java.util.Vector;

final class ClientInterface extends NSInterface {

	public static NSInterface create(Namespace aNamespace, Values aValues, ContextWrapper aContext) {
		return new ClientInterface(aNamespace, aValues);
	}

    public static NSInterface create(Namespace aNamespace, Values aValues) {
		return new ClientInterface(aNamespace, aValues);
	}

    public static NSInterface create(Namespace aNamespace, NSPackage anNSPackage, NSName anNSName) {
		return new ClientInterface(aNamespace, anNSPackage, anNSName);
	}

	private ClientInterface(Namespace ns, Values vals) {
		super(ns, vals);
	}

	private ClientInterface(Namespace ns, NSPackage pkg, NSName name) {
		super(ns, pkg, name);
	}

	/**
	 * insertNode and deleteNode match entries by NSName reference, not by equals.
	 */
	List<NSNode> nodes = new Vector<NSNode>(1);
	public NSNode[] getNodes() {
		NSNode[] node = serverGetNodes(this.getNSName(), null, null);
		return (NSNode[])QuickSort.sort(node);
	}
	public NSNode[] getNodes(NSPackage pkg, NSType []filter) {
		NSNode[] node = serverGetNodes(this.getNSName(), pkg, filter);
		return (NSNode[])QuickSort.sort(node);
	}
	public IData []getNodeList(NSPackage pkg) {
		return null;
	}
	public NSNode[] getNodesByType(NSType[] nodeType) {
		if(nodes.size() == 0) this.getNodes();
		Vector<NSNode> collect = new Vector<NSNode>(1);
		for(int i=0; i<nodes.size(); i++) {
			boolean include = false;
			if(nodeType == null || nodeType.length == 0) include = true;  // Always add nodes if no filter is given
			// A node is kept when its type object equals any filter entry; the inner loop stops at
			// the first match.
			for(int j=0; nodeType != null && j<nodeType.length; j++) {
				if((nodes.get(i).getNodeTypeObj()).equals(nodeType[j])) {
					include = true;
					break;
				}
			}
			if(include) collect.add(nodes.get(i));
		}
		// This local array shadows the field; copyInto fills it in list order before it is sorted.
		NSNode nodes[] = new NSNode [collect.size()];
		collect.copyInto(nodes);
		return (NSNode[])QuickSort.sort(nodes);
	}
	public void insertNode(NSNode node) {
		if(node == null) 
			return;
		if(nodes.isEmpty()) {
			nodes.add(node);
			return;
		}
		for(int i=0; i<nodes.size(); i++) {
			NSNode n = nodes.get(i);
			// Because names are compared by reference, an equal but distinct NSName object is
			// appended as a new entry rather than replacing the old one.
			if (n.getNSName() == node.getNSName()) {
				nodes.set(i, node);
				return;
			}
		}
		nodes.add(node);
	}
	public void deleteNode(NSNode node) {
		if(node == null || nodes.isEmpty()) return;
		for(int i=0; i<nodes.size(); i++) {
			NSNode n = nodes.get(i) ;
			if (n.getNSName() == node.getNSName()) {
				nodes.remove(i);
				return;
			}
		}
	}

	public NSNode[] serverGetNodes(NSName parent, NSPackage pkg, NSType [] filter) {
		// The owning namespace must be an NSQuery; any other namespace type fails with
		// ClassCastException.
		NSQuery nsQuery = (NSQuery) this.getNamespace();
		return nsQuery.serverGetNodes(parent, pkg, filter);
	}

	public NSNode[] getNodesByType(int nodeType) {
		NSType [] nodeTypeObj = new NSType [1];
		// The int code becomes a one-element NSType filter, so the result holds only nodes of that
		// single type.
		nodeTypeObj[0] = NSNode.intToNSType(nodeType);
		return this.getNodesByType(nodeTypeObj);
	}
}
