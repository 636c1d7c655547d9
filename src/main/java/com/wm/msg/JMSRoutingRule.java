package com.wm.msg;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;

/**
 * A routing rule of a JMS trigger: its name, the service that receives the messages, and
 * the source of an optional local filter that the messages must pass.
 */
public class JMSRoutingRule implements IDataPortable {

	public JMSRoutingRule() {
	}

	public JMSRoutingRule(IData data) {
		setFromData(data);
	}

	public NSName getServiceName() {
		return serviceName;
	}

	public void setServiceName(NSName serviceName) {
		this.serviceName = serviceName;
	}

	public IData getAsData() {
		IData data = IDataFactory.create();
		IDataCursor dc = data.getCursor();
		dc.insertAfter(KEY_NAME, name);
		// The service name is stored as its full name string, and setFromData rebuilds it with
		// NSName.create.
		dc.insertAfter(KEY_SERVICE_NAME, serviceName == null ? null : serviceName.getFullName());
		dc.insertAfter(KEY_LOCAL_FILTER, localFilter);
		dc.destroy();
		return data;
	}

	public void setFromData(IData data) {
		// Null data leaves every field as it was.
		if (data == null)
			return;
		IDataCursor dc = data.getCursor();
		name = IDataUtil.getString(dc, KEY_NAME);
		String svc = IDataUtil.getString(dc, KEY_SERVICE_NAME);
		serviceName = svc == null ? null : NSName.create(svc);
		localFilter = IDataUtil.getString(dc, KEY_LOCAL_FILTER);
		dc.destroy();
	}

	/** A copy that shares nothing that can be changed with this rule. */
	public JMSRoutingRule deepClone() {
		// The copy comes from a round trip through IData: the strings are immutable and the NSName
		// is rebuilt from its full name.
		return new JMSRoutingRule(getAsData());
	}

	protected String name;
	protected NSName serviceName;
	protected String localFilter;

	public static final String KEY_NAME = "name";
	public static final String KEY_SERVICE_NAME = "serviceName";
	public static final String KEY_LOCAL_FILTER = "localFilter";
}
