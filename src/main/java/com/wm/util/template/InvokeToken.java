package com.wm.util.template;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSName;

/**
 * %invoke folder:service% ... [%onerror% ...] %endinvoke%
 * <p>
 * Calls the service through the Reporter's Namespace with the current value as input and
 * writes the block with the service's output as the current value. When the call fails,
 * the alternate block is written with errorMessage and errorService set.
 */
public class InvokeToken extends TemplateToken
{
	String service;

	public InvokeToken(String arg)
	{
		super(arg);
	}

	public boolean processArg(String value, int index)
	{
		if (service != null)
			return false;
		service = value;
		return true;
	}

	public void eval(Reporter r, String encoding)
	{
		if (service == null)
			return;
		IData out;
		try {
			out = r.invoke(NSName.create(service), r.current);
		} catch (Exception e) {
			IData err = IDataFactory.create();
			IDataCursor c = err.getCursor();
			Reporter.mergeOutput(c, "errorService", service);
			Reporter.mergeOutput(c, "errorMessage", e.getMessage() != null ? e.getMessage() : e.toString());
			c.destroy();
			r.pushVal(err);
			try {
				evalChildren(r, alternate, encoding);
			} finally {
				r.popVal();
			}
			return;
		}
		if (out != null)
			evalChildrenInScope(r, out, encoding);
	}
}
