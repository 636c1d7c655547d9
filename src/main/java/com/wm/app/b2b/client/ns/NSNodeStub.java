package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.NSType;

/**
 * Lightweight NSNode placeholder that can carry a service type.
 */
public class NSNodeStub extends NSNode {

	/**
	 * Optional; stays null when built through the three-argument constructor.
	 */
	NSServiceType gSvcType = null;

	public NSNodeStub(NSPackage nsPackage, NSName name, NSType type) {
		this(nsPackage, name, type, null);
	}

	// Also records the service type, which equals() compares against service nodes
	public NSNodeStub(NSPackage nsPackage, NSName name, NSType type, NSServiceType svcType) {
		// The stub belongs to no namespace.
		super(null, nsPackage, name, type);
		gSvcType = svcType;
	}

	public final NSServiceType getServiceType() {
		return gSvcType;
	}

	public boolean equals(Object object) {
		if (!(object instanceof NSNode)) {
			return false;
		}
		NSNode node = (NSNode) object;
		// A stub with no package equals a node with any package, so this test is not symmetric.
		if (node.getPackage() == null && this.getPackage() != null) {
			return false;
		}
		if (node.getPackage() != null && !node.getPackage().equals(this.getPackage())) {
			return false;
		}
		if (!node.getNSName().equals(this.getNSName())) {
			return false;
		}
		if (!node.getNodeTypeObj().equals(this.getNodeTypeObj())) {
			return false;
		}
		if (node instanceof NSService) {
			NSService service = (NSService) node;
			// A stub with a null service type matches a service of any type.
			if (this.getServiceType() != null && !this.getServiceType().equals(service.getServiceType())) {
				return false;
			}
		}
		return true;
	}
}
