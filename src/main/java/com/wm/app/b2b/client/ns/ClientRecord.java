package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

/**
 * Client view of a document type (record) on the server.
 */
final class ClientRecord extends NSRecord {

	/**
	 * Signature looked up by NSNodeFactory through reflection; the context is ignored.
	 */
	public static NSRecord create(Namespace aNamespace, Values aValues, ContextWrapper aContext) {
		return new ClientRecord(aNamespace, aValues);
	}

	private ClientRecord(Namespace ns, Values vals) {
		super(ns);
		setValues(vals);
	}

	/**
	 * Whether the node is a publishable document type, whether a full record or a stub.
	 */
	static boolean isPublishableRecord(NSNode node) {
		// A stub is not an NSRecord, so it must answer from its own event description.
		if (node instanceof NSRecordStub) {
			return ((NSRecordStub) node).isPublishableRecord();
		}
		// A null node, or any other node type, gives false.
		return (node instanceof NSRecord) && ((NSRecord) node).isPublishable();
	}
}
