package com.wm.app.b2b.client.ns;

import com.wm.app.b2b.client.CachedNSNodeListener;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * The NodeCache holds NSNode objects of the client API, keyed by the
 * NSName of a node together with the server it came from.
 * <p>
 * When nodes are dropped from the cache, the listeners registered on
 * those nodes are asked to replace their reference with an NSNodeStub.
 */
class NodeCache {

	//
	// Key is the server and the NSName.
	// Value is the NSNode.
	//

	static class ServerAndNameKey {
		/**
		 * Both fields must be non-null: equals and hashCode dereference them directly.
		 */
		private NSQuery server;

		private NSName name;

		public ServerAndNameKey(NSQuery aServer, NSName aName) {
			this.server = aServer;
			this.name = aName;
		}

		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (!(o instanceof ServerAndNameKey))
				return false;

			final ServerAndNameKey serverAndNameKey = (ServerAndNameKey) o;

			if (!name.equals(serverAndNameKey.name))
				return false;
			if (!server.equals(serverAndNameKey.server))
				return false;

			return true;
		}

		public int hashCode() {
			int result;
			result = server.hashCode();
			// The usual 31-free combining hash. For example, server hash 2 and name hash 5 give
			// 29*2+5 = 63.
			result = 29 * result + name.hashCode();
			return result;
		}

