/*
 * Client-side JMS trigger node; both static factories pass the data to the private constructor,
 * which tags the node with the "jms-trigger" trigger type.
 */
package com.wm.app.b2b.client.ns;

import com.wm.data.IData;
import com.wm.lang.ns.NSJMSTrigger;
import com.wm.lang.ns.NSTrigger;
import com.wm.lang.ns.NSTriggerType;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

final class ClientJMSTrigger extends NSJMSTrigger {
    /**
     * This is the signature NSNodeFactory finds by reflection; the context is not used.
     */
    public static NSJMSTrigger create(Namespace aNamespace, Values aValues, ContextWrapper aContext) {
    	return new ClientJMSTrigger(aNamespace, aValues);
    }
    public static NSTrigger create(Namespace aNamespace, IData anIData) {
    	return new ClientJMSTrigger(aNamespace, anIData);
    }
	private ClientJMSTrigger(Namespace ns, IData data) {
		super(ns, data, NSTriggerType.create("jms-trigger"));
	}
}
