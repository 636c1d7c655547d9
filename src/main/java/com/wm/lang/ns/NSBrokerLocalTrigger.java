package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.msg.ConditionFactory;
import com.wm.msg.ICondition;
import com.wm.msg.IMessage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Broker Local trigger running on IS
 */
public abstract class NSBrokerLocalTrigger extends NSTrigger {

	protected int docsPrefetchMax;
	protected int docsPrefetchMin;
	protected int transportAckSize;
	protected boolean processingSuspended;
	protected boolean retrievalSuspended;
	protected ICondition[] conditions;
	protected boolean priorityProcessingInd;

	public static final String PRIORITY_PROCESSING = "priorityEnabled";
	/**
	 * The type name matches the one the two-argument constructor passes.
	 */
	public static final NSTriggerType BROKER_TRIGGER = NSTriggerType.create("broker-trigger");
	final static String KEY_CONDITION_TYPE = "type";
	final static String KEY_CONDITION_DATA = "data";
	public static final String KEY_TRANSPORT_ACK_SIZE = "transportAckSize";
	public static final String KEY_DELIVERY_FLAG = "deliverEnabled";
	public static final String KEY_EXECUTE_FLAG = "executeEnabled";
	public static final String KEY_DOC_PREFETCH_MAX = "docsPrefetchMax";
	public static final String KEY_DOC_PREFETCH_MIN = "docsPrefetchMin";
	public static final String KEY_PROCESSING_SUSPENDED = "processingSuspended";
	public static final String KEY_RETRIEVAL_SUSPENDED = "retrievalSuspended";
	public static final String KEY_CONDITIONS = "conditions";

	protected NSBrokerLocalTrigger(Namespace ns, IData data) {
		super(ns, data, NSTriggerType.create("broker-trigger"));
	}

	protected NSBrokerLocalTrigger(Namespace ns, IData data,
			NSTriggerType type) {
		super(ns, data, type);
	}

	/**
	 * @return Returns true if processing for this Broker level trigger is
	 *         suspended.
	 */
	public boolean isProcessingSuspended() {
		return processingSuspended;
	}

	/**
	 * @param flag
	 *            True indicates that processing for this trigger is suspended.
	 *            False indicates the trigger is allowed to execute.
	 */
	public void setProcessingSuspended(boolean flag) {
		processingSuspended = flag;
	}

	/**
	 * @return Returns true if retrieval for this Broker level trigger is
	 *         suspended.
	 */
	public boolean isRetrievalSuspended() {
		return retrievalSuspended;
	}

	/**
	 * @param flag
	 *            True indicates that retrieval for this trigger is suspended.
	 *            False indicates the trigger is allowed to retrieve documents
	 *            from Broker.
	 */
	public void setRetrievalSuspended(boolean flag) {
		retrievalSuspended = flag;
	}

	/**
	 * Turn document priority processing on or off.
	 * 
	 * @param flag
	 *            If true, document priority processing is enabled.
	 */
	public void setPriorityProcessingInd(boolean flag) {
		priorityProcessingInd = flag;
	}

	/**
	 * Indicates whether or not to retrieve documents in priority order for this
	 * trigger.
	 * 
	 * @return If true, document priority processing is enabled.
	 */
	public boolean getPriorityProcessingInd() {
		return priorityProcessingInd;
	}

	/**
	 * Returns an int indicating the maximum number of documents to prefetch
	 * for the condition.
	 */
	public int getMaxDocsPrefetch() {
		return docsPrefetchMax;
	}

	/**
	 * Set the number of documents to prefetch for this broker level condition.
	 * 
	 * @param maxDocs
	 *            The maximum number of documents to retrieve.
	 */
	public void setMaxDocsPrefetch(int maxDocs) {
		docsPrefetchMax = maxDocs;
	}

	/**
	 * @return Returns an int indicating the minimum number of documents to
	 *         prefetch for the condition.
	 */
	public int getMinDocsPrefetch() {
		return docsPrefetchMin;
	}

	/**
	 * Set the number of documents to prefetch for this broker level condition.
	 * 
	 * @param minDocs
	 *            The minimum number of documents to retrieve.
	 */
	public void setMinDocsPrefetch(int minDocs) {
		docsPrefetchMin = minDocs;
	}

	/**
	 * @return Returns a boolean indicating whether to acknowledge a batch of
	 *         processed transport messages, i.e. whether the transport ack
	 *         size is greater than one.
	 */
	public boolean isBatchTransportAck() {
		// A size of 1, which is the default, acknowledges each message on its own.
		return transportAckSize > 1;
	}

	/**
	 * Returns the transport ack size.
	 * 
	 * @return The transport ack size
	 */
	public int getTransportAckSize() {
		return transportAckSize;
	}

	/**
	 * Sets the transport ack size.
	 * 
	 * @param size
	 *            The number of transport messages processed before
	 *            acknowledging.
	 */
	public void setTransportAckSize(int size) {
		transportAckSize = size;
	}

