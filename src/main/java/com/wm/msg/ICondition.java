package com.wm.msg;

import com.softwareag.g11n.util.iContext;
import com.wm.data.IDataPortable;
import com.wm.lang.ns.NSName;
import com.wm.util.coder.ValuesCodable;

import java.util.List;
import java.util.Locale;

/**
 * A subscription condition that names a service and a set of message types with optional filters,
 * and decides whether a message satisfies it.
 */
public interface ICondition extends IDataPortable, ValuesCodable {

	public abstract String getType();

	/**
	 * Returns the Name of the Service.
	 * 
	 * @return Name of the Service configured on this condition.
	 */
	public abstract NSName getServiceName();

	/**
	 * Sets the Name of the service, to which this condition is related to.
	 * 
	 * @param name
	 *            Name of the service to be set on this condition.
	 */
	public abstract void setServiceName(String name);

	/**
	 * Returns the name of the condition.
	 * 
	 * @return Name of the condition.
	 */
	public abstract String getName();

	/**
	 * Sets the name of the condition.
	 * 
	 * @param name
	 *            Name of the condition to be set.
	 */
	public abstract void setName(String name);

	/**
	 * Returns a list of message type filter pairs for this condition
	 * 
	 * @return A list message type filter pairs or a list which is empty, if no
	 *         message-type-filter pairs are specified on it.
	 */
	public abstract List getMessageTypeFilterPairs();

	/**
	 * Returns a list of application-specific subscription entries for this condition
	 * 
	 * @return list of application-specific subscription entries for Join and Trigger
	 *         conditions.
	 */
	public abstract List<String> getSubscriptionEntries();

	/**
	 * Sets the condition's message types and filters to the ones specified in the
	 * messageTypeFilterPairs List parameter.
	 * 
	 * @param messageTypeFilterPairs
	 *            input list contains MessageTypeFilterPair objects.
	 */
	public abstract void setMessageTypeFilterPairs(List messageTypeFilterPairs);

	/**
	 * Returns a list of subscription entry filter pairs for this condition
	 * 
	 * @return list of application-specific subscription entries for Join and Trigger
	 *         conditions.
	 */
	public abstract List<MessageTypeFilterPair> getSubscriptionEntryFilterPairs();

	/**
	 * update if old references have changed with the new
	 * 
	 * @param oldName
	 *            the old reference name
	 * @param newName
	 *            the new name, which with which, the old one has changed
	 */
	public abstract void updateReferences(NSName oldName, NSName newName);

	/**
	 * Returns a list of message types for this condition
	 * 
	 * @return list of message type names.
	 */
	public abstract List getMessageTypes();

	/**
	 * Implementations shown here return a new iContext on every call.
	 */
	public abstract iContext getIContextPolicy();

	/**
	 * Implementations shown here delegate to the Locale overload with a null locale.
	 */
	public abstract boolean isSatisfied(IMessage imesg);

	/**
	 * The locale is passed through to Filter.selects, and implementations shown here accept null
	 * for it.
	 */
	public abstract boolean isSatisfied(IMessage imesg, Locale locale);
}
