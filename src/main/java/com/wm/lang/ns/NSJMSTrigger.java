/*
 * Holds the configuration of a JMS trigger as an abstract namespace node. It stores the alias,
 * provider details, sizing and acknowledgement settings, plus a list of routing rules and a list
 * of destination/filter pairs. setFromData rebuilds this state from the nested "trigger" record of
 * a node's IData and fills absent keys from the DEFAULT_ constants. getAsData writes the same keys
 * back into the record built by the superclass. The two lists are shared mutable state, guarded by
 * synchronizing on the list objects, and their getters hand out deep clones. Routing rule
 * services, the resolver service and the resource-monitoring service together form the trigger's
 * dependencies, and nodeChanged rewrites those references when a node is renamed.
 */
package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.msg.JMSDestinationFilterPair;
import com.wm.msg.JMSRoutingRule;

import java.util.ArrayList;

public abstract class NSJMSTrigger extends NSTrigger {
	/**
	 * Holds the same string that TYPE is built from.
	 */
	public static final String TYPE_KEY = "webMethods/trigger";

	public static NSType TYPE = new NSType("webMethods/trigger");

	public static final int DEST_TYPE_QUEUE = 0;

	public static final int DEST_TYPE_XAQUEUE = 1;

	public static final int DEST_TYPE_TOPIC = 2;

	public static final int DEST_TYPE_XATOPIC = 3;

	public static final int PROVIDER_TYPE_WEBMETHODS = 0;

	public static final int PROVIDER_TYPE_OTHER = 1;

	public static final int PROVIDER_TYPE_UNKNOWN = 2;

	public static final int AND = 1;

	public static final int XOR = 2;

	public static final int OR = 3;

	public static final int DUPS_OK_ACKNOWLEDGE = 3;

	public static final int AUTO_ACKNOWLEDGE = 1;

	public static final int CLIENT_ACKNOWLEDGE = 2;

	public static final int COMMIT = 0;

	public static final int ROLLBACK = 1;

	public static final int JMS_TRIGGER_TYPE_STANDARD = 0;

	public static final int JMS_TRIGGER_TYPE_SOAPJMS = 1;

	// key names for IData
	public static final String KEY_ALIAS_NAME = "aliasName";

	/**
	 * getAsData and setFromData use literal strings equal to these constants, so renaming a key
	 * here also means changing it in both methods.
	 */
	public static final String KEY_JMS_TRIGGER_TYPE = "jmsTriggerType";

	public static final String KEY_ENABLED = "enabled";

	public static final String KEY_PREFETCH_SIZE = "prefetchSize";

	public static final String KEY_CONNECTION_COUNT = "connectionCount";

	public static final String KEY_INACTIVE_WAIT_TIME = "inactiveWaitTime";

	public static final String KEY_BATCH_SIZE = "batchSize";

	public static final String KEY_ACKNOWLEDGE_MODE = "acknowledgeMode";

	public static final String KEY_INCLUDE_ORIG_MSG = "includeOriginalMessage";

	public static final String KEY_ROUTING_RULES = "routingRules";

	public static final String KEY_DESTINATIONS = "destinations";

	public static final String KEY_JOIN_TYPE = "joinType";

	public static final int DEFAULT_TOTAL_SESSIONS = 10;

	public static final int DEFAULT_PREFETCH_SIZE = 10;

	public static final int DEFAULT_CONNECTION_COUNT = 1;

	public static final int DEFAULT_INACTIVE_WAIT_TIME = 1500;

	public static final int DEFAULT_BATCH_SIZE = 1;

	/**
	 * -1 lies outside the 0 to 3 range of the DEST_TYPE_ codes, so it matches none of them.
	 */
	public static final int DEFAULT_DESTINATION_TYPE = -1;

	public static final int DEFAULT_ACKNOWLEDGE_MODE = CLIENT_ACKNOWLEDGE;

	public static final int DEFAULT_JOIN_TYPE = OR;

	public static final boolean DEFAULT_INCLUDE_ORIG_MSG = false;

	protected String aliasName;

	protected String providerName;

	protected String providerVersion;

	protected String connectionType;

	protected int jmsTriggerType;

	protected int joinType;

	protected int jmsProviderType;

	protected int prefetchSize;

	protected int connectionCount;

	protected int inactiveWaitTime;

	protected int batchSize;

	protected int acknowledgeMode;

	protected boolean suspendOnError;

	protected boolean enabled;

	protected boolean includeOriginalMessage;

