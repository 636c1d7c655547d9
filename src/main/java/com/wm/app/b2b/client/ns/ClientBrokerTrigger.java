/*
 * Client-side broker trigger node made through static factories; both hand their data to the
 * private constructor, which tags the node with the "broker-trigger" trigger type.
 */
package com.wm.app.b2b.client.ns;

import com.wm.data.IData;
import com.wm.lang.ns.NSBrokerLocalTrigger;
import com.wm.lang.ns.NSTrigger;
import com.wm.lang.ns.NSTriggerType;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

final class ClientBrokerTrigger extends NSBrokerLocalTrigger {
    /**
     * This is the signature NSNodeFactory looks up by reflection; the context argument is not
     * passed on.
     */
    public static NSBrokerLocalTrigger create(Namespace aNamespace, Values aValues, ContextWrapper aContext) {
    	return new ClientBrokerTrigger(aNamespace, aValues);
    }
    public static NSTrigger create(Namespace aNamespace, IData anIData) {
    	return new ClientBrokerTrigger(aNamespace, anIData);
    }
	private ClientBrokerTrigger(Namespace ns, IData data) {
		super(ns, data, NSTriggerType.create("broker-trigger"));
	}
}
