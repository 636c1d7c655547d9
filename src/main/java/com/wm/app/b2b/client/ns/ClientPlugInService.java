/*
 * Service node that NSNodeFactory registers for adapter service types; it keeps the Values it was
 * built from.
 */
package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSService;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

class ClientPlugInService extends ClientService {

	public static NSService create(Namespace aNamespace, Values aValues, ContextWrapper aContext) {
		return new ClientPlugInService(aNamespace, aValues, aContext);
	}

	private Values _dataVal = null;
	ClientPlugInService(Namespace ns, Values vals, ContextWrapper aContextWrapper) {
		super(ns, vals, aContextWrapper);
		_dataVal = vals;
	}

	/**
	 * When the construction Values exist, the superclass values are copied into them with copyFrom
	 * and that result is returned.
	 */
	public Values getValues() {
		if (_dataVal != null)
			return _dataVal.copyFrom(super.getValues());
		return super.getValues();
	}

}