	/**
	 * Created by init and replaced wholesale by setRoutingRules. Every method that walks it locks
	 * on the list object itself.
	 */
	protected ArrayList<JMSRoutingRule> routingRules;

	/**
	 * Created by init and filled by setFromData. Access is guarded by locking on the list object,
	 * as with routingRules.
	 */
	protected ArrayList<JMSDestinationFilterPair> destinationFilterPairs;

	/**
	 * Builds an unattached trigger with no namespace and no node data, typed as "jms-trigger".
	 */
	protected NSJMSTrigger() {
		this(null, null, NSTriggerType.create("jms-trigger"));
	}

	protected NSJMSTrigger(Namespace serverns, IData nsnode) {
		this(serverns, nsnode, NSTriggerType.create("jms-trigger"));
	}

	protected NSJMSTrigger(Namespace serverns, IData nsnode, NSTriggerType type) {
		super(serverns, nsnode, type);
	}

	/**
	 * Gives both lists fresh empty instances and sets the inherited redeliveryDelay to 10000.
	 * setFromData calls it first, so a reload never appends to lists left over from an earlier
	 * load.
	 */
	protected void init() {
		this.routingRules = new ArrayList();
		this.destinationFilterPairs = new ArrayList();
		this.redeliveryDelay = 10000L;
	}

	/**
	 * Clears each list while holding that list's own lock, so it cannot interleave with the other
	 * locked iterations.
	 */
	protected void reset() {
		synchronized (this.routingRules) {
			this.routingRules.clear();
		}

		synchronized (this.destinationFilterPairs) {
			this.destinationFilterPairs.clear();
		}
	}

	public int getAcknowledgeMode() {
		return this.acknowledgeMode;
	}

