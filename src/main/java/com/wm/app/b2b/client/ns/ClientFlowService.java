/*
 * Makes client views of services of the flow type. One create takes the node's values as the
 * server sends them; the other builds a new service from a package and a name. Both hand the
 * ContextWrapper to ClientService, whose invoke runs the service on the server.
 */
package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

/**
 * Client view of a flow service on the server.
 */
class ClientFlowService extends ClientService {

	public static NSService create(Namespace aNamespace, Values aValues, ContextWrapper aContext) {
		return new ClientFlowService(aNamespace, aValues, aContext);
	}

	/**
	 * A new flow service, as NSQuery.createService makes it.
	 */
	public static NSService create(Namespace aNamespace, NSPackage aPackage, NSName aName, ContextWrapper aContext) {
		return new ClientFlowService(aNamespace, aPackage, aName, aContext);
	}

	ClientFlowService(Namespace ns, Values vals, ContextWrapper aContextWrapper) {
		super(ns, vals, aContextWrapper);
	}

	ClientFlowService(Namespace ns, NSPackage pkg, NSName name, ContextWrapper aContextWrapper) {
		// No NSServiceType is passed in, so every service made this way gets type flow with
		// subtype default.
		super(ns, pkg, name, NSServiceType.create("flow", "default"), aContextWrapper);
	}
}
