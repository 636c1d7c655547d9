package com.wm.app.b2b.client.ns;

import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

/**
 * Client view of a service on the server; invoking it runs the service on the server.
 */
class ClientService extends NSService {

	/**
	 * Signature looked up by NSNodeFactory through reflection.
	 */
	public static NSService create(Namespace aNamespace, Values aValues, ContextWrapper aContext) {
		return new ClientService(aNamespace, aValues, aContext);
	}

	public static NSService create(Namespace aNamespace, NSPackage aPackage, NSName aName,
			NSServiceType aType, ContextWrapper aContext) {
		return new ClientService(aNamespace, aPackage, aName, aType, aContext);
	}

	/**
	 * This wrapper is shared, so a later setContext on it redirects this service's calls too.
	 */
	ContextWrapper context;

	ClientService(Namespace ns, Values vals, ContextWrapper aContextWrapper) {
		super(ns, vals);
		context = aContextWrapper;
	}

	ClientService(Namespace ns, NSPackage pkg, NSName name, NSServiceType type, ContextWrapper aContextWrapper) {
		super(ns, pkg, name, type);
		context = aContextWrapper;
	}

	/**
	 * Runs the service on the server.
	 */
	public Values invoke(Values pipeline) throws Exception {
		try {
			return context.invoke(getNSName(), pipeline);
		} catch (NSRuntimeException nsr) {
			// Callers see the server's ServiceException itself rather than the unchecked wrapper
			// that carried it out of ContextWrapper.
			throw nsr.se;
		}
	}

	public IData invoke(IData pipeline) throws Exception {
		// Never null: ContextWrapper turns a null reply into empty Values, so getIData always has
		// something to wrap.
		return invoke(Values.use(pipeline)).getIData();
	}
}