	public void setAcknowledgeMode(int mode) {
		this.acknowledgeMode = mode;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getAliasName() {
		return this.aliasName;
	}

	public void setAliasName(String name) {
		this.aliasName = name;
	}

	public int getJmsTriggerType() {
		return this.jmsTriggerType;
	}

	public void setJmsTriggerType(int type) {
		this.jmsTriggerType = type;
	}

	public int getJoinType() {
		return this.joinType;
	}

	public void setJoinType(int joinType) {
		this.joinType = joinType;
	}

	public int getBatchSize() {
		return this.batchSize;
	}

	public void setBatchSize(int size) {
		this.batchSize = size;
	}

	public int getInactiveWaitTime() {
		return this.inactiveWaitTime;
	}

	public void setInactiveWaitTime(int time) {
		this.inactiveWaitTime = time;
	}

	public int getPrefetchSize() {
		return this.prefetchSize;
	}

	public void setPrefetchSize(int size) {
		this.prefetchSize = size;
	}

	public int getConnectionCount() {
		return this.connectionCount;
	}

	public void setConnectionCount(int count) {
		this.connectionCount = count;
	}

	public boolean shouldIncludeOriginalMessage() {
		return this.includeOriginalMessage;
	}

	public void setIncludeOriginalMessage(boolean include) {
		this.includeOriginalMessage = include;
	}

	public String getProviderName() {
		return this.providerName;
	}

	public void setProviderName(String name) {
		this.providerName = name;
	}

	public int getJmsProviderType() {
		return this.jmsProviderType;
	}

	public void setJmsProviderType(int type) {
		this.jmsProviderType = type;
	}

	public String getProviderVersion() {
		return this.providerVersion;
	}

	public void setProviderVersion(String version) {
		this.providerVersion = version;
	}

	public String getConnectionType() {
		return connectionType;
	}

	public void setConnectionType(String conn_type) {
		this.connectionType = conn_type;
	}

	public boolean isSuspendOnError() {
		return this.suspendOnError;
	}

	public void setSuspendOnError(boolean flag) {
		// This sets both the suspendOnError field and the superclass serial flag.
		this.suspendOnError = flag;
		super.setSerialSuspendOnError(flag);
	}

	@Override
	public NSReference[] getDependencies() {
		// getRoutingRuleServices returns a new list, so adding the extra services here leaves the
		// rules untouched.
		ArrayList<NSName> services = getRoutingRuleServices();

		if (this.resolverSvcName != null)
			services.add(this.resolverSvcName);

		if (this.resourceMonitoringSvcName != null)
			services.add(this.resourceMonitoringSvcName);

		// The result holds rule services in rule order, then the resolver, then the
		// resource-monitoring service. For example, two rules plus a resolver give three
		// references. When nothing is collected, the shared REFERENCE_NONE is returned instead of
		// this array.
		NSReference[] dependencies = new NSReference[services.size()];

		if (!services.isEmpty()) {
			for (int i = 0; i < services.size(); i++) {
				dependencies[i] = new NSReference(services.get(i), null);
			}
			return dependencies;
		}

		return NSReference.REFERENCE_NONE;
	}

	/**
	 * Names are compared by reference. This works because NSName instances come from
	 * NSName.create, which caches one instance per distinct string, so equal names are normally
	 * the same object. The method returns true whether or not anything matched.
	 */
	public boolean nodeChanged(NSName oldName, NSName newName) {
		synchronized (this.routingRules) {
			for (int i = 0; i < this.routingRules.size(); i++) {
				JMSRoutingRule rule = this.routingRules.get(i);
				if (oldName == rule.getServiceName()) {
					rule.setServiceName(newName);
				}
			}
		}
		if (oldName == this.resolverSvcName)
			this.resolverSvcName = newName;
		if (oldName == this.resourceMonitoringSvcName)
			this.resourceMonitoringSvcName = newName;
		return true;
	}

	/**
	 * Callers get deep clones and can edit them without touching the trigger's pairs. An empty or
	 * missing list yields null rather than an empty list, so callers must check for null.
	 */
	public ArrayList<JMSDestinationFilterPair> getDestinationFilterPairs() {
		if ((this.destinationFilterPairs != null)
				&& (this.destinationFilterPairs.size() >= 1)) {
			ArrayList<JMSDestinationFilterPair> list = new ArrayList<JMSDestinationFilterPair>();
			synchronized (this.destinationFilterPairs) {
				for (int i = 0; i < this.destinationFilterPairs.size(); i++) {
					list
							.add((this.destinationFilterPairs
									.get(i)).deepClone());
				}
			}
			return list;
		}
		return null;
	}

	public int getDestinationFilterPairsCount() {
		if (this.destinationFilterPairs == null)
			return 0;
		return this.destinationFilterPairs.size();
	}

	/**
	 * Installs the caller's list itself, not a copy, so later changes the caller makes to it are
	 * seen by this trigger.
	 */
	public void setDestinationFilterPairs(
			ArrayList<JMSDestinationFilterPair> list) {
		synchronized (this.destinationFilterPairs) {
			this.destinationFilterPairs = list;
		}
	}

	/**
	 * Works like getDestinationFilterPairs: it returns deep clones of the rules, or null when
	 * there are none.
	 */
	public ArrayList<JMSRoutingRule> getRoutingRules() {
		if ((this.routingRules != null) && (this.routingRules.size() >= 1)) {
			ArrayList<JMSRoutingRule> list = new ArrayList();
			synchronized (this.routingRules) {
				for (int i = 0; i < this.routingRules.size(); i++) {
					list.add((this.routingRules
							.get(i)).deepClone());
				}
			}
			return list;
		}
		return null;
	}

	public void setRoutingRules(ArrayList<JMSRoutingRule> list) {
		synchronized (this.routingRules) {
			// A null argument becomes an empty list, so the methods that lock on and iterate
			// routingRules always find a list object.
			this.routingRules = (list != null) ? list : new ArrayList<JMSRoutingRule>();
		}
	}

	private ArrayList<NSName> getRoutingRuleServices() {
		ArrayList<NSName> list = new ArrayList();
		synchronized (this.routingRules) {
			for (int i = 0; i < this.routingRules.size(); i++) {
				list.add(this.routingRules.get(i)
						.getServiceName());
			}
		}
		return list;
	}

	/**
	 * Adds this class's settings to the nested trigger record from the superclass and returns the
	 * outer record, or null if that record has no trigger entry. Most numbers and
	 * includeOriginalMessage are stored as strings, while jmsTriggerType and enabled are inserted
	 * as boxed values. setFromData reads both forms through IDataUtil.
	 */
	public IData getAsData() {
		IData data = super.getAsData();
		IDataCursor dc = data.getCursor();

		if (!dc.first("trigger"))
			return null;

		IData localInfo = (IData) dc.getValue();
		// The outer cursor is released before a second cursor is opened on the nested record,
		// where every insert happens.
		dc.destroy();

		dc = localInfo.getCursor();

		dc.insertAfter("aliasName", this.aliasName);
		dc.insertAfter("jmsTriggerType", this.jmsTriggerType);
		dc.insertAfter("enabled", this.enabled);
		dc.insertAfter("prefetchSize", String.valueOf(this.prefetchSize));
		dc.insertAfter("connectionCount", String.valueOf(this.connectionCount));
		dc.insertAfter("inactiveWaitTime", String
				.valueOf(this.inactiveWaitTime));
		dc.insertAfter("batchSize", String.valueOf(this.batchSize));
		dc.insertAfter("acknowledgeMode", String.valueOf(this.acknowledgeMode));
		dc.insertAfter("includeOriginalMessage", String
				.valueOf(this.includeOriginalMessage));
		dc.insertAfter("joinType", String.valueOf(this.joinType));

		synchronized (this.routingRules) {
			// An empty list still writes a zero-length array under the key rather than omitting
			// it.
			IData[] ruleDataAry = new IData[this.routingRules.size()];
			for (int i = 0; i < this.routingRules.size(); i++) {
				JMSRoutingRule rule = this.routingRules.get(i);
				ruleDataAry[i] = rule.getAsData();
			}
			dc.insertAfter("routingRules", ruleDataAry);
		}

		synchronized (this.destinationFilterPairs) {
			IData[] destDataAry = new IData[this.destinationFilterPairs.size()];
			for (int i = 0; i < this.destinationFilterPairs.size(); i++) {
				JMSDestinationFilterPair dest = this.destinationFilterPairs
						.get(i);
				destDataAry[i] = dest.getAsData();
			}
			dc.insertAfter("destinations", destDataAry);
		}

		dc.destroy();

		return data;
	}

	/**
	 * Both lists are emptied before anything is read. With a null node, or a node without a
	 * trigger record, the lists stay empty while the scalar fields keep their previous values.
	 * With a null node the superclass is not consulted at all.
	 */
	public void setFromData(IData node) {
		init();
		reset();

		if (node == null)
			return;

		super.setFromData(node);

		IDataCursor dc = node.getCursor();

		if (!dc.first("trigger"))
			return;

		IData localInfo = (IData) dc.getValue();
		dc.destroy();

		dc = localInfo.getCursor();

		this.aliasName = IDataUtil.getString(dc, "aliasName");
		this.jmsTriggerType = IDataUtil.getInt(dc, "jmsTriggerType",
				JMS_TRIGGER_TYPE_STANDARD);
		// Unlike the other settings, enabled defaults to the literal true rather than a DEFAULT_
		// constant.
		this.enabled = IDataUtil.getBoolean(dc, "enabled", true);
		this.prefetchSize = IDataUtil.getInt(dc, "prefetchSize",
				DEFAULT_PREFETCH_SIZE);
		this.connectionCount = IDataUtil.getInt(dc, "connectionCount",
				DEFAULT_CONNECTION_COUNT);
		this.inactiveWaitTime = IDataUtil.getInt(dc, "inactiveWaitTime",
				DEFAULT_INACTIVE_WAIT_TIME);
		this.batchSize = IDataUtil
				.getInt(dc, "batchSize", DEFAULT_BATCH_SIZE);
		this.includeOriginalMessage = IDataUtil.getBoolean(dc,
				"includeOriginalMessage", DEFAULT_INCLUDE_ORIG_MSG);
		this.joinType = IDataUtil.getInt(dc, "joinType", DEFAULT_JOIN_TYPE);
		// An absent key gives CLIENT_ACKNOWLEDGE (2). The check below runs after that default is
		// applied, so only an explicitly stored 0 reaches it and becomes 3.
		this.acknowledgeMode = IDataUtil.getInt(dc, "acknowledgeMode",
				DEFAULT_ACKNOWLEDGE_MODE);

		// a stored mode of 0 is treated as DUPS_OK_ACKNOWLEDGE
		if (this.acknowledgeMode == 0) {
			this.acknowledgeMode = DUPS_OK_ACKNOWLEDGE;
		}

		// Each stored record is turned into a new rule and appended to the list that init just
		// created. A missing key leaves the list empty.
		IData[] ruleData = IDataUtil.getIDataArray(dc, "routingRules");
		if (ruleData != null) {
			for (int i = 0; i < ruleData.length; i++) {
				this.routingRules.add(new JMSRoutingRule(ruleData[i]));
			}
		}

		// Destination records are rebuilt the same way, in stored order, into
		// destinationFilterPairs.
		IData[] destData = IDataUtil.getIDataArray(dc, "destinations");
		if (destData != null)
			for (int i = 0; i < destData.length; i++)
				this.destinationFilterPairs.add(new JMSDestinationFilterPair(
						destData[i]));
	}
}
