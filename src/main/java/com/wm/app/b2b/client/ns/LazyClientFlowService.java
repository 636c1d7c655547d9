package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSService;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

/**
 * The flow service that NSNodeFactory makes from a node the server sends.
 */
class LazyClientFlowService extends ClientFlowService {

	/**
	 * Signature looked up by NSNodeFactory through reflection.
	 */
	public static NSService create(Namespace aNamespace, Values aValues, ContextWrapper aContext) {
		return new LazyClientFlowService(aNamespace, aValues, aContext);
	}

	/**
	 * This behaves exactly as ClientFlowService; the separate class only marks flow services built
	 * from server values.
	 */
	LazyClientFlowService(Namespace ns, Values vals, ContextWrapper aContextWrapper) {
		super(ns, vals, aContextWrapper);
	}
}