	/**
	 * @return Returns an array of <code>Condition</code> objects.
	 */
	public ICondition[] getConditions() {
		return conditions;
	}

	/**
	 * @return Returns a specific ICondition object by name
	 */
	public ICondition getCondition(String name) {
		// Throws NullPointerException when no conditions are set.
		for (ICondition condition: conditions) {
			if (condition.getName().equals(name))
				return condition;
		}
		return null;
	}

	/** 
	 * @param conds The array of conditions to set.
	 */
	public void setConditions(ICondition[] conds) {
		conditions = conds;
	}

	/**
	 * @param data
	 * @return The service name of the first satisfied condition
	 */
	public NSName resolveServiceName(IMessage data) {
		// Conditions are checked in array order and the first match wins; returns null when none
		// matches, and throws when conditions is null.
		for (ICondition condition: conditions) {
			if (condition.isSatisfied(data))
				return condition.getServiceName();
		}
		return null;
	}

	@Override
	public NSReference[] getDependencies() {
		if (conditions == null && resolverSvcName == null
				&& resourceMonitoringSvcName == null)
			return NSReference.REFERENCE_NONE;
		
		Set<NSName> documents = new HashSet<NSName>();
		Set<NSName> services = new HashSet<NSName>();
		if (conditions != null) {
			for (ICondition condition: conditions) {
				List list = condition.getMessageTypes();
				// A condition with no message types contributes only its service, and only if that
				// service is non-null.
				if (list.isEmpty()) {
					NSName serviceName = condition.getServiceName();
					if (serviceName != null)
					  services.add(serviceName);
				}
				else {
					for (Object obj : list) {
						String msgType = (String) obj;
						documents.add(NSName.create(msgType));
						NSName serviceName = condition.getServiceName();
						// Unlike the branch above, this adds the service without a null check, so
						// null can enter the set.
						services.add(serviceName);
					}
				}
				
			}
		}
		if (getResolverServiceName() != null)
			services.add(getResolverServiceName());
		if (getResourceMonitoringSvcName() != null)
			services.add(getResourceMonitoringSvcName());
		
		// Document references come first, followed by service references; the sets drop
		// duplicates, so {A,B} plus {S} gives a length of 3.
		NSReference[] dependencies = new NSReference[documents.size() + services.size()];

		int count = 0;
		for (NSName document : documents) {
			dependencies[count++] = new NSReference(document, null);
		}
		for (NSName service : services) {
			dependencies[count++] = new NSReference(service, null);
		}
		return dependencies;
	}

	public String[] getDocumentNames() {
		String[] documentNames = null;
		if (conditions != null) {
			Set<String> documents = new HashSet<String>();
			for (ICondition condition: conditions) {
				List list = condition.getMessageTypes();
				if (!list.isEmpty()) {
					for (Object obj : list) {
						String msgType = (String) obj;
						documents.add(msgType);
					}
				
				}
			}
			// Returns null only when conditions is null; with conditions present but no types, it
			// returns an empty array.
			documentNames = documents.toArray(new String[documents.size()]);
		}
		return documentNames;
	}

	@Override
	public boolean nodeChanged(NSName oldName, NSName newName) {
		if (conditions == null && resolverSvcName == null
				&& resourceMonitoringSvcName == null)
			return false;

		if (conditions != null) {
			for (int i = 0; i < conditions.length; i++) {
				conditions[i].updateReferences(oldName, newName);
			}
		}
		// Names are compared by reference, not by equals, so an equal but different NSName
		// instance is not updated.
		if (oldName == resolverSvcName)
			resolverSvcName = newName;
		if (oldName == resourceMonitoringSvcName)
			resourceMonitoringSvcName = newName;
		
		// Returns true whenever any reference exists, even if nothing was actually renamed.
		return true;
	}



	protected IData[] persistConditions() {
		if (conditions == null)
			return null;

		IData[] data = new IData[conditions.length];

		for (int i = 0; i < conditions.length; i++) {
			data[i] = IDataFactory.create();
			IDataCursor dc = data[i].getCursor();
			dc.insertAfter(KEY_CONDITION_TYPE, conditions[i].getType());
			dc.insertAfter(KEY_CONDITION_DATA, conditions[i].getAsData());
			dc.destroy();
		}
		return data;
	}

	public void buildConditions(IData[] data) {
		if (data == null || data.length == 0)
			conditions = null;
		else {
			List<ICondition> list = new ArrayList<ICondition>();
			for (int i = 0; i < data.length; i++) {
				IDataCursor dc = data[i].getCursor();
				String type = (String) IDataUtil.get(dc, KEY_CONDITION_TYPE);
				ConditionFactory fac = ConditionFactory.getInstance(type);
				// A condition type with no registered factory is skipped silently.
				if (fac == null) {
					dc.destroy();
					continue;
				}
				else if (dc.first(KEY_CONDITION_DATA)
						&& dc.getValue() != null) {
					// On this path the cursor is not destroyed.
					IData condData = (IData) dc.getValue();
					list.add(fac.create(condData));
				}
				else {
					dc.destroy();
				}
			}
			// If every entry was skipped, this sets an empty array rather than null.
			setConditions(list.toArray(new ICondition[list.size()]));
		}
	}

