package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSWSDescriptor;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

/**
 * Client view of a web service descriptor on the server.
 */
final class ClientWebServiceDescriptor extends NSWSDescriptor {

	/**
	 * Signature looked up by NSNodeFactory through reflection; the context is ignored.
	 */
	public static NSWSDescriptor create(Namespace aNamespace, Values aValues, ContextWrapper aContext) {
		return new ClientWebServiceDescriptor(aNamespace, aValues);
	}

	/**
	 * Private so descriptors come only through create; unlike ClientService, no context is kept.
	 */
	private ClientWebServiceDescriptor(Namespace ns, Values vals) {
		super(ns, vals);
	}
}
