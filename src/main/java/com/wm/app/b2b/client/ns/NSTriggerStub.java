package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSTriggerType;
import com.wm.lang.ns.NSType;
import com.wm.util.Values;

/**
 * Stub of a trigger in a node listing; it keeps the trigger type and the listing's values.
 */
public class NSTriggerStub extends NSNodeStub {

	NSTriggerType triggerType;
	Values nodeValues;

	/**
	 * The listing's Values are kept by reference; no copy is made, so later changes to them show
	 * through the stub.
	 */
	public NSTriggerStub(NSPackage nsPackage, NSName name, NSType type, NSTriggerType triggerType, Values nodeValues) {
		super(nsPackage, name, type);
		this.triggerType = triggerType;
		this.nodeValues = nodeValues;
	}
}