	@Override
	public IData getAsData() {
		IData data = super.getAsData();
		IDataCursor dc = data.getCursor();
		// Conditions and flags are nested inside the "trigger" child document, so without it there
		// is nowhere to write them.
		if (!dc.first("trigger"))
			return null;
		IData localInfo = (IData) dc.getValue();
		dc.destroy();

		dc = localInfo.getCursor();

		dc.insertAfter(KEY_CONDITIONS, persistConditions());
		dc.insertAfter(KEY_PROCESSING_SUSPENDED,
				String.valueOf(processingSuspended));
		dc.insertAfter(KEY_RETRIEVAL_SUSPENDED,
				String.valueOf(retrievalSuspended));
		dc.insertAfter(KEY_TRANSPORT_ACK_SIZE, String.valueOf(transportAckSize));
		dc.insertAfter(KEY_DELIVERY_FLAG, String.valueOf(canDeliver));
		dc.insertAfter(KEY_EXECUTE_FLAG, String.valueOf(canExecute));
		dc.insertAfter(KEY_DOC_PREFETCH_MAX, String.valueOf(docsPrefetchMax));
		dc.insertAfter(KEY_DOC_PREFETCH_MIN, String.valueOf(docsPrefetchMin));
		dc.insertAfter(PRIORITY_PROCESSING, String.valueOf(priorityProcessingInd));
		dc.destroy();

		// A new cursor sits on the first element, which is assumed to be "trigger" when the value
		// is replaced here.
		dc = data.getCursor();
		dc.setValue(localInfo);

		return data;
	}

	@Override
	protected void init() {
		processingSuspended = false;
		// These defaults match the fallbacks in setFromData: ack size 1, prefetch 10 and 4, and a
		// redelivery delay of 10000.
		transportAckSize = 1;
		canDeliver = true;
		canExecute = true;
		docsPrefetchMax = 10;
		docsPrefetchMin = 4;
		retrievalSuspended = false;
		redeliveryDelay = 10000;
	}

	@Override
	public void setFromData(IData data) {
		// The defaults are reset before parsing, so keys missing from the stored data keep these
		// values.
		init();

		if (data == null)
			return;
		super.setFromData(data);

		// -- Initialize audit settings
		auditSettings = new AuditSettings();

		IDataCursor dc = data.getCursor();
		if (!dc.first("trigger"))
			return;
		IData localInfo = (IData) dc.getValue();
		dc.destroy();

		dc = localInfo.getCursor();

		if (dc.first(KEY_CONDITIONS))
			buildConditions((IData[]) dc.getValue());
		else
			setConditions(null);

		if (dc.first(KEY_PROCESSING_SUSPENDED) && dc.getValue() != null)
			processingSuspended = Boolean.parseBoolean((String) dc.getValue());
		if (dc.first(KEY_RETRIEVAL_SUSPENDED) && dc.getValue() != null)
			retrievalSuspended = Boolean.parseBoolean((String) dc.getValue());
		// A value that is not numeric throws NumberFormatException here and is not given a
		// default.
		if (dc.first(KEY_TRANSPORT_ACK_SIZE) && dc.getValue() != null)
			transportAckSize = Integer.parseInt((String) dc.getValue());
		else
			transportAckSize = 1;
		if (dc.first(KEY_DELIVERY_FLAG) && dc.getValue() != null)
			canDeliver = Boolean.parseBoolean((String) dc.getValue());
		else
			canDeliver = true;
		if (dc.first(KEY_EXECUTE_FLAG) && dc.getValue() != null)
			canExecute = Boolean.parseBoolean((String) dc.getValue());
		else
			canExecute = true;
		if (dc.first(KEY_DOC_PREFETCH_MAX) && dc.getValue() != null)
			docsPrefetchMax = Integer.parseInt((String) dc.getValue());
		else
			docsPrefetchMax = 10;
		if (dc.first(KEY_DOC_PREFETCH_MIN) && dc.getValue() != null)
			docsPrefetchMin = Integer.parseInt((String) dc.getValue());
		else
			docsPrefetchMin = 4;
		// Unlike the other flags, a missing value leaves priorityProcessingInd as it was, because
		// init does not reset it.
		if (dc.first(PRIORITY_PROCESSING) && dc.getValue() != null)
			priorityProcessingInd = Boolean.parseBoolean((String)dc.getValue());
		
		dc.destroy();
	}
	
}