		public String toString() {
			return name.toString();
		}
	}

	// PERSISTENT NODES
	// will never get cleared out from the cache
	//
	private static final String[] nsNamesOfPersistentNSNodes = { "pub.schema.w3c.april_2000:structures", "pub.schema.w3c.april_2000:datatypes", "pub.schema.w3c.sep_2000:structures", "pub.schema.w3c.sep_2000:datatypes", "pub.schema.w3c.oct_2000:structures", "pub.schema.w3c.oct_2000:datatypes", "pub.schema.w3c:xml", "pub.schema.w3c:structures", "pub.schema.w3c:datatypes", };

	// the set of persistent nodes
	private static Set persistentNodes;

	// map of nodes
	private Map nodes;

	// singleton
	private static NodeCache instance;
	public static NodeCache getInstance() {
		return instance;
	}

	
	/* Initialization Methods -- Instantiation and Cache Clearing */
	
	static {
		initPersistentNodes();
		instance = new NodeCache();
	}

	NodeCache() {
		// All three structures are synchronized one by one. A multi-step change such as cacheNode
		// or stubNode is not atomic across them.
		nodes = Collections.synchronizedMap(new HashMap(INITIAL_MAP_SIZE));
		cacheStack = Collections.synchronizedList(new ArrayList(DEFAULT_CACHE_SIZE));
		nsNodesAndListeners = Collections.synchronizedMap(new HashMap(INITIAL_MAP_SIZE));
		
	}

	void clearCache() {
		this.nodes.clear();
		this.cacheStack.clear();
		nsNodesAndListeners.clear();
	}


	/* Public Functionality */
	
	//
	// Calls NSNode.register() when adding a node
	// to the cache
	//

	void cacheNode(ServerAndNameKey aKey, NSNode node) {

		if (shouldLog()) {
			System.out.println("cacheNode: " + aKey);
			System.out.println("cacheLimit: " + cacheSize);
			System.out.println("cacheSize: " + cacheStack.size());

			printCache();
		}

		// don't cache if we don't have a cache
		if (cacheSize == 0) return;
		
		nodes.put(aKey, node);

		// Registration happens only for nodes that actually go into the map, so
		// uncacheAndUnregisterNode pairs with it.
		node.register();

		touchNode(node);

		// 
		// case: new node puts us over max cache size
		// 
		
		if (cacheStack.size() > cacheSize) {
			// must make room for a new node
			int numExtraNodes = cacheStack.size() - cacheSize;
			int numExtraNodesUncached = 0;

			// Evicts from the least recently used end. i stops at 1, so the newest node at index 0
			// is never evicted. Nodes whose listeners veto the stub stay, so the stack can remain
			// over the limit.
			for(int i = cacheStack.size() -1; numExtraNodesUncached < numExtraNodes && i >= 1; i--) {
				boolean nodeUncached = stubNodeAt(i);
				if (nodeUncached)
				 numExtraNodesUncached++;
			}
		}

		if (shouldLog()) {
			printCache();
		}

	}

	// returns NULL if not found in the cache
	NSNode get(ServerAndNameKey aKey) {
		return (NSNode) nodes.get(aKey);
	}

	/**
	 * The node leaves the map and the stack before unregister is called.
	 */
	void uncacheAndUnregisterNode(ServerAndNameKey aKey, NSNode anNSNode) {
		// remove from the cache, then unregister.
		uncacheNode(aKey);
		anNSNode.unregister();
	}

	/* Notifier Methods - Registering, Notifying, and Unregistering from NSNodeListeners*/
	
	//
	// maps [NSNodes <-> Vectors of Objects that are CachedNSNodeListeners]
	//

	private Map nsNodesAndListeners;

	//
	// there's still weirdness around listeners holding
	// refs to nodes.  Listener must manually unregister
	// cleanly.
	//
	void registerNSNodeListener(Object listener, NSNode node) {

		//
		// Do not save Interface nodes
		//
		if (node instanceof NSInterface) {
			// Interface nodes never get listeners recorded, which matches touchNode never putting
			// them on the stack.
			return;
		}

		Object existingListeners = nsNodesAndListeners.get(node);

		if (existingListeners == null) {
			// create new
			Vector newVector = new Vector();
			newVector.addElement(listener);
			nsNodesAndListeners.put(node, newVector);
		} else if (existingListeners instanceof Vector) {
			// add new 
			Vector existingVector = (Vector)existingListeners;
			// A listener appears at most once per node.
			if (!existingVector.contains(listener)) {
				existingVector.addElement(listener);
			}

		}

	}


	void unregisterNSNodeListener(Object listener, NSNode node) {
		Object existingListeners = nsNodesAndListeners.get(node);

		if (existingListeners == null) {
			// swallow the request.
			return;
		} else if (existingListeners instanceof Vector) {
			// remove the listener
			Vector existingVector = (Vector)existingListeners;
			existingVector.removeElement(listener);
			if (existingVector.isEmpty()) {
				// An empty entry is removed, so stubNode later sees null and drops the node
				// without making a stub.
				nsNodesAndListeners.remove(node);
			}

		}
	}


	/* Housekeeping Methods */
	
	private int cacheSize = DEFAULT_CACHE_SIZE;

	//
	// listeners of dropped nodes get their node
	// replaced by a stub.
	//

	void setCacheSize(int newSize) {
		this.cacheSize = newSize;

		int currentCacheSize = cacheStack.size();

		if (currentCacheSize > cacheSize) {
			// flush.
			for (int i = currentCacheSize - 1; i >= 0; i--) {
				// The size is checked on every pass because a vetoed stub leaves the stack
				// unchanged while a successful one shrinks it.
				if (cacheStack.size() > newSize) {
					// drop it
					stubNodeAt(i);
				} else {
					break;
				}
			}
		}
	}

	int getCacheSize() {
		return cacheSize;
	}

	/**
	 * Interface nodes and persistent schema nodes are never pushed here, so they stay in the map
	 * and are never evicted.
	 */
	private List cacheStack; // cached nodes, most recently used first

	//
	// disconnects all listening nodes from anything in 
	// this package.
	//

	void sweepCache(String packageName) {

		int size = cacheStack.size();
		
		String currentPackageName = null;
		NSPackage currentPackage = null;

		// go from least recently used to most recently used.
		for (int i = size - 1; i >= 0; i--) {
			currentPackage = ((NSNode) cacheStack.get(i)).getPackage();

			if (currentPackage != null) {
				currentPackageName = currentPackage.getName();
				if (currentPackageName.equals(packageName)) {
					stubNodeAt(i);
				}
			}
		}
	}

	//
	// flushes the ENTIRE ns cache -- nodes whose
	// listeners veto the stub won't get removed
	// but others will.
	//

	void sweepCache() {

		if (shouldLog()) {
			System.out.println("sweepCache started");
			System.out.println("cacheSize = " + cacheStack.size());
			System.out.println("nsNodesAndListeners size = " + nsNodesAndListeners.size());
		}

		int size = cacheStack.size();

		// go from least recently used to most recently used.
		for (int i = size - 1; i >= 0; i--) {
			stubNodeAt(i);
		}

		if (shouldLog()) {
			System.out.println("sweepCache ended");
			System.out.println("cacheSize = " + cacheStack.size());
			System.out.println("nsNodesAndListeners size = " + nsNodesAndListeners.size());
		}

	}

	//
	// Put the item to the top of the stack
	//

	void touchNode(NSNode node) {
		// don't kick out system types
		if (node instanceof NSInterface) {
			return;
		}
		NSName nodeName = node.getNSName();
		if (persistentNodes.contains(nodeName)) {
			return;
		}

		// A node is moved rather than copied, so it appears at most once in the stack.
		if (cacheStack.contains(node)) {
			cacheStack.remove(node);
		}
		cacheStack.add(0, node);
	}

	void uncacheNode(ServerAndNameKey aKey) {

		// remove it from the nodes map.
		// and actual stack
		NSNode node = (NSNode) nodes.remove(aKey);
		// For a key that is not present, node is null and removing null leaves the stack
		// unchanged.
		cacheStack.remove(node);

	}

	/** Fields */

	// don't let cache exceed this many objects.
	private static final int DEFAULT_CACHE_SIZE = 100;
	private static final int INITIAL_MAP_SIZE = 513;
	
	

	/** Initializers */

	private static void initPersistentNodes() {
		
		// don't reinit if done.
		if (persistentNodes != null) return;
		
		persistentNodes = new HashSet();

		for (int i = 0; i < nsNamesOfPersistentNSNodes.length; i++) {
			String nsNameString = nsNamesOfPersistentNSNodes[i];
			NSName nsName = NSName.create(nsNameString);
			persistentNodes.add(nsName);
		}

	}

	/** Utility Methods */
	
	private void printCache() {
		if (!shouldLog())
			return;
		System.out.println("<cache>");
		for (int i = 0; i < cacheStack.size(); i++) {
			NSNode node = (NSNode) cacheStack.get(i);
			System.out.println("cache[" + i + "]: " + node.getNSName());
		}
		System.out.println("</cache>");
	}

	/**
	 * Stubs the node at the given position of the cache stack.
	 * @return boolean true if the node has been removed.
	 */
	private boolean stubNodeAt(int i) {
		Object nodeToStub = cacheStack.get(i);
		if (! (nodeToStub instanceof NSNode)) return false;
		
		return stubNode((NSNode)nodeToStub);
	}

	// returns true if the node was disconnected.
	// we return this information so that when we 
	// manage the size of the cache, we can figure
	// out if we should keep going cleaning stuff 
	// up or not.
	boolean stubNode(NSNode node) {
		// A listener list that is not a Vector returns false, and the node stays cached.
		log("stubNode: " + node.getNSName());
		Object object = nsNodesAndListeners.get(node);
		NSName name = node.getNSName();

		//
		// case: no one is watching...
		//
		if (object == null) {
			uncacheNode(getKeyFor(node));
			// node could be garbage collected after this
			log("no listeners, removing " + name + " from cache anyways.");
			return true;
		}

		//
		// case: have a vector of watchers
		//
		if (object instanceof Vector) {
			// A single stub is shared by every listener. If one listener vetoes, the ones before
			// it have already received the stub, but the node stays cached.
			NSNodeStub stub = createNSNodeStub(node, name);
			Vector listeners = (Vector) object;
			for (Enumeration enumeration = listeners.elements(); enumeration
					.hasMoreElements();) {
				CachedNSNodeListener listener = (CachedNSNodeListener) enumeration
						.nextElement();
				log("listener = " + object);
				if (!listener.isOKToReplaceNode()) {
					log("listener vetoed stub of " + name);
					return false;
				}
				listener.replaceNode(stub);
			}
			// The node must leave the cache before its listener entry goes, or a later lookup
			// could return a node whose listeners now hold stubs.
			uncacheNode(getKeyFor(node));
			nsNodesAndListeners.remove(node);
			// node could be garbage collected after this.
			log("node successfully stubbed: " + name);
			return true;
		}

		return false;
	}

	private NSNodeStub createNSNodeStub(NSNode aNode, NSName aName) {
		NSPackage nsPackage = aNode.getPackage();
		NSType type = aNode.getNodeTypeObj();
		NSNodeStub stub = null;
		if (!type.equals(NSService.TYPE)) {
			stub = new NSNodeStub(nsPackage, aName, type);
		} else {
			// save the service type as part of the stub
			NSService service = (NSService) aNode;
			stub = new NSNodeStub(nsPackage, aName, type, service
					.getServiceType());
		}
		return stub;
	}

	/**
	 * This is a linear scan matched by identity, and it returns null if the node is no longer in
	 * the map.
	 */
	private ServerAndNameKey getKeyFor(NSNode aNode) {
		synchronized (nodes) {
			Iterator iterator = nodes.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				if (aNode == entry.getValue()) {
					return (ServerAndNameKey) entry.getKey();
				}
			}
		}

		return null;
	}

	private void log(String aString) {
		if (shouldLog())
			System.out.println(aString);
	}

	private boolean shouldLog() {
		// Reads the system property on every call, so logging can be turned on or off while
		// running.
		return Boolean.getBoolean("client.log.caching");
	}
	
	//
	// ensure no version of this namespace node is in
	// our cache.
	//
	public void flushNodesAssociatedWithPackage(String packageName) {

		int size = cacheStack.size();

		String currentPackageName = null;
		NSPackage currentPackage = null;

		// go from least recently used to most recently used.
		for (int i = size - 1; i >= 0; i--) {
			// Unlike sweepCache, this removes the node with no listener check and no stub, so
			// listeners keep their reference to the dropped node.
			currentPackage = ((NSNode) cacheStack.get(i)).getPackage();

			if (currentPackage != null) {
				currentPackageName = currentPackage.getName();
				if (currentPackageName.equals(packageName)) {

					// remove from the cache.

					Object node = cacheStack.get(i);

					if (node instanceof NSNode) {
						uncacheNode(getKeyFor((NSNode)node));
					}
				}

			}

		}

	}
	

}
