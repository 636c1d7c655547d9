package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSType;
import com.wm.util.Values;

/**
 * Stub of a web service descriptor in a node listing; it keeps the listing's values.
 */
public class NSWSDescriptorStub extends NSNodeStub {

	Values nodeValues;

	/**
	 * The listing's Values are kept by reference, as NSTriggerStub keeps them.
	 */
	public NSWSDescriptorStub(NSPackage nsPackage, NSName name, NSType type, Values nodeValues) {
		super(nsPackage, name, type);
		this.nodeValues = nodeValues;
	}
}
