package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSPlugin;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

/**
 * Client view of a node of a type the client has no class for; it keeps all the node's values.
 */
final class ClientPlugInNode extends NSPlugin {

	/**
	 * Signature looked up by NSNodeFactory through reflection; the context is ignored.
	 */
	public static NSPlugin create(Namespace aNamespace, Values aValues, ContextWrapper aContext) {
		return new ClientPlugInNode(aNamespace, aValues);
	}

	/**
	 * Private so nodes come only through create; the values are handed whole to NSPlugin.
	 */
	private ClientPlugInNode(Namespace ns, Values vals) {
		super(ns, vals);
	}
}
