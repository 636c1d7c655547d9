package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

/**
 * Makes the client view of a schema on the server; NSNodeFactory names this class.
 */
final class ClientSchema {

	private ClientSchema() {
	}

	/**
	 * Signature looked up by NSNodeFactory through reflection; the context is ignored.
	 */
	public static NSSchema create(Namespace aNamespace, Values aValues, ContextWrapper aContext) {
		// There is no client subclass here; the plain NSSchema from the shared factory serves as
		// the client view.
		return NSSchema.create(aNamespace, aValues);
	}
}
